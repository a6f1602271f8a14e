/*
 * Shows one user's reading progress for a policy in an MFXListView: a top row with the user's full
 * name and a read status, and a smaller line naming the first assigned terminal and its
 * organization. Each label is bound to dataProperty, so reusing the cell for another item
 * refreshes the text, and render swaps this layout into the cell.
 */
package com.selnenia.goodmanagement.controls.cells;

import com.selnenia.goodmanagement.classes.models.organizationalpolicy.PolicyProgressViewModel;

import io.github.palexdev.materialfx.controls.MFXListView;
import io.github.palexdev.materialfx.controls.cell.MFXListCell;

import javafx.beans.binding.Bindings;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

public class DirectiveUserProgressCellFactory extends MFXListCell<PolicyProgressViewModel> {

    private VBox content;

    public DirectiveUserProgressCellFactory(MFXListView<PolicyProgressViewModel> listView, PolicyProgressViewModel data) {
        super(listView, data);
        setPrefHeight(60);
        setMaxHeight(Double.NEGATIVE_INFINITY);
        setAlignment(Pos.CENTER_LEFT);
        buildControls();
        render(data);
    }

    private void buildControls()
    {
        content = new VBox();
        content.setPadding(new Insets(5, 0, 5, 5));
        content.setAlignment(Pos.CENTER_LEFT);
        content.setSpacing(7);
        HBox.setHgrow(content, Priority.ALWAYS);

        Label user = new Label();
        user.getStyleClass().add("data-label");
        user.setContentDisplay(ContentDisplay.LEFT);
        user.setMaxWidth(Double.MAX_VALUE);
        // The name label grows to take the row's spare width, pushing the status label to the
        // right edge.
        HBox.setHgrow(user, Priority.ALWAYS);
        user.textProperty().bind(Bindings.createStringBinding(() -> {
            PolicyProgressViewModel data = getData();
            return data != null ? data.getFullName() : "";
        }, dataProperty()));

        Label read = new Label();
        read.getStyleClass().add("data-label");
        read.setWrapText(false);
        read.setMaxWidth(Double.MAX_VALUE);
        read.textProperty().bind(Bindings.createStringBinding(() -> {
            PolicyProgressViewModel data = getData();
            // Missing data shows as "НЕ ИЗУЧЕНА" rather than an empty string, the same as an
            // unread entry.
            return data != null && data.isRead() ? "ИЗУЧЕНА" : "НЕ ИЗУЧЕНА";
        }, dataProperty()));

        HBox main = new HBox(user, read);
        main.setSpacing(7);

        Label terminal = new Label();
        terminal.getStyleClass().add("minor-data-label");
        terminal.setWrapText(false);
        terminal.setMaxWidth(Double.MAX_VALUE);
        terminal.textProperty().bind(Bindings.createStringBinding(() -> {
            PolicyProgressViewModel data = getData();
            // Only the first terminal is shown, e.g. a terminal named A in organization B gives "A
            // - B"; an empty list shows the placeholder "Посты отсутствуют" instead.
            return data != null && data.getTerminals().size() > 0 ? String.format("%s - %s",
                    data.getTerminals().get(0).getName(),
                    data.getTerminals().get(0).getOrganization().getName()
            ) : "Посты отсутствуют";
        }, dataProperty()));

        content.getChildren().addAll(main, terminal);
    }

    @Override
    protected void render(PolicyProgressViewModel data)
    {
        super.render(data);
        // content is null if render runs before buildControls, so the swap is skipped then and the
        // constructor's later render(data) call performs it.
        if(content != null)
        {
            // Replace the cell's default content node with the custom layout
            getChildren().set(1, content);
        }
    }
}
