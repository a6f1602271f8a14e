package com.selnenia.goodmanagement.controls.cells.base;

import com.selnenia.goodmanagement.controls.GMCarousel;

import io.github.palexdev.virtualizedfx.cell.Cell;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.property.ReadOnlyIntegerProperty;
import javafx.beans.property.ReadOnlyIntegerWrapper;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.css.PseudoClass;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;

/**
 * Base for the cells of a {@link GMCarousel}: keeps the cell's item, index and selection state, and
 * selects the item in the carousel when the cell is pressed. Subclasses draw the item in render.
 */
public abstract class AbstractCarouselCell<T> extends HBox implements Cell<T> {

    protected final GMCarousel<T> carousel;
    protected final ReadOnlyObjectWrapper<T> data = new ReadOnlyObjectWrapper<>();
    /**
     * Stays -1 until the flow assigns an index.
     */
    protected final ReadOnlyIntegerWrapper index = new ReadOnlyIntegerWrapper(-1);
    protected final ReadOnlyBooleanWrapper selected = new ReadOnlyBooleanWrapper(false);

    protected final PseudoClass SELECTED_PSEUDO_CLASS = PseudoClass.getPseudoClass("selected");

    /**
     * The behaviour is set up here, so a subclass only has to build and render its content.
     */
    public AbstractCarouselCell(GMCarousel<T> carousel, T data) {
        this.carousel = carousel;
        this.data.set(data);
        // This runs inside the superclass constructor, before the subclass's own fields are set.
        // An override of initialize or setBehavior must not rely on those fields.
        initialize();
    }

    protected void initialize() {
        setBehavior();
    }

    protected void setBehavior() {
        // A filter, so the press selects the item even if a child of the cell later consumes it.
        addEventFilter(MouseEvent.MOUSE_PRESSED, this::updateSelection);

        // Selected while the carousel's selected item is this cell's item.
        selected.bind(Bindings.createBooleanBinding(
                () -> getData() != null && getData().equals(carousel.getSelectedItem()),
                carousel.selectedItemProperty(), data));
        selected.addListener(invalidated -> pseudoClassStateChanged(SELECTED_PSEUDO_CLASS, selected.get()));
        // The listener only fires on changes, so the starting pseudo-class is set here.
        pseudoClassStateChanged(SELECTED_PSEUDO_CLASS, selected.get());
    }

    protected void updateSelection(MouseEvent event) {
        // Secondary and middle presses leave the selection alone.
        if (event.getButton() != MouseButton.PRIMARY) return;
        carousel.selectItem(getData());
    }

    protected abstract void render(T data);

    @Override
    public void updateIndex(int index) {
        setIndex(index);
    }

    @Override
    public void updateItem(T item) {
        // The data is stored before render, so the selected binding already sees the new item
        // while the cell redraws.
        setData(item);
        render(item);
    }

    public T getData() {
        return data.get();
    }

    public ReadOnlyObjectProperty<T> dataProperty() {
        return data.getReadOnlyProperty();
    }

    protected void setData(T data) {
        this.data.set(data);
    }

    public int getIndex() {
        return index.get();
    }

    public ReadOnlyIntegerProperty indexProperty() {
        return index.getReadOnlyProperty();
    }

    protected void setIndex(int index) {
        this.index.set(index);
    }

    public boolean isSelected() {
        return selected.get();
    }

    public ReadOnlyBooleanProperty selectedProperty() {
        return selected.getReadOnlyProperty();
    }
}
