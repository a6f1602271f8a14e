/*
 * Renders one statistic as a two-line entry in a tags field: the statistic's name, with the
 * responsible person's name below it next to a person icon. The base cell constructor already
 * calls render before this subclass has built its controls. The overridden render therefore keeps
 * the base children until the content box exists. The constructor then builds the controls and
 * renders again to swap the box in.
 */
package com.selnenia.goodmanagement.controls.cells;

import com.selnenia.goodmanagement.classes.models.statistics.StatisticViewModel;
import com.selnenia.goodmanagement.controls.TagsField;
import com.selnenia.goodmanagement.controls.fonts.IconCode;
import com.selnenia.goodmanagement.controls.fonts.MaterialIcon;
import com.selnenia.goodmanagement.controls.utils.Theme;

import javafx.beans.binding.Bindings;
import javafx.geometry.Pos;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;

public class StatisticTagFieldCellFactory extends TagsFieldCell<StatisticViewModel>
{
    public StatisticTagFieldCellFactory(TagsField<StatisticViewModel> tags, StatisticViewModel data)
    {
        super(tags, data);

        setPrefHeight(60.0);
        setMaxHeight(Double.NEGATIVE_INFINITY);
        setAlignment(Pos.CENTER_LEFT);

        buildControls();

        render(data);
    }

    private VBox content;

    private Label terminal;
    private Label name;

    private void buildControls()
    {
        content = new VBox();

        MaterialIcon icon = new MaterialIcon(IconCode.PERSON);
        icon.setIconSize(18.0);
        icon.setFill(Theme.TEXT_MEDIUM());

        terminal = new Label();
        terminal.getStyleClass().add("minor-data-label");
        terminal.setGraphic(icon);
        terminal.setContentDisplay(ContentDisplay.LEFT);
        terminal.setMaxWidth(Double.MAX_VALUE);
        // Recomputed whenever the cell's data changes. A null statistic, or one without a
        // responsible, shows an empty string instead of failing.
        terminal.textProperty().bind(Bindings.createStringBinding(() ->
        {
            StatisticViewModel statistic = getData();
            return statistic != null && statistic.getResponsible() != null
                    ? statistic.getResponsible().getName() : "";
        }, dataProperty()));

        name = new Label();
        name.getStyleClass().add("data-label");
        name.setWrapText(false);
        name.setMaxWidth(Double.MAX_VALUE);
        name.textProperty().bind(Bindings.createStringBinding(() ->
        {
            StatisticViewModel statistic = getData();
            return statistic != null ? statistic.getName() : "";
        }, dataProperty()));

        content.getChildren().addAll(name, terminal);
    }

    @Override
    protected void render(StatisticViewModel data)
    {
        super.render(data);

        // This is still null while the base constructor runs, because buildControls has not run
        // yet.
        if (content != null)
        {
            // Replaces whatever the base render set, a label or a node, with the two-line box.
            getChildren().setAll(content);
        }
    }
}
