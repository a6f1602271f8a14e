/*
 * Keeps a suggestion cell's selected state in step with the tags field's selection map. Each map
 * change and each data change recompute the state, and a listener copies it into the pseudo-class.
 * The state is reached only through the abstract accessors, so those must work by the time
 * initialize runs. A press changes the selection model, and the map listener then updates this
 * cell and every other cell.
 */
package com.selnenia.goodmanagement.controls.cells.base;

import com.selnenia.goodmanagement.controls.TagsField;

import io.github.palexdev.virtualizedfx.cell.Cell;

import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.property.ReadOnlyIntegerProperty;
import javafx.beans.property.ReadOnlyIntegerWrapper;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.collections.MapChangeListener;
import javafx.css.PseudoClass;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;

/**
 * Base for the suggestion cells of a {@link TagsField}. A cell is selected while its item is in
 * the field's selection; pressing it selects the item (or removes it when already selected).
 * Subclasses call {@link #initialize()} once their content exists.
 */
public abstract class AbstractTagsFieldCell<T> extends HBox implements Cell<T> {
    protected final TagsField<T> tagsField;
    protected final ReadOnlyObjectWrapper<T> data;
    protected final ReadOnlyIntegerWrapper index = new ReadOnlyIntegerWrapper(-1);
    protected final ReadOnlyBooleanWrapper selected = new ReadOnlyBooleanWrapper(false);

    protected final PseudoClass SELECTED_PSEUDO_CLASS = PseudoClass.getPseudoClass("selected");

    /**
     * Only stores the field and the item. No listener exists until initialize, so a cell built
     * without it neither tracks nor changes the selection.
     */
    public AbstractTagsFieldCell(TagsField<T> tagsField, T data) {
        this.tagsField = tagsField;
        this.data = new ReadOnlyObjectWrapper<>(data);
    }

    protected void initialize() {
        setBehavior();
    }

    protected void setBehavior() {
        addEventFilter(MouseEvent.MOUSE_PRESSED, this::updateSelection);

        // Listens to the whole map, so a selection change made anywhere makes this cell check
        // itself again.
        tagsField.getSelectionModel().selectionProperty().addListener(
                (MapChangeListener<Integer, T>) change -> updateSelected());
        dataProperty().addListener(invalidated -> updateSelected());
        // Registered before the first updateSelected, so an item that is already selected when the
        // cell is built gets the pseudo-class through this listener.
        selectedProperty().addListener(invalidated -> pseudoClassStateChanged(SELECTED_PSEUDO_CLASS, isSelected()));
        updateSelected();
    }

    private void updateSelected() {
        // containsValue matches by equals and ignores the keys. For example, with the selection
        // {0=a, 2=c}, a cell holding c is selected and a cell holding b is not. A null item is
        // never selected.
        setSelected(getData() != null && tagsField.getSelectionModel().getSelection().containsValue(getData()));
    }

    /**
     * A pick clears the typed text; with single selection it also closes the suggestions.
     */
    protected void updateSelection(MouseEvent event) {
        if (event.getButton() != MouseButton.PRIMARY) return;

        if (isSelected()) {
            tagsField.getSelectionModel().deselectItem(getData());
        } else {
            tagsField.getSelectionModel().selectItem(getData());
            tagsField.setText("");
            if (!tagsField.getSelectionModel().allowsMultipleSelection()) tagsField.hide();
        }
        // This runs in the capturing phase, so consuming the press here keeps both the cell's
        // children and the field behind it from getting it.
        event.consume();
    }

    protected abstract void render(T data);

    public abstract T getData();

    public abstract ReadOnlyObjectProperty<T> dataProperty();

    protected abstract void setData(T data);

    public abstract int getIndex();

    public abstract ReadOnlyIntegerProperty indexProperty();

    protected abstract void setIndex(int index);

    public abstract boolean isSelected();

    public abstract ReadOnlyBooleanProperty selectedProperty();

    protected abstract void setSelected(boolean selected);
}
