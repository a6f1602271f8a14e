/*
 * Renders one user's reading progress on a policy as a 60-pixel list row: full name on the left,
 * and a read/total count and a round progress spinner on the right. Every value is bound to the
 * cell's data property, so a cell given a new item redraws from it without rebuilding nodes. The
 * constructor builds the row once, and then render places it at child index 1 of the superclass
 * layout.
 */
package com.selnenia.goodmanagement.controls.cells;

import com.selnenia.goodmanagement.api.dto.organizationalpolicy.PolicyUserProgressDto;

import io.github.palexdev.materialfx.beans.NumberRange;
import io.github.palexdev.materialfx.controls.MFXListView;
import io.github.palexdev.materialfx.controls.MFXProgressSpinner;
import io.github.palexdev.materialfx.controls.cell.MFXListCell;

import javafx.beans.binding.Bindings;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;

public class UserProgressCellFactory extends MFXListCell<PolicyUserProgressDto> {
    private HBox content;

    public UserProgressCellFactory(MFXListView<PolicyUserProgressDto> listView, PolicyUserProgressDto data) {
        super(listView, data);
        setPrefHeight(60d);
        setMaxHeight(Double.NEGATIVE_INFINITY);
        setAlignment(Pos.CENTER_LEFT);
        buildControls();
        render(data);
    }

    private void buildControls() {
        content = new HBox(10);
        content.setPadding(new Insets(0, 10, 0, 10));
        content.setAlignment(Pos.CENTER_LEFT);
        HBox.setHgrow(content, Priority.ALWAYS);

        Label name = new Label();
        name.getStyleClass().add("data-label");
        name.setWrapText(false);
        name.setMaxWidth(Double.MAX_VALUE);
        HBox.setHgrow(name, Priority.ALWAYS);
        name.textProperty().bind(Bindings.createStringBinding(() -> {
            PolicyUserProgressDto data = getData();
            return data != null ? data.getFullName() : "";
        }, dataProperty()));

        Label count = new Label();
        count.getStyleClass().add("data-label");
        count.setWrapText(false);
        count.setAlignment(Pos.CENTER_RIGHT);
        count.setMaxWidth(Double.MAX_VALUE);
        count.textProperty().bind(Bindings.createStringBinding(() -> {
            PolicyUserProgressDto data = getData();
            // Shows "3/8" for 3 read out of 8. The %d format needs whole-number values from both
            // getters.
            return data != null ? String.format("%d/%d", data.getRead(), data.getTotal()) : "";
        }, dataProperty()));

        // An empty pane that grows takes up the spare width, which pushes the count and the
        // spinner to the right edge.
        Pane freeSpace = new Pane();
        HBox.setHgrow(freeSpace, Priority.ALWAYS);

        MFXProgressSpinner progress = new MFXProgressSpinner();
        progress.getStyleClass().add("user-progress-spinner");
        progress.setRadius(20);
        progress.setMaxSize(40, 40);
        progress.setMinSize(40, 40);
        // The spinner gets three progress ranges: 0 to 0.3, 0.31 to 0.6 and 0.61 to 1.
        progress.getRanges1().add(NumberRange.of(0d, 0.3d));
        progress.getRanges2().add(NumberRange.of(0.31d, 0.6d));
        progress.getRanges3().add(NumberRange.of(0.61d, 1d));
        progress.progressProperty().bind(Bindings.createDoubleBinding(() -> {
            PolicyUserProgressDto data = getData();
            // A total of zero gives 0 instead of dividing by zero. The cast makes the division
            // floating-point, so 3 of 8 gives 0.375, which falls in the second range.
            return data != null && data.getTotal() != 0 ? data.getRead() / (double)data.getTotal() : 0d;
        }, dataProperty()));

        content.getChildren().addAll(name, freeSpace, count, progress);
    }

    @Override
    protected void render(PolicyUserProgressDto data) {
        super.render(data);
        // Swap the default label for the custom content
        if (content != null) {
            getChildren().set(1, content);
        }
    }
}
