/*
 * Shows one user as a row in a TagsField: a 36-pixel avatar and a full-name label in an HBox, both
 * bound to the cell's data property so they follow any change of user. The constructor sizes the
 * cell, builds the controls once and then calls render, which installs the built content as the
 * cell's only child. Pressing Enter on an unselected cell picks its user in the field's selection
 * model, empties the field's text and calls hide on the field.
 */
package com.selnenia.goodmanagement.controls.cells;

import com.selnenia.goodmanagement.classes.models.staff.UserViewModel;
import com.selnenia.goodmanagement.controls.TagsField;
import com.selnenia.goodmanagement.controls.staff.AvatarViewer;

import javafx.beans.binding.Bindings;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;

/**
 * {@link TagsFieldCell} which displays a user.
 */
public class UserTagFieldCellFactory extends TagsFieldCell<UserViewModel> {

    /**
     * Holds the content of this cell
     */
    private HBox content;

    /**
     * Creates new user cell
     *
     * @param tagsField the {@code TagsField} linked to this cell
     * @param data      the data represented by cell
     */
    public UserTagFieldCellFactory(TagsField<UserViewModel> tagsField, UserViewModel data) {
        super(tagsField, data);

        setPrefHeight(60d);
        // Pinning the maximum height to the preferred height keeps the cell at 60 even when its
        // parent offers more room.
        setMaxHeight(Region.USE_PREF_SIZE);
        setAlignment(Pos.CENTER_LEFT);

        // Must run before render below, or render would find content still null and leave the cell
        // without its avatar and name.
        buildControls();

        render(data);
    }

    /**
     * Builds the control of this cell
     */
    private void buildControls() {
        this.setOnKeyPressed(e -> {
            // Selected cells ignore Enter, so the same user is not picked twice; the text is
            // cleared after selecting so the typed filter does not remain in the field.
            if (!isSelected() && e.getCode() == KeyCode.ENTER) {
                tagsField.getSelectionModel().selectItem(data.get());
                tagsField.setText("");
                tagsField.hide();
            }
        });

        // content
        content = new HBox(15);
        content.setPadding(new Insets(0, 10, 0, 10));
        content.setAlignment(Pos.CENTER_LEFT);
        HBox.setHgrow(content, Priority.ALWAYS);

        // avatar
        AvatarViewer avatar = new AvatarViewer();
        avatar.setMinSize(36, 36);
        avatar.setMaxSize(36, 36);
        // The binding is recomputed whenever dataProperty changes; a null user yields a null
        // avatar rather than failing.
        avatar.avatarProperty().bind(Bindings.createObjectBinding(() -> {
            UserViewModel data = getData();
            return data != null ? data.getAvatar() : null;
        }, dataProperty()));

        // user name
        avatar.headerProperty().bind(Bindings.createStringBinding(() -> {
            UserViewModel data = getData();
            return data != null ? data.getFullName() : "";
        }, dataProperty()));

        // fullName
        Label name = new Label();
        name.getStyleClass().add("data-label");
        name.setWrapText(false);
        name.setMaxWidth(Double.MAX_VALUE);
        HBox.setHgrow(name, Priority.ALWAYS);
        // Same full-name binding as the header; the label grows to fill the row and does not wrap.
        name.textProperty().bind(Bindings.createStringBinding(() -> {
            UserViewModel data = getData();
            return data != null ? data.getFullName() : "";
        }, dataProperty()));

        content.getChildren().addAll(avatar, name);
    }

    @Override
    protected void render(UserViewModel data) {
        super.render(data);

        // Content is null until buildControls has run, so any render call made earlier is a no-op
        // here; setAll replaces all existing children with the single HBox.
        if (content != null) {
            getChildren().setAll(content);
        }
    }
}
