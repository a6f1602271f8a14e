/*
 * Renders one channel suggestion in a TagsField popup as an avatar, the channel name and a check
 * mark that is shown only while the cell is selected. Pressing Enter on an unselected cell adds
 * its channel to the tags field selection, clears the typed text and closes the popup. The
 * constructor sizes the row to 56 px, builds the row once, and then render replaces all of the
 * cell's children with it.
 */
package com.selnenia.goodmanagement.controls.cells;

import com.selnenia.goodmanagement.classes.models.ChannelViewModel;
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

public class ChannelTagFieldCellFactory extends TagsFieldCell<ChannelViewModel> {

    //<editor-fold desc="Fields">
    private HBox content;
    //</editor-fold>

    //<editor-fold desc="Constructor">
    public ChannelTagFieldCellFactory(TagsField<ChannelViewModel> tagsField, ChannelViewModel data) {
        super(tagsField, data);

        // Style
        setPrefHeight(56);
        // NEGATIVE_INFINITY is the JavaFX USE_PREF_SIZE value, which caps the height at the
        // preferred 56.
        setMaxHeight(Double.NEGATIVE_INFINITY);

        setAlignment(Pos.CENTER_LEFT);

        // Main content
        buildControls();

        // Render
        render(data);
    }
    //</editor-fold>

    //<editor-fold desc="Control creating">
    private void buildControls() {
        // Handled on the cell itself; an already selected cell ignores Enter, so pressing it again
        // does not select the channel twice.
        setOnKeyPressed(e -> {
            if (!isSelected() && e.getCode() == KeyCode.ENTER) {
                tagsField.getSelectionModel().selectItem(data.get());
                // Text is cleared only after the item is selected, which resets the typed filter
                // for the next entry.
                tagsField.setText("");
                tagsField.hide();
            }
        });

        // 15 px between avatar, text and check mark, with 10 px of padding on the left and right.
        content = new HBox(15);
        content.setPadding(new Insets(0, 10, 0, 10));
        content.setAlignment(Pos.CENTER_LEFT);
        HBox.setHgrow(content, Priority.ALWAYS);

        AvatarViewer avatar = new AvatarViewer();
        avatar.setMinSize(36, 36);
        avatar.setMaxSize(36, 36);
        avatar.headerProperty().bind(Bindings.createStringBinding(() -> {
            ChannelViewModel data = getData();
            // An empty cell gives the avatar an empty header, the same fallback the label uses.
            return data != null ? data.getName() : "";
        }, dataProperty()));

        Label name = new Label();
        name.getStyleClass().add("data-label");
        name.setWrapText(false);
        name.setMaxWidth(Double.MAX_VALUE);
        HBox.setHgrow(name, Priority.ALWAYS);
        name.textProperty().bind(Bindings.createStringBinding(() -> {
            ChannelViewModel data = getData();
            return data != null ? data.getName() : "";
        }, dataProperty()));

        VBox text = new VBox(name);
        HBox.setHgrow(text, Priority.ALWAYS);
        text.setAlignment(Pos.CENTER_LEFT);

        Node checkMark = createCheckMark();
        // Follows the inherited selected property; an invisible node still takes up layout space,
        // so the row width does not change when selection toggles.
        checkMark.visibleProperty().bind(selected);

        content.getChildren().addAll(
                avatar,
                text,
                checkMark
        );
    }

    private Node createCheckMark() {
        // Radius 18 gives a 36 px circle, the same size as the avatar.
        Circle background = new Circle(18, Color.web("#EEEEEE"));

        MaterialIcon check = new MaterialIcon(IconCode.CHECK);
        check.setFill(Theme.PRIMARY_DEFAULT());
        check.setIconSize(22);

        return new StackPane(background, check);
    }
    //</editor-fold>

    //<editor-fold desc="Render">
    @Override
    protected void render(ChannelViewModel data) {
        super.render(data);

        if (content != null) {
            // setAll drops every child the superclass added and leaves only the row, unlike the
            // index-based swap in the other cells.
            getChildren().setAll(content);
        }
    }
    //</editor-fold>

}
