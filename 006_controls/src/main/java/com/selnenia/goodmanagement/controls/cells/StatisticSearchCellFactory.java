/*
 * Search-result variant of the statistic list cell: an MFXListView row showing the statistic's
 * name over its responsible party's name with a person icon, with both name labels struck through
 * when the statistic is archived. As in the other statistic cells, the constructor builds the
 * cell's VBox, then a tooltip with separate copies of the labels, then calls render. render keeps
 * the archived styling in step with the current item on both the cell's name and the tooltip's
 * name, closes the tooltip and swaps the VBox into child slot 1.
 */
package com.selnenia.goodmanagement.controls.cells;

import com.selnenia.goodmanagement.api.enums.StatisticStatus;
import com.selnenia.goodmanagement.classes.models.statistics.StatisticViewModel;
import com.selnenia.goodmanagement.controls.Tooltip;
import com.selnenia.goodmanagement.controls.fonts.IconCode;
import com.selnenia.goodmanagement.controls.fonts.MaterialIcon;
import com.selnenia.goodmanagement.controls.tooltips.ListItemTooltip;
import com.selnenia.goodmanagement.controls.utils.Theme;

import io.github.palexdev.materialfx.controls.MFXListView;
import io.github.palexdev.materialfx.controls.cell.MFXListCell;

import javafx.beans.binding.Bindings;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;

public class StatisticSearchCellFactory extends MFXListCell<StatisticViewModel> {

    /* Controls */

    private VBox content;
    private Label name;
    private Label terminal;

    /* Tooltip */

    private ListItemTooltip<StatisticViewModel> tooltip;
    /**
     * Kept as a field, unlike the tooltip's other label, because render restyles it together with
     * the cell's name.
     */
    private Label tooltipName;

    public StatisticSearchCellFactory(MFXListView<StatisticViewModel> listView, StatisticViewModel data) {
        super(listView, data);
        setPrefHeight(60.0);
        setMaxHeight(USE_PREF_SIZE);
        setAlignment(Pos.CENTER_LEFT);

        // buildControls must come first, since the tooltip takes the name label and is installed
        // on content.
        buildControls();
        buildTooltip();
        render(data);
    }

    private void buildControls() {
        content = new VBox();
        {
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
                    return statistic != null && statistic.getResponsible() != null ? statistic.getResponsible().getName() : "";
                }, dataProperty()));
            }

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

            // Added as name then terminal, so the name sits on top even though terminal is built
            // first.
            content.getChildren().addAll(name, terminal);
        }
    }

    private void buildTooltip() {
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

            tooltipName = new Label();
            tooltipName.getStyleClass().add("data-label");
            tooltipName.setWrapText(false);
            tooltipName.setMaxWidth(Double.MAX_VALUE);
            tooltipName.textProperty().bind(Bindings.createStringBinding(() -> {
                final StatisticViewModel statistic = getData();
                return statistic != null ? statistic.getName() : "";
            }, dataProperty()));

            content.getChildren().addAll(tooltipName, terminal);
        }

        // name here is the cell's field, while terminal is the local tooltip label declared above,
        // which shadows the field of the same name.
        tooltip = new ListItemTooltip<>(this, listView, content, name, terminal);
        Tooltip.install(this.content, tooltip);
    }

    @Override
    protected void render(StatisticViewModel data) {
        super.render(data);

        // name is null until buildControls runs; null data leaves the existing style classes as
        // they are.
        if (data != null && name != null) {
            if (data.getStatus() == StatisticStatus.Archived) {
                // Added only when absent because a style class list can hold duplicates, so with a
                // single copy the remove calls below clear it fully. Example: an Archived item
                // puts "strikethrough" on both labels, and a later non-archived item takes it off
                // both.
                if (!name.getStyleClass().contains("strikethrough")) name.getStyleClass().add("strikethrough");
                if (!tooltipName.getStyleClass().contains("strikethrough")) tooltipName.getStyleClass().add("strikethrough");
            } else {
                name.getStyleClass().remove("strikethrough");
                tooltipName.getStyleClass().remove("strikethrough");
            }
        }

        // Closes any open tooltip each time render runs; null before buildTooltip.
        if (tooltip != null) tooltip.hide(true);
        // content is null until buildControls runs, so the swap is skipped then and the
        // constructor renders again; child slot 1 is replaced.
        if (content != null) getChildren().set(1, content);
    }
}
