package com.selnenia.goodmanagement.classes.tools;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.Property;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.beans.value.WeakChangeListener;

/**
 * One-way binding of a (model) property to an observable (usually a control value) that leaves
 * the property holding no reference to the observable: the observable only holds a weak listener,
 * and this manager keeps the listener and the observable alive while it lives. A dialog that owns
 * the manager can so write into long-lived models without being kept alive by them.
 */
public class WeakBindManager {

    /**
     * Nothing removes entries, so every binding lasts exactly as long as this manager.
     */
    private final List<Object> hardRefs = new ArrayList<>();

    /**
     * Copies the current value at once, then every later change of the observable.
     */
    public final <T> void bind(Property<T> property, ObservableValue<? extends T> observable) {
        // The lambda holds the property strongly. Only the weak wrapper is registered, so hardRefs
        // is what keeps the listener from being collected.
        ChangeListener<T> listener = (obs, oldValue, newValue) -> property.setValue(newValue);
        hardRefs.add(observable);
        hardRefs.add(listener);
        // The value is set before listening starts, so the property holds the current value even
        // if the observable never changes.
        property.setValue(observable.getValue());
        observable.addListener(new WeakChangeListener<>(listener));
    }
}
