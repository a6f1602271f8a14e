/*
 * Check-list variant of the statistic cell: in an MFXCheckListView it shows the statistic's name
 * over the responsible party's name with a person icon, and clicking that text block toggles the
 * item's selection. Construction order matches the plain list cell: build the VBox, then the
 * tooltip with its own copies of the labels, then render, which puts the VBox into child slot 2
 * instead of slot 1. The list view is kept in a field of its check-list type for the click handler
 * and the CheckListItemTooltip. Text bindings follow the cell's data property, so reused cells
 * update.
 */
package com.selnenia.goodmanagement.controls.cells;

import com.selnenia.goodmanagement.classes.models.statistics.StatisticViewModel;
import com.selnenia.goodmanagement.controls.Tooltip;
import com.selnenia.goodmanagement.controls.fonts.IconCode;
import com.selnenia.goodmanagement.controls.fonts.MaterialIcon;
import com.selnenia.goodmanagement.controls.tooltips.CheckListItemTooltip;
import com.selnenia.goodmanagement.controls.utils.Theme;

import io.github.palexdev.materialfx.controls.MFXCheckListView;
import io.github.palexdev.materialfx.controls.cell.MFXCheckListCell;

import javafx.beans.binding.Bindings;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;

public class StatisticIcoCellFactory extends MFXCheckListCell<StatisticViewModel> {

    /* Controls */

    private VBox content;
    private Label name;
    private Label terminal;

    /* Tooltip */

    private final MFXCheckListView<StatisticViewModel> listView;
    private CheckListItemTooltip<StatisticViewModel> tooltip;

    public StatisticIcoCellFactory(MFXCheckListView<StatisticViewModel> listView, StatisticViewModel data) {
        super(listView, data);
        // Assigned only after super returns; buildControls and buildTooltip, which read it, run
        // afterwards.
        this.listView = listView;
        setPrefHeight(60.0);
        setMaxHeight(USE_PREF_SIZE);
        setAlignment(Pos.CENTER_LEFT);

        buildControls();
        buildTooltip();
        render(data);
    }

    private void buildControls() {
        content = new VBox();
        {
            // Toggles by the cell's current state: a selected cell's item is deselected, any other
            // is selected; both calls pass the item itself rather than an index.
            content.setOnMouseClicked(event -> {
                if (isSelected()) listView.getSelectionModel().deselectItem(getData());
                else listView.getSelectionModel().selectItem(getData());
            });

            /* Name */
            {
                name = new Label();
                name.getStyleClass().add("data-label");
                name.setWrapText(false);
                name.setMaxWidth(Double.MAX_VALUE);
                name.textProperty().bind(Bindings.createStringBinding(() -> {
                    final StatisticViewModel statistic = getData();
                    return statistic != null ? statistic.getName() : "";
                }, dataProperty()));
            }

            /* Terminals */
            {
                final MaterialIcon icon = new MaterialIcon(IconCode.PERSON);
                icon.setIconSize(18.0);
                icon.setFill(Theme.TEXT_MEDIUM());

                terminal = new Label();
                terminal.getStyleClass().add("minor-data-label");
                terminal.setGraphic(icon);
                terminal.setContentDisplay(ContentDisplay.LEFT);
                terminal.setMaxWidth(Double.MAX_VALUE);
                terminal.textProperty().bind(Bindings.createStringBinding(() -> {
                    final StatisticViewModel statistic = getData();
                    // Empty when there is no statistic or it has no responsible; otherwise the
                    // responsible's name.
                    return statistic != null && statistic.getResponsible() != null ? statistic.getResponsible().getName() : "";
                }, dataProperty()));
            }

            content.getChildren().addAll(name, terminal);
        }
    }

    private void buildTooltip() {
        // Separate labels for the tooltip because a JavaFX node has only one parent; this.name and
        // this.terminal below pick the cell's labels over these locals.
        final VBox content = new VBox();
        content.setPadding(new Insets(8.0, 9.0, 8.0, 9.0));
        {
            final MaterialIcon icon = new MaterialIcon(IconCode.PERSON);
            icon.setIconSize(18.0);
            icon.setFill(Theme.TEXT_MEDIUM());

            final Label terminal = new Label();
            terminal.getStyleClass().add("minor-data-label");
            terminal.setGraphic(icon);
            terminal.setContentDisplay(ContentDisplay.LEFT);
            terminal.setMaxWidth(Double.MAX_VALUE);
            terminal.textProperty().bind(Bindings.createStringBinding(() -> {
                final StatisticViewModel statistic = getData();
                return statistic != null && statistic.getResponsible() != null ? statistic.getResponsible().getName() : "";
            }, dataProperty()));

            final Label name = new Label();
            name.getStyleClass().add("data-label");
            name.setWrapText(false);
            name.setMaxWidth(Double.MAX_VALUE);
            name.textProperty().bind(Bindings.createStringBinding(() -> {
                final StatisticViewModel statistic = getData();
                return statistic != null ? statistic.getName() : "";
            }, dataProperty()));

            content.getChildren().addAll(name, terminal);
        }

        tooltip = new CheckListItemTooltip<>(this, listView, content, this.name, this.terminal);
        tooltip.setOffsetX(33.0);
        tooltip.setOffsetY(0.0);
        // Installed on the text block, the same node whose click toggles selection.
        Tooltip.install(this.content, tooltip);
    }

    @Override
    protected void render(StatisticViewModel data) {
        super.render(data);
        // Closes any open tooltip each time render runs; null before buildTooltip.
        if (tooltip != null) tooltip.hide(true);
        // Slot 2 is replaced here rather than slot 1 as in the plain list cells; content is null
        // until buildControls runs, and the constructor renders again afterwards.
        if (content != null) getChildren().set(2, content);
    }
}
