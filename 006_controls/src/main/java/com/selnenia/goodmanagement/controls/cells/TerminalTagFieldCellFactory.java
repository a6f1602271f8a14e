/*
 * Renders one terminal as a suggestion row in a TagsField popup: a 36-pixel avatar, the display
 * name over the user's full name, and a check mark shown while the cell is selected. Pressing
 * Enter on an unselected row picks its item in the field's selection model, clears the typed text
 * and closes the popup. The constructor builds the nodes once and then calls render. Render
 * replaces all of the superclass children with this row, so after buildControls only the custom
 * content is shown.
 */
package com.selnenia.goodmanagement.controls.cells;

import com.selnenia.goodmanagement.classes.models.TerminalViewModel;
import com.selnenia.goodmanagement.controls.TagsField;
import com.selnenia.goodmanagement.controls.fonts.IconCode;
import com.selnenia.goodmanagement.controls.fonts.MaterialIcon;
import com.selnenia.goodmanagement.controls.staff.AvatarViewer;
import com.selnenia.goodmanagement.controls.utils.Theme;

import javafx.beans.binding.Bindings;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;

public class TerminalTagFieldCellFactory extends TagsFieldCell<TerminalViewModel> {
    private HBox content;

    public TerminalTagFieldCellFactory(TagsField<TerminalViewModel> tagsField, TerminalViewModel data) {
        super(tagsField, data);
        setPrefHeight(56);
        setMaxHeight(Double.NEGATIVE_INFINITY);
        setAlignment(Pos.CENTER_LEFT);
        buildControls();
        render(data);
    }

    private void buildControls() {
        // Enter on an unselected cell selects its item and closes the popup
        setOnKeyPressed(event -> {
            if (isSelected()) {
                return;
            }
            if (event.getCode() == KeyCode.ENTER) {
                tagsField.getSelectionModel().selectItem(data.get());
                // The typed text is cleared after the item is selected and before the popup is
                // hidden, leaving the field empty for the next entry.
                tagsField.setText("");
                tagsField.hide();
            }
        });

        content = new HBox(15);
        content.setPadding(new Insets(0, 10, 0, 10));
        content.setAlignment(Pos.CENTER_LEFT);
        HBox.setHgrow(content, Priority.ALWAYS);

        AvatarViewer avatar = new AvatarViewer();
        avatar.setMinSize(36, 36);
        avatar.setMaxSize(36, 36);
        avatar.avatarProperty().bind(Bindings.createObjectBinding(() -> {
            TerminalViewModel data = getData();
            return data != null && data.getUser() != null ? data.getUser().getAvatar() : null;
        }, dataProperty()));
        // The header uses the raw name while the label below uses the display name. With no item
        // the header here is empty rather than null.
        avatar.headerProperty().bind(Bindings.createStringBinding(() -> {
            TerminalViewModel data = getData();
            return data != null ? data.getName() : "";
        }, dataProperty()));

        Label name = new Label();
        name.getStyleClass().add("data-label");
        name.setWrapText(false);
        name.setMaxWidth(Double.MAX_VALUE);
        HBox.setHgrow(name, Priority.ALWAYS);
        name.textProperty().bind(Bindings.createStringBinding(() -> {
            TerminalViewModel data = getData();
            return data != null ? data.getDisplayName() : "";
        }, dataProperty()));

        Label user = new Label();
        user.getStyleClass().add("minor-data-label");
        user.setWrapText(false);
        user.setMaxWidth(Double.MAX_VALUE);
        user.textProperty().bind(Bindings.createStringBinding(() -> {
            TerminalViewModel data = getData();
            return data != null && data.getUser() != null ?
                    String.format("%s %s", data.getUser().getFirstName(), data.getUser().getLastName())
                    : "";
        }, dataProperty()));
        // With no user the second line is hidden and unmanaged, so the display name sits alone,
        // centred in the 56-pixel row.
        user.visibleProperty().bind(user.textProperty().isNotEmpty());
        user.managedProperty().bind(user.visibleProperty());

        VBox text = new VBox(name, user);
        HBox.setHgrow(text, Priority.ALWAYS);
        text.setAlignment(Pos.CENTER_LEFT);

        Node checkMark = createCheckMark();
        // The check mark is bound to the cell's selected state, so it shows and hides with
        // selection. While hidden it still takes its space, so the text width does not jump.
        checkMark.visibleProperty().bind(selected);

        content.getChildren().addAll(avatar, text, checkMark);
    }

    private Node createCheckMark() {
        // A radius of 18 gives a 36-pixel disc, the same size as the avatar. The check icon is
        // stacked centred on top of it.
        Circle background = new Circle(18, Color.web("#EEEEEE"));
        MaterialIcon check = new MaterialIcon(IconCode.CHECK);
        check.setFill(Theme.PRIMARY_DEFAULT());
        check.setIconSize(22);
        return new StackPane(background, check);
    }

    @Override
    protected void render(TerminalViewModel data) {
        super.render(data);
        // setAll drops every default child, where the list cells replace a single index. A render
        // before buildControls leaves the children as they are.
        if (content != null) {
            getChildren().setAll(content);
        }
    }
}
