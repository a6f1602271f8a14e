/*
 * A list cell that shows a strategy as three lines: its position in the list, the date it was
 * opened and the date it was closed. Both dates are formatted as two-digit day, month and year.
 * The text bindings depend only on the cell's data, so they are recomputed when the cell gets a
 * new item.
 */
package com.selnenia.goodmanagement.controls.cells;

import com.selnenia.goodmanagement.classes.helpers.DateTimeConverter;
import com.selnenia.goodmanagement.classes.models.planning.StrategyViewModel;

import io.github.palexdev.materialfx.controls.MFXListView;
import io.github.palexdev.materialfx.controls.cell.MFXListCell;

import javafx.beans.binding.Bindings;
import javafx.geometry.Pos;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;

public class StrategyCellFactory extends MFXListCell<StrategyViewModel>
{
    public StrategyCellFactory(MFXListView<StrategyViewModel> listView, StrategyViewModel data)
    {
        super(listView, data);

        setPrefHeight(80.0);
        setMaxHeight(Double.NEGATIVE_INFINITY);
        setAlignment(Pos.CENTER_LEFT);

        buildControls();

        render(data);
    }

    private VBox content;

    private void buildControls()
    {
        content = new VBox();

        Label number = new Label();
        number.getStyleClass().add("data-label");
        number.setContentDisplay(ContentDisplay.LEFT);
        number.setMaxWidth(Double.MAX_VALUE);
        number.textProperty().bind(Bindings.createStringBinding(() ->
        {
            StrategyViewModel data = getData();
            // The number is the item's index in the list view plus one, so the first item shows 1.
            // An item not found in the list gives -1 plus one, which is 0. Only a data change
            // recomputes it, not a reorder of the list.
            return data != null
            ? String.format("Стратегия №%d", listView.getItems().indexOf(data) + 1)
                    : "";
        }, dataProperty()));

        Label from = new Label();
        from.getStyleClass().add("data-label");
        from.setWrapText(false);
        from.setMaxWidth(Double.MAX_VALUE);
        from.textProperty().bind(Bindings.createStringBinding(() ->
        {
            StrategyViewModel data = getData();
            return data != null
            ? String.format("Начата: %s", DateTimeConverter.toString(data.getOpened(), "dd.MM.yy"))
                    : "Начата: -";
        }, dataProperty()));

        Label to = new Label();
        to.getStyleClass().add("data-label");
        to.setWrapText(false);
        to.setMaxWidth(Double.MAX_VALUE);
        to.textProperty().bind(Bindings.createStringBinding(() ->
        {
            StrategyViewModel data = getData();
            return data != null
            ? String.format("Завершена: %s", DateTimeConverter.toString(data.getClosed(), "dd.MM.yy"))
                    : "Завершена: -";
        }, dataProperty()));

        content.getChildren().addAll(number, from, to);
    }

    @Override
    protected void render(StrategyViewModel data)
    {
        super.render(data);

        // Null if render runs before buildControls.
        if (content != null)
        {
            // Replaces only the child at position 1, leaving position 0 from the base render in
            // place.
            getChildren().set(1, content);
        }
    }
}
