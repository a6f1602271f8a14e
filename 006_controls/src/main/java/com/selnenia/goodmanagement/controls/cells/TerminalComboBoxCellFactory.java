/*
 * Renders a terminal in a plain combo-box list as a 60-pixel row: avatar on the left, terminal
 * name above the assigned user's full name. The constructor builds the controls once, and then
 * render places the row among the superclass children. The texts and the avatar are bound to the
 * cell's data property, so they refresh without rebuilding nodes when the cell is given another
 * item.
 */
package com.selnenia.goodmanagement.controls.cells;

import com.selnenia.goodmanagement.classes.models.TerminalViewModel;
import com.selnenia.goodmanagement.controls.staff.AvatarViewer;

import io.github.palexdev.materialfx.controls.MFXListView;
import io.github.palexdev.materialfx.controls.cell.MFXListCell;

import javafx.beans.binding.Bindings;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

public class TerminalComboBoxCellFactory extends MFXListCell<TerminalViewModel> {

    private HBox content;

    public TerminalComboBoxCellFactory(MFXListView<TerminalViewModel> listView, TerminalViewModel data) {
        super(listView, data);
        setPrefHeight(60d);
        setMaxHeight(Double.NEGATIVE_INFINITY);
        setAlignment(Pos.CENTER_LEFT);
        buildControls();
        render(data);
    }

    private void buildControls() {
        content = new HBox(10);
        content.setAlignment(Pos.CENTER_LEFT);
        HBox.setHgrow(content, Priority.ALWAYS);

        AvatarViewer avatar = new AvatarViewer();
        avatar.setMinSize(50, 50);
        avatar.setMaxSize(50, 50);
        // The avatar image comes from the user and is null when there is no item or no user. The
        // header falls back to null only when there is no item.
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
        // The full name is first and last name joined by one space. With no user the line stays
        // empty but keeps its place, since nothing hides it.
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
        // Swap the default label for the custom content
        if (content != null) {
            getChildren().set(1, content);
        }
    }
}
