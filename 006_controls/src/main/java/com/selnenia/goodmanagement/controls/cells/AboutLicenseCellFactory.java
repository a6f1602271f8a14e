/*
 * Renders one license entry in a MaterialFX list as a horizontal row with the entry's name and
 * license text. The constructor fixes the row height, builds the row once, and then calls render,
 * which puts that row into the cell's children at index 1. Both labels are bound to the cell's
 * data property, so a reused cell shows its new item without rebuilding any nodes.
 */
package com.selnenia.goodmanagement.controls.cells;

import com.selnenia.goodmanagement.controls.dialogs.AboutDialog.LicenseInfo;

import io.github.palexdev.materialfx.controls.MFXListView;
import io.github.palexdev.materialfx.controls.cell.MFXListCell;

import javafx.beans.binding.Bindings;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

public class AboutLicenseCellFactory extends MFXListCell<LicenseInfo> {

    //<editor-fold desc="Fields">
    private HBox content;
    //</editor-fold>

    //<editor-fold desc="Constructor">
    public AboutLicenseCellFactory(MFXListView<LicenseInfo> listView, LicenseInfo data) {
        super(listView, data);

        // Style
        setPrefHeight(60);
        // Double.NEGATIVE_INFINITY is the JavaFX USE_PREF_SIZE value, so the maximum height is
        // clamped to the preferred 60.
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
        content.setAlignment(Pos.CENTER_LEFT);
        HBox.setHgrow(content, Priority.ALWAYS);

        Label name = new Label();
        name.getStyleClass().add("data-label");
        name.setWrapText(false);
        name.setMaxWidth(Double.MAX_VALUE);
        HBox.setHgrow(name, Priority.ALWAYS);
        // Recomputed whenever dataProperty changes; an empty cell with null data shows an empty
        // string instead of failing.
        name.textProperty().bind(Bindings.createStringBinding(() -> {
            LicenseInfo data = getData();
            return data != null ? data.getName() : "";
        }, dataProperty()));

        Label license = new Label();
        license.getStyleClass().add("minor-data-label");
        license.setWrapText(false);
        license.setMaxWidth(Double.MAX_VALUE);
        license.textProperty().bind(Bindings.createStringBinding(() -> {
            LicenseInfo data = getData();
            return data != null ? data.getLicense() : "";
        }, dataProperty()));

        content.getChildren().addAll(
                name,
                license
        );
    }
    //</editor-fold>

    //<editor-fold desc="Render">
    @Override
    protected void render(LicenseInfo data) {
        super.render(data);

        // content is assigned only in buildControls, so a render call made before that leaves the
        // superclass children as they are.
        if (content != null) {
            // set replaces instead of appending, so repeated render calls still leave a single
            // copy of the row; the child list must already hold at least two nodes, or List.set
            // throws IndexOutOfBoundsException.
            getChildren().set(1, content);
        }
    }
    //</editor-fold>

}
