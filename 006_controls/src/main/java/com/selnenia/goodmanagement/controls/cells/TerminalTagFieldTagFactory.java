/*
 * Renders a selected terminal as a removable chip inside a TagsField: a 24-pixel avatar, the
 * display name and a close button. The close button removes the item by deselecting it in the
 * field's selection model. A primary click elsewhere on the chip gives the chip keyboard focus.
 * The constructor keeps the field, caps the chip width to the field width, builds the nodes once
 * and calls render, which replaces all default children with the chip content.
 */
package com.selnenia.goodmanagement.controls.cells;

import com.selnenia.goodmanagement.classes.models.TerminalViewModel;
import com.selnenia.goodmanagement.controls.TagsField;
import com.selnenia.goodmanagement.controls.fonts.IconCode;
import com.selnenia.goodmanagement.controls.fonts.MaterialIcon;
import com.selnenia.goodmanagement.controls.staff.AvatarViewer;

import javafx.beans.binding.Bindings;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

public class TerminalTagFieldTagFactory extends TagsFieldTag<TerminalViewModel> {

    private HBox content;
    protected TagsField<TerminalViewModel> tagsField;

    public TerminalTagFieldTagFactory(TagsField<TerminalViewModel> tagsField, TerminalViewModel data) {
        super(tagsField, data);
        this.tagsField = tagsField;
        setPrefHeight(28d);
        setMaxHeight(Double.NEGATIVE_INFINITY);
        setAlignment(Pos.CENTER_LEFT);
        // The cap follows the field's width minus 40: a 300-pixel field allows chips of at most
        // 260, so a long name cannot make a chip wider than its field.
        maxWidthProperty().bind(tagsField.widthProperty().subtract(40));
        buildControls();
        render(data);
    }


    private void buildControls() {
        content = new HBox(0);
        content.setOnMouseClicked(event -> {
            if (event.getButton() != MouseButton.PRIMARY) {
                return;
            }
            // Focus is requested on the chip itself, not on the inner label or button.
            requestFocus();
        });
        content.setPadding(new Insets(0, 1, 0, 1));
        content.setAlignment(Pos.CENTER_LEFT);
        HBox.setHgrow(content, Priority.ALWAYS);

        AvatarViewer avatar = new AvatarViewer();
        avatar.setMinSize(24, 24);
        avatar.setMaxSize(24, 24);
        avatar.avatarProperty().bind(Bindings.createObjectBinding(() -> {
            TerminalViewModel data = getData();
            return data != null && data.getUser() != null ? data.getUser().getAvatar() : null;
        }, dataProperty()));
        avatar.headerProperty().bind(Bindings.createStringBinding(() -> {
            TerminalViewModel data = getData();
            return data != null ? data.getName() : "";
        }, dataProperty()));
        HBox.setMargin(avatar, new Insets(0, 8, 0, 0));

        Label name = new Label();
        name.getStyleClass().add("data-label");
        name.setWrapText(false);
        name.setMaxWidth(Double.MAX_VALUE);
        HBox.setHgrow(name, Priority.ALWAYS);
        HBox.setMargin(name, new Insets(0, 5, 0, 0));
        name.textProperty().bind(Bindings.createStringBinding(() -> {
            TerminalViewModel data = getData();
            return data != null ? data.getDisplayName() : "";
        }, dataProperty()));

        MaterialIcon deleteIcon = new MaterialIcon(IconCode.CLOSE);
        deleteIcon.setIconSize(18);
        // The icon colour tracks the label's text fill, so a style that recolours the name also
        // recolours the close mark.
        deleteIcon.fillProperty().bind(name.textFillProperty());

        Button delete = new Button();
        delete.setMinSize(24, 24);
        delete.setMaxSize(24, 24);
        delete.setGraphic(deleteIcon);
        delete.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        delete.setOnAction(event -> {
            // Deselecting through the selection model is how the chip is removed. The chip does
            // not take itself out of any children list here.
            tagsField.getSelectionModel().deselectItem(getData());
        });

        content.getChildren().addAll(avatar, name, delete);
    }

    @Override
    protected void render(TerminalViewModel data) {
        super.render(data);
        // Content is null only until buildControls has run, so an earlier render keeps the
        // superclass children.
        if (content != null) {
            getChildren().setAll(content);
        }
    }
}
