/*
 * Displays a distribution code in an MFXListView as a single label holding its name, bound to
 * dataProperty so it refreshes when the cell is reused; render places this layout into the cell's
 * child slot at index 1.
 */
package com.selnenia.goodmanagement.controls.cells;

import com.selnenia.goodmanagement.classes.models.organizationalpolicy.DistributionCodeViewModel;

import io.github.palexdev.materialfx.controls.MFXListView;
import io.github.palexdev.materialfx.controls.cell.MFXListCell;

import javafx.beans.binding.Bindings;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

public class DistributionCodeCellFactory extends MFXListCell<DistributionCodeViewModel> {

    private HBox content;

    public DistributionCodeCellFactory(MFXListView<DistributionCodeViewModel> listView, DistributionCodeViewModel data) {
        super(listView, data);
        setPrefHeight(60);
        // Double.NEGATIVE_INFINITY equals JavaFX's USE_PREF_SIZE, so the cell never grows taller
        // than its preferred 60 pixels.
        setMaxHeight(Double.NEGATIVE_INFINITY);
        setAlignment(Pos.CENTER_LEFT);
        buildControls();
        render(data);
    }

    private void buildControls()
    {
        content = new HBox();
        content.setPadding(new Insets(5, 0, 5, 5));
        content.setAlignment(Pos.CENTER_LEFT);
        content.setSpacing(7);
        HBox.setHgrow(content, Priority.ALWAYS);

        Label name = new Label();
        name.getStyleClass().add("data-label");
        name.setContentDisplay(ContentDisplay.LEFT);
        name.setMaxWidth(Double.MAX_VALUE);
        HBox.setHgrow(name, Priority.ALWAYS);
        name.textProperty().bind(Bindings.createStringBinding(() -> {
            DistributionCodeViewModel data = getData();
            // A cell with no data shows an empty label instead of calling getName on null.
            return data != null ? data.getName() : "";
        }, dataProperty()));

        content.getChildren().addAll(name);
    }

    @Override
    protected void render(DistributionCodeViewModel data)
    {
        super.render(data);
        // content is null until buildControls runs, so a render call before that skips the swap
        // and the constructor's render(data) performs it.
        if(content != null)
        {
            // Replace the cell's default content node with the custom layout
            getChildren().set(1, content);
        }
    }
}
