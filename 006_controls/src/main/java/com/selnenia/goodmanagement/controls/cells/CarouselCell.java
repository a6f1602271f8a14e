/*
 * A row cell for the Carousel popup's virtualized list, in which the label text and the selected
 * flag are bindings computed from the data property. Because of this, updateItem only has to set
 * data and the row redraws itself. Selection runs the other way: a press writes to the carousel's
 * selection model, and the selected binding then follows that model back.
 */
package com.selnenia.goodmanagement.controls.cells;

import com.selnenia.goodmanagement.controls.Carousel;

import io.github.palexdev.virtualizedfx.cell.Cell;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.property.ReadOnlyIntegerWrapper;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.css.PseudoClass;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.util.StringConverter;

/**
 * Row of the {@link Carousel} popup list: shows the item's converter text, is marked selected
 * while it holds the carousel's selected item, and selects its item when pressed.
 */
public class CarouselCell<T> extends HBox implements Cell<T> {
    private final String STYLE_CLASS = "carousel-cell";

    protected final Carousel<T> carousel;
    protected final ReadOnlyObjectWrapper<T> data = new ReadOnlyObjectWrapper<>();
    /**
     * Stays at -1 until updateIndex is called.
     */
    protected final ReadOnlyIntegerWrapper index = new ReadOnlyIntegerWrapper(-1);
    protected final ReadOnlyBooleanWrapper selected = new ReadOnlyBooleanWrapper(false);
    protected final PseudoClass SELECTED_PSEUDO_CLASS = PseudoClass.getPseudoClass("selected");

    private final Label label = new Label();

    public CarouselCell(Carousel<T> carousel, T data) {
        this.carousel = carousel;
        this.data.set(data);

        getStyleClass().add(STYLE_CLASS);
        // Same row height the popup reserves per item.
        setPrefHeight(32);
        setMaxHeight(USE_PREF_SIZE);
        setAlignment(Pos.CENTER_LEFT);
        label.getStyleClass().add("data-label");

        // Recomputed whenever the item or the carousel's converter changes. With no converter the
        // text is String.valueOf, so a null item shows as "null".
        label.textProperty().bind(Bindings.createStringBinding(() -> {
            StringConverter<T> converter = carousel.getConverter();
            T item = this.data.get();
            return converter != null ? converter.toString(item) : String.valueOf(item);
        }, this.data, carousel.converterProperty()));
        getChildren().setAll(label);

        // Compares with equals. If the list holds two equal items, both rows show as selected at
        // once.
        selected.bind(Bindings.createBooleanBinding(
                () -> this.data.get() != null && this.data.get().equals(carousel.getSelectionModel().getSelectedItem()),
                carousel.getSelectionModel().selectedItemProperty(), this.data));
        selected.addListener(invalidated -> pseudoClassStateChanged(SELECTED_PSEUDO_CLASS, selected.get()));
        // The listener only fires on later changes, so the starting state is applied here once.
        pseudoClassStateChanged(SELECTED_PSEUDO_CLASS, selected.get());

        // A filter runs before the label's own handlers. Only the primary button selects, and
        // pressing a row that is already selected just selects the same item again.
        addEventFilter(MouseEvent.MOUSE_PRESSED, event -> {
            if (event.getButton() == MouseButton.PRIMARY) {
                carousel.getSelectionModel().select(this.data.get());
            }
        });
    }

    @Override
    public Node getNode() {
        return this;
    }

    @Override
    public void updateIndex(int index) {
        this.index.set(index);
    }

    @Override
    public void updateItem(T item) {
        data.set(item);
    }
}
