/*
 * Shows one selected user as a compact tag: a 24-pixel avatar, a full-name label and a close
 * button in an HBox, all bound to the tag's data property. The tag's maximum width follows the
 * owning field's width less 40, so it cannot become wider than the field. The close button removes
 * this user from the field's selection model, and a primary click on the content gives the tag
 * focus. As in the matching list cell, the constructor builds the controls before calling render
 * so that render can install them.
 */
package com.selnenia.goodmanagement.controls.cells;

import com.selnenia.goodmanagement.classes.models.staff.UserViewModel;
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
import javafx.scene.layout.Region;

public class UserTagFieldTagFactory extends TagsFieldTag<UserViewModel> {

    /**
     * Holds the content of this tag
     */
    private HBox content;

    /**
     * Set in the constructor and read by the close button's handler to reach the field's selection
     * model.
     */
    protected TagsField<UserViewModel> tagsField;

    /**
     * Creates new user tag
     *
     * @param tagsField the {@code TagsField} linked to this tag
     * @param data      the data represented by tag
     */
    public UserTagFieldTagFactory(TagsField<UserViewModel> tagsField, UserViewModel data) {
        super(tagsField, data);

        this.tagsField = tagsField;

        setPrefHeight(28d);
        setMaxHeight(Region.USE_PREF_SIZE);
        setAlignment(Pos.CENTER_LEFT);

        // Bound rather than set once, so it tracks resizes: a field 300 wide gives a tag at most
        // 260 wide, and 500 gives 460.
        maxWidthProperty().bind(tagsField.widthProperty().subtract(40));

        buildControls();

        render(data);
    }

    /**
     * Builds the control of this tag
     */
    private void buildControls() {
        // content
        content = new HBox(0);
        // Only the primary button counts; right or middle clicks return early without moving
        // focus.
        content.setOnMouseClicked(e -> {
            // ignore any mouse event except LEFT click
            if (e.getButton() != MouseButton.PRIMARY) {
                return;
            }

            requestFocus();
        });
        content.setPadding(new Insets(0, 1, 0, 1));
        content.setAlignment(Pos.CENTER_LEFT);
        HBox.setHgrow(content, Priority.ALWAYS);

        // avatar
        AvatarViewer avatar = new AvatarViewer();
        avatar.setMinSize(24, 24);
        avatar.setMaxSize(24, 24);
        avatar.avatarProperty().bind(Bindings.createObjectBinding(() -> {
            UserViewModel data = getData();
            return data != null ? data.getAvatar() : null;
        }, dataProperty()));

        // user name
        avatar.headerProperty().bind(Bindings.createStringBinding(() -> {
            UserViewModel data = getData();
            return data != null ? data.getFullName() : "";
        }, dataProperty()));

        // Eight pixels of right margin separate the avatar from the name, as the HBox itself has
        // no spacing.
        HBox.setMargin(avatar, new Insets(0, 8, 0, 0));

        // fullName
        Label name = new Label();
        name.getStyleClass().add("data-label");
        name.setWrapText(false);
        name.setMaxWidth(Double.MAX_VALUE);
        HBox.setHgrow(name, Priority.ALWAYS);
        // The five-pixel right margin keeps the name off the close button.
        HBox.setMargin(name, new Insets(0, 5, 0, 0));
        name.textProperty().bind(Bindings.createStringBinding(() -> {
            UserViewModel data = getData();
            return data != null ? data.getFullName() : "";
        }, dataProperty()));

        // delete button
        MaterialIcon deleteIcon = new MaterialIcon(IconCode.CLOSE);
        deleteIcon.setIconSize(18);
        // The icon's fill follows the label's text fill, so the close mark always matches the
        // name's colour, including style changes.
        deleteIcon.fillProperty().bind(name.textFillProperty());

        Button delete = new Button();
        delete.setMinSize(24, 24);
        delete.setMaxSize(24, 24);

        delete.setGraphic(deleteIcon);
        delete.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        // Deselects only this tag's user; if that leaves the selection empty, clearSelection is
        // called on the model as well.
        delete.setOnAction(e -> {
            tagsField.getSelectionModel().deselectItem((UserViewModel)getData());

            if (tagsField.getSelectionModel().getSelection().size() == 0) {
                tagsField.getSelectionModel().clearSelection();
            }
        });

        content.getChildren().addAll(avatar, name, delete);
    }

    @Override
    protected void render(UserViewModel data) {
        super.render(data);

        // Content is null until buildControls has run; setAll makes the HBox the tag's only child.
        if (content != null) {
            getChildren().setAll(content);
        }
    }
}
