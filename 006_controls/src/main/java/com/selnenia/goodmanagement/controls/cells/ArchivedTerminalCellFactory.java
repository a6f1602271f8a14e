/*
 * Renders an archived terminal as a list row with the terminal's name and an icon-only button
 * asking to unarchive it. A click fires an unarchive event on the list view that owns the cell, so
 * restoring the terminal is left to that event's handlers. The constructor sizes the row to 60 px,
 * creates the row once in buildControls, and then calls render, which swaps that row into child
 * index 1. The label stays bound to the data property across cell reuse.
 */
package com.selnenia.goodmanagement.controls.cells;

import com.selnenia.goodmanagement.classes.models.TerminalViewModel;
import com.selnenia.goodmanagement.controls.events.ArchivedTerminalDialogUnarchiveEvent;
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

public class ArchivedTerminalCellFactory extends MFXListCell<TerminalViewModel> {

    //<editor-fold desc="Fields">
    private HBox content;
    //</editor-fold>

    //<editor-fold desc="Constructor">
    public ArchivedTerminalCellFactory(MFXListView<TerminalViewModel> listView, TerminalViewModel data) {
        super(listView, data);

        // Style
        setPrefHeight(60);
        // USE_PREF_SIZE in JavaFX is Double.NEGATIVE_INFINITY; this keeps the row from growing
        // past its 60 px preferred height.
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
        // The binding depends only on dataProperty and falls back to an empty string when the cell
        // holds no terminal.
        name.textProperty().bind(Bindings.createStringBinding(() -> {
            TerminalViewModel data = getData();
            return data != null ? data.getName() : "";
        }, dataProperty()));

        MaterialIcon icon = new MaterialIcon(IconCode.UNARCHIVE);
        icon.setIconSize(18);
        icon.setFill(Theme.TEXT_HIGH());

        MFXButton unarchive = new MFXButton();
        unarchive.setGraphic(icon);
        unarchive.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        // The lambda reads getData when pressed, so the event carries whichever terminal the cell
        // shows at that moment, even after reuse.
        unarchive.setOnAction(e -> listView.fireEvent(new ArchivedTerminalDialogUnarchiveEvent(getData())));

        content.getChildren().addAll(
                name,
                unarchive
        );
    }
    //</editor-fold>

    //<editor-fold desc="Render">
    @Override
    protected void render(TerminalViewModel data) {
        super.render(data);

        // content stays null until buildControls runs, so a render call made before then changes
        // nothing.
        if (content != null) {
            // Replaces the child at index 1, not appending, so repeated renders keep exactly one
            // row.
            getChildren().set(1, content);
        }
    }
    //</editor-fold>

}
