package com.selnenia.goodmanagement.controls.organizationstructure;

import com.selnenia.goodmanagement.classes.tools.WeakListenerManager;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.MenuButton;
import javafx.util.StringConverter;

/**
 * Drop-down button that lists each value as a toggleable item; the text shows the first selected
 * value in values order plus a count of the others, e.g. "A +2".
 */
public class MultiCheckComboBox<T> extends MenuButton {
    /**
     * Значения элемента управления.
     */
    private final Property<ObservableList<T>> values = new SimpleObjectProperty<>(FXCollections.observableArrayList());

    public Property<ObservableList<T>> valuesProperty() {
        return values;
    }

    public ObservableList<T> getValues() {
        return values.getValue();
    }

    /**
     * Выбранные значения элемента управления.
     */
    private final Property<ObservableList<T>> selectedValues = new SimpleObjectProperty<>(FXCollections.observableArrayList());

    public Property<ObservableList<T>> selectedValuesProperty() {
        return selectedValues;
    }

    public ObservableList<T> getSelectedValues() {
        return selectedValues.getValue();
    }

    /**
     * Конвертер значений элемента управления.
     */
    private final Property<StringConverter<T>> converter = new SimpleObjectProperty<>(null);

    public Property<StringConverter<T>> converterProperty() {
        return converter;
    }

    public StringConverter<T> getConverter() {
        return converter.getValue();
    }

    /**
     * Конструктор.
     * @param values Значения элемента управления.
     * @param converter Преобразователь.
     */
    public MultiCheckComboBox(T[] values, StringConverter<T> converter){
        // The converter is only set after this addAll, so fillItems must run explicitly below; the
        // values listener is not yet registered either.
        this.values.getValue().addAll(values);
        this.converter.setValue(converter);

        // fillItems needs a non-null converter whenever values is non-empty, or toString throws.
        fillItems();
        initializeEvents();
    }

    /**
     * Конструктор.
     * @param values Значения элемента управления.
     * @param converter Преобразователь.
     */
    public MultiCheckComboBox(List<T> values, StringConverter<T> converter){
        this.values.getValue().addAll(values);
        this.converter.setValue(converter);

        fillItems();
        initializeEvents();
    }

    /**
     * Конструктор.
     * @param converter Преобразователь.
     */
    public MultiCheckComboBox(StringConverter<T> converter){
        this.converter.setValue(converter);

        // No fillItems here: values starts empty, and items appear only after the values property
        // itself is invalidated.
        initializeEvents();
    }

    /**
     * Наполнить выпадающий список "галочками".
     */
    private void fillItems() {
        // Checkbox order must match values order, because index lookups in both directions rely on
        // equal positions.
        getItems().removeAll(checkBoxes);
        checkBoxes.clear();
        for (var value : values.getValue()) {
            var item = new MultiCheckComboBoxItem(getConverter().toString(value));
            listenerManager.addChangeListener(item.selectedProperty(), (obs, ov, nv) -> {
                // The position in checkBoxes gives the position in values; duplicates in values
                // would make indexOf pick the first match.
                int index = checkBoxes.indexOf(item);
                // check and uncheck call setSelected again, but the new state equals the current
                // one, so no further change event fires and the loop stops.
                if (nv) check(values.getValue().get(index));
                else uncheck(values.getValue().get(index));
            });

            checkBoxes.add(item);
        }

        // Previous items are removed first, so a repeated call replaces the items and checkBoxes
        // keeps the size of values.
        getItems().addAll(checkBoxes);
    }

    /**
     * "Галочки" в выпадающем списке.
     */
    private final List<MultiCheckComboBoxItem> checkBoxes = new ArrayList<>();

    /**
     * Сигнал об изменении выбранных значений.
     */
    private final BooleanProperty updateFlag = new SimpleBooleanProperty(false);
    public final BooleanProperty updateFlagProperty() { return updateFlag; }

    /**
     * Слушатель событий.
     */
    private final WeakListenerManager listenerManager = new WeakListenerManager();

    /**
     * Подписаться на события.
     */
    private void initializeEvents() {
        // Fires only when the property's list object is replaced, not when elements are added to
        // the current list.
        listenerManager.addInvalidationListener(values, x -> fillItems());

        // Listens to the list present now; a list set later through selectedValuesProperty is not
        // observed.
        selectedValues.getValue().addListener(listenerManager.createWeakListChangeListener(c -> updateSelectedItems()));
    }

    /**
     * Обновить текст элемента управления.
     */
    private void updateSelectedItems() {
        // Keeps the order of values, not the order of selection, and drops selected items that are
        // not in values.
        ArrayList<T> selectedItems = new ArrayList<>(getValues().filtered(x -> getSelectedValues().contains(x)));
        updateText(selectedItems);
        // Toggled rather than set, so every change produces an event even though the flag carries
        // no meaning of its own.
        updateFlag.set(!updateFlag.get());
    }

    /**
     * Обновить текст элемента управления.
     * @param selectedItems Значения, которые нужно добавить в текст.
     */
    private void updateText(List<T> selectedItems) {
        switch (selectedItems.size()) {
            case 0: setText(""); break;
            case 1: setText(getConverter().toString(selectedItems.get(0))); break;
            default:
                // With three selected, the text is the first name and "+2".
                setText(String.format("%s +%d", getConverter().toString(selectedItems.get(0)), selectedItems.size() - 1));
        }
    }

    /**
     * Отметить значение.
     * @param object Значение.
     */
    public void check(T object) {
        // Values not in the list and repeated checks are ignored; this keeps selectedValues free
        // of duplicates.
        if (getValues().contains(object) && !getSelectedValues().contains(object)) {
            selectedValues.getValue().add(object);
            int index = getValues().indexOf(object);
            // The checkbox is found by its position in values, so checkBoxes must stay aligned
            // with values.
            checkBoxes.get(index).setSelected(true);
        }
    }

    /**
     * Снять отметку со значения.
     * @param object Значение.
     */
    public void uncheck(T object) {
        // Ignores values that are not in the list or not selected, so unchecking twice has no
        // effect.
        if (getValues().contains(object) && getSelectedValues().contains(object)) {
            selectedValues.getValue().remove(object);
            int index = getValues().indexOf(object);
            checkBoxes.get(index).setSelected(false);
        }
    }

    /**
     * Проверить значение на "галочку".
     * @param object Значение.
     * @return
     *  True - если стоит "галочка",
     *  False - в ином случае.
     */
    public boolean isChecked(T object) {
        return selectedValues.getValue().contains(object);
    }
}
