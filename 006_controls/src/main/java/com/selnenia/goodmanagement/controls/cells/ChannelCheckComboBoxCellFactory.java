/*
 * Shows a channel inside a MaterialFX check list as a 50 px avatar next to the channel name.
 * render removes the superclass checkbox from the visible children, and a primary click anywhere
 * on the row flips that checkbox's selected state instead. The constructor fixes the height at 60,
 * builds the row, and then renders it into child index 2. The avatar header and the name label
 * both bind to the data property, so reused cells follow their item.
 */
package com.selnenia.goodmanagement.controls.cells;

import com.selnenia.goodmanagement.classes.models.ChannelViewModel;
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

public class ChannelCheckComboBoxCellFactory extends MFXCheckListCell<ChannelViewModel> {

    //<editor-fold desc="Fields">
    private HBox content;
    //</editor-fold>

    //<editor-fold desc="Constructor">
    public ChannelCheckComboBoxCellFactory(MFXCheckListView<ChannelViewModel> listView, ChannelViewModel data) {
        super(listView, data);

        // Style
        setPrefHeight(60);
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
        content = new HBox(10);
        // The checkbox is still an inherited field after render takes it out of the children, so
        // toggling it here still changes its selected state; only the primary button counts, so
        // right or middle clicks do nothing.
        content.setOnMouseClicked(e -> {
            if (e.getButton() == MouseButton.PRIMARY) {
                checkbox.setSelected(!checkbox.isSelected());
            }
        });

        content.setAlignment(Pos.CENTER_LEFT);
        HBox.setHgrow(content, Priority.ALWAYS);

        AvatarViewer avatar = new AvatarViewer();
        avatar.setMinSize(50, 50);
        avatar.setMaxSize(50, 50);
        avatar.headerProperty().bind(Bindings.createStringBinding(() -> {
            ChannelViewModel data = getData();
            // Unlike the name label, an empty cell gives the avatar a null header, not an empty
            // string.
            return data != null ? data.getName() : null;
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

        content.getChildren().addAll(
                avatar,
                text
        );
    }
    //</editor-fold>

    //<editor-fold desc="Render">
    @Override
    protected void render(ChannelViewModel data) {
        super.render(data);

        if (content != null) {
            // Replaces the superclass child at index 2, which needs at least three children to be
            // present.
            getChildren().set(2, content);
        }

        // The set above runs before this removal, so index 2 counts the child list as the
        // superclass built it, checkbox included; removing first could shift the positions.
        getChildren().remove(checkbox);
    }
    //</editor-fold>

}
