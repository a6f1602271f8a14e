package com.selnenia.goodmanagement.controls.statistics;

import javafx.beans.property.Property;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.Label;

/**
 * Value axis label that carries the value it represents alongside its text.
 */
public class ChartAxisYLabel extends Label {
    /**
     * Starts null until a value is assigned.
     */
    private final Property<Double> value = new SimpleObjectProperty<>(null);

    public Property<Double> valueProperty() {
        return value;
    }

    /**
     * Returns null until setValue is called, and again after setValue(null), so callers must
     * handle a missing value.
     */
    public Double getValue() {
        return value.getValue();
    }

    public void setValue(Double value) {
        this.value.setValue(value);
    }
}
