/*
 * Renders a terminal in a checkable combo-box list as a 60-pixel row, with the user's avatar on
 * the left and the terminal name over the user's full name. The constructor sizes the cell, builds
 * the row once through buildControls and then calls render. Render puts the row in place of the
 * stock label and takes the checkbox out of the children. Selection is still kept through that
 * hidden checkbox, which a primary click on the row toggles.
 */
package com.selnenia.goodmanagement.controls.cells;

import com.selnenia.goodmanagement.classes.models.TerminalViewModel;
import com.selnenia.goodmanagement.controls.staff.AvatarViewer;

import io.github.palexdev.materialfx.controls.MFXCheckListView;
import io.github.palexdev.materialfx.controls.cell.MFXCheckListCell;

import javafx.beans.binding.Bindings;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

public class TerminalCheckComboBoxCellFactory extends MFXCheckListCell<TerminalViewModel> {
    private HBox content;

    public TerminalCheckComboBoxCellFactory(MFXCheckListView<TerminalViewModel> listView, TerminalViewModel data) {
        super(listView, data);
        setPrefHeight(60d);
        setMaxHeight(Double.NEGATIVE_INFINITY);
        setAlignment(Pos.CENTER_LEFT);
        buildControls();
        render(data);
    }

    private void buildControls() {
        content = new HBox(10);
        // Because render removes the checkbox from the children, this handler is how a click
        // reaches it; only the primary button counts.
        content.setOnMouseClicked(event -> {
            if (event.getButton() != MouseButton.PRIMARY) {
                return;
            }
            checkbox.setSelected(!checkbox.isSelected());
        });
        content.setAlignment(Pos.CENTER_LEFT);
        HBox.setHgrow(content, Priority.ALWAYS);

        AvatarViewer avatar = new AvatarViewer();
        avatar.setMinSize(50, 50);
        avatar.setMaxSize(50, 50);
        // With no item or no user the avatar gets null, while the header still carries the
        // terminal name whenever an item is present.
        avatar.avatarProperty().bind(Bindings.createObjectBinding(()->{
            TerminalViewModel data = getData();
            return data != null && data.getUser() != null ?  data.getUser().getAvatar() : null;
        }, dataProperty()));
        avatar.headerProperty().bind(Bindings.createStringBinding(()->{
            TerminalViewModel data = getData();
            return data != null ? data.getName() : null;
        }, dataProperty()));

        Label name = new Label();
        name.getStyleClass().add("data-label");
        name.setWrapText(false);
        name.setMaxWidth(Double.MAX_VALUE);
        HBox.setHgrow(name, Priority.ALWAYS);
        name.textProperty().bind(Bindings.createStringBinding(() -> {
            TerminalViewModel data = getData();
            return data != null ? data.getName() : "";
        }, dataProperty()));

        Label userName = new Label();
        userName.getStyleClass().add("data-label");
        userName.setWrapText(false);
        // First and last name are joined by one space, so first A and last B give "A B". With no
        // user the line is empty but still takes its place in the VBox.
        userName.textProperty().bind(Bindings.createStringBinding(() -> {
            TerminalViewModel data = getData();
            return data != null && data.getUser() != null ?
                    String.format("%s %s", data.getUser().getFirstName(), data.getUser().getLastName())
                    : "";
        }, dataProperty()));

        VBox text = new VBox(name, userName);

        content.getChildren().addAll(avatar, text);
    }

    @Override
    protected void render(TerminalViewModel data) {
        super.render(data);
        // Swap the default label for the custom content and hide the checkbox
        if (content != null) {
            getChildren().set(2, content);
        }
        getChildren().remove(checkbox);
    }
}
