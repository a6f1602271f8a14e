/*
 * Renders an archived organization as a list row with its name and an icon-only unarchive button.
 * The cell does not restore anything itself: the button fires an unarchive event on the owning
 * list view, and whichever handler listens there does the work. The constructor sets a fixed 60 px
 * height, builds the row once, and then calls render to place the row at child index 1. The name
 * label follows the data property, so reused cells update without rebuilding.
 */
package com.selnenia.goodmanagement.controls.cells;

import com.selnenia.goodmanagement.classes.models.OrganizationViewModel;
import com.selnenia.goodmanagement.controls.dialogs.ArchivedOrganizationDialogUnarchiveEvent;
import com.selnenia.goodmanagement.controls.fonts.IconCode;
import com.selnenia.goodmanagement.controls.fonts.MaterialIcon;
import com.selnenia.goodmanagement.controls.utils.Theme;

import io.github.palexdev.materialfx.controls.MFXButton;
import io.github.palexdev.materialfx.controls.MFXListView;
import io.github.palexdev.materialfx.controls.cell.MFXListCell;

import javafx.beans.binding.Bindings;
import javafx.geometry.Pos;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

public class ArchivedOrganizationCellFactory extends MFXListCell<OrganizationViewModel> {

    //<editor-fold desc="Fields">
    private HBox content;
    //</editor-fold>

    //<editor-fold desc="Constructor">
    public ArchivedOrganizationCellFactory(MFXListView<OrganizationViewModel> listView, OrganizationViewModel data) {
        super(listView, data);

        // Style
        setPrefHeight(60);
        // NEGATIVE_INFINITY is USE_PREF_SIZE in JavaFX, which pins the maximum height to the
        // preferred height.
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
        // A null item yields an empty string, so an empty cell shows a blank label.
        name.textProperty().bind(Bindings.createStringBinding(() -> {
            OrganizationViewModel data = getData();
            return data != null ? data.getName() : "";
        }, dataProperty()));

        MaterialIcon icon = new MaterialIcon(IconCode.UNARCHIVE);
        icon.setIconSize(18);
        icon.setFill(Theme.TEXT_HIGH());

        MFXButton unarchive = new MFXButton();
        unarchive.setGraphic(icon);
        unarchive.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        // getData is read at click time, not when the cell is built, so a cell reused for another
        // organization fires the event with its current item; the event is fired on the list view,
        // so handlers attached to the list or its ancestors can receive it.
        unarchive.setOnAction(e -> listView.fireEvent(new ArchivedOrganizationDialogUnarchiveEvent(getData())));

        content.getChildren().addAll(
                name,
                unarchive
        );
    }
    //</editor-fold>

    //<editor-fold desc="Render">
    @Override
    protected void render(OrganizationViewModel data) {
        super.render(data);

        // Guards against a render call made before buildControls has created the row.
        if (content != null) {
            // Overwrites slot 1 of the superclass children; List.set needs that index to exist.
            getChildren().set(1, content);
        }
    }
    //</editor-fold>

}
