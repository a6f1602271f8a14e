/*
 * Provides a generic carousel control that holds an observable item list, a current value, a
 * string converter and a per-item cell factory, and keeps one item selected through a MaterialFX
 * single-selection model. A weak list listener follows whichever list is in the items property. On
 * every list change it moves the selected index to follow the edit and copies the selected item
 * into value. Drawing is left to GMCarouselSkin, and the stylesheet is loaded once per instance
 * and returned as the user-agent stylesheet.
 */
package com.selnenia.goodmanagement.controls;

import com.selnenia.goodmanagement.classes.tools.WeakListenerManager;
import com.selnenia.goodmanagement.controls.cells.GMCarouselCell;
import com.selnenia.goodmanagement.controls.skins.GMCarouselSkin;

import io.github.palexdev.materialfx.beans.properties.functional.FunctionProperty;
import io.github.palexdev.materialfx.selection.SingleSelectionModel;
import io.github.palexdev.materialfx.selection.base.ISingleSelectionModel;
import io.github.palexdev.materialfx.utils.ListChangeProcessor;
import io.github.palexdev.materialfx.utils.NumberUtils;
import io.github.palexdev.materialfx.utils.others.FunctionalStringConverter;
import io.github.palexdev.virtualizedfx.beans.NumberRange;
import io.github.palexdev.virtualizedfx.cell.Cell;
import io.github.palexdev.virtualizedfx.utils.ListChangeHelper;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Function;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyIntegerProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.collections.WeakListChangeListener;
import javafx.scene.control.Control;
import javafx.scene.control.Skin;
import javafx.util.StringConverter;

public class GMCarousel<T> extends Control {
    private final String STYLE_CLASS = "gm-carousel";
    private final String STYLESHEET = ResourceManager.load("css/GMCarousel.css");

    /**
     * Starts as an empty list, but the constructor immediately replaces it with the list it is
     * given.
     */
    protected final ObjectProperty<ObservableList<T>> items = new SimpleObjectProperty<>(FXCollections.observableArrayList());
    protected final ObjectProperty<T> value = new SimpleObjectProperty<>();

    private final ObjectProperty<StringConverter<T>> converter = new SimpleObjectProperty<>();
    /**
     * By default each item gets a GMCarouselCell bound to this carousel.
     */
    private final FunctionProperty<T, Cell<T>> cellFactory = new FunctionProperty<>((t) -> new GMCarouselCell(this,t));

    /**
     * Keeps a strong reference to the handler, because the weak wrapper below holds it only weakly
     * and would otherwise let it be collected.
     */
    protected final ListChangeListener<? super T> itemsChanged = this::itemsChanged;
    protected final WeakListChangeListener<? super T> weakItemsChanged = new WeakListChangeListener<>(itemsChanged);

    /**
     * Built from the items property itself rather than from the current list.
     */
    protected final ISingleSelectionModel<T> selectionModel = new SingleSelectionModel<>(items);

    private final WeakListenerManager listenerManager = new WeakListenerManager();

    public GMCarousel() {
        this(FXCollections.observableArrayList());
    }

    public GMCarousel(ObservableList<T> items) {
        setItems(items);
        initialize();
    }

    protected void initialize() {
        getStyleClass().setAll(STYLE_CLASS);
        // Null items render as an empty string, and any other item uses its toString.
        setConverter(FunctionalStringConverter.to(t -> (t != null) ? t.toString() : ""));

        listenerManager.addChangeListener(items, (observable, oldValue, newValue) -> {
            // Moves the weak listener from the old list to the new one, so only the current list
            // drives selection updates.
            if (oldValue != null) oldValue.removeListener(weakItemsChanged);
            if (newValue != null) newValue.addListener(weakItemsChanged);
        });

        getItems().addListener(weakItemsChanged);
    }

    protected void itemsChanged(ListChangeListener.Change<? extends T> change) {
        // With nothing selected there is no index to adjust, and value is left as it is.
        if (getSelectedIndex() == -1) return;

        if (change.getList().isEmpty()) {
            // An emptied list drops the selection, and value then mirrors whatever the model
            // reports as selected.
            clearSelection();
            setValue(getSelectedItem());
        } else {
            // Runs the change against an unbounded range, so edits at any index are reported.
            ListChangeHelper.Change c = ListChangeHelper.processChange(change, NumberRange.of(0, Integer.MAX_VALUE));
            Set<Integer> indexes = new HashSet<>();
            indexes.add(getSelectedIndex());
            // Tracks just the selected index, so the addition and removal steps can shift it.
            ListChangeProcessor updater = new ListChangeProcessor(indexes);

            c.processReplacement((changed, removed) -> {
                int selected = getSelectedIndex();
                // A replaced or removed slot under the selection reselects the item now at that
                // index. The index is clamped to the last valid one.
                if (changed.contains(selected) || removed.contains(selected)) {
                    selectItem(getItems().get(NumberUtils.clamp(selected, 0, getItems().size() - 1)));
                }
            });

            c.processAddition((from, to, added) -> {
                updater.computeAddition(added.size(), from);
                // The tracked set holds one index, so its first element is the shifted selection.
                selectIndex(updater.getIndexes().toArray(new Integer[0])[0]);
            });

            c.processRemoval((from, to, removed) -> {
                updater.computeRemoval(removed, from);
                // Clamping keeps the index in range after a removal. For example, if the tracked
                // index is 4 and only 3 items remain, clamp(4, 0, 2) selects index 2.
                int index = NumberUtils.clamp(updater.getIndexes().toArray(new Integer[0])[0], 0, getItems().size() - 1);
                selectIndex(index);
            });

            // value is refreshed only after all replacement, addition and removal steps have been
            // applied.
            setValue(getSelectedItem());
        }
    }

    /****************** Properties **************************/

    public ObservableList<T> getItems() {
        return items.get();
    }

    public ObjectProperty<ObservableList<T>> itemsProperty() {
        return items;
    }

    public void setItems(ObservableList<T> items) {
        this.items.set(items);
    }

    public T getValue() {
        return value.get();
    }

    public ObjectProperty<T> valueProperty() {
        return value;
    }

    public void setValue(T item) {
        value.set(item);
    }

    public Function<T, Cell<T>> getCellFactory() {
        return cellFactory.get();
    }

    public ObjectProperty<Function<T, Cell<T>>> cellFactoryProperty() {
        return cellFactory;
    }

    public void setCellFactory(Function<T, Cell<T>> cellFactory) {
        this.cellFactory.set(cellFactory);
    }

    public StringConverter<T> getConverter() {
        return converter.get();
    }

    public ObjectProperty<StringConverter<T>> converterProperty() {
        return converter;
    }

    public void setConverter(StringConverter<T> converter) {
        this.converter.set(converter);
    }

    /**************** Model Wrappers **********************/

    public ISingleSelectionModel<T> getSelectionModel() {
        return selectionModel;
    }

    /******************** Overrides ***********************/

    @Override
    protected Skin<?> createDefaultSkin() {
        return new GMCarouselSkin<>(this);
    }

    @Override
    public String getUserAgentStylesheet() {
        return STYLESHEET;
    }

    /******************** Selection ***********************/

    public void clearSelection() {
        selectionModel.clearSelection();
    }

    public void selectIndex(int index) {
        selectionModel.selectIndex(index);
    }

    public void selectItem(T item) {
        selectionModel.selectItem(item);
    }

    public int getSelectedIndex() {
        return selectionModel.getSelectedIndex();
    }

    public ReadOnlyIntegerProperty selectedIndexProperty() {
        return selectionModel.selectedIndexProperty();
    }

    public T getSelectedItem() {
        return selectionModel.getSelectedItem();
    }

    public ReadOnlyObjectProperty<T> selectedItemProperty() {
        return selectionModel.selectedItemProperty();
    }
}
