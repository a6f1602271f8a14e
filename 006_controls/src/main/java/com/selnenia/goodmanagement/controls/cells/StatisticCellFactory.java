/*
 * Renders one StatisticViewModel in an MFXListView as a 60-pixel row with the statistic's name
 * above the responsible party's name beside a person icon. The constructor builds the cell's VBox
 * first, then a tooltip whose own VBox repeats the same two texts, and only then calls render,
 * which swaps the VBox into the cell. The tooltip is installed on the cell's VBox and receives the
 * cell's two labels along with the list view. Every label text is a binding on the cell's data
 * property, so a reused cell updates its texts when given another item.
 */
package com.selnenia.goodmanagement.controls.cells;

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

public class StatisticCellFactory extends MFXListCell<StatisticViewModel> {

    /* Controls */

    private VBox content;
    private Label name;
    private Label terminal;

    /* Tooltip */

    private ListItemTooltip<StatisticViewModel> tooltip;

    public StatisticCellFactory(MFXListView<StatisticViewModel> listView, StatisticViewModel data) {
        super(listView, data);
        setPrefHeight(60.0);
        setMaxHeight(USE_PREF_SIZE);
        setAlignment(Pos.CENTER_LEFT);

        buildControls();
        // buildTooltip must follow buildControls: it passes this.name and this.terminal and
        // installs on this.content, all null before then.
        buildTooltip();
        render(data);
    }

    private void buildControls() {
        content = new VBox();
        {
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
        // The tooltip gets its own labels and icon because a JavaFX node can have only one parent,
        // so the cell's labels cannot also sit in the tooltip. These locals shadow the fields, and
        // this. below selects the cell's labels.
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

        tooltip = new ListItemTooltip<>(this, listView, content, this.name, this.terminal);
        Tooltip.install(this.content, tooltip);
    }

    @Override
    protected void render(StatisticViewModel data) {
        super.render(data);
        // Closes any open tooltip each time render runs; the check covers renders that happen
        // before buildTooltip has created it.
        if (tooltip != null) tooltip.hide(true);
        // content is null until buildControls runs, so the swap is skipped then and the
        // constructor renders again afterwards; child slot 1 is replaced.
        if (content != null) getChildren().set(1, content);
    }
}
