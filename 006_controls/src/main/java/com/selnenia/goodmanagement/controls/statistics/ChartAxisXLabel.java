/*
 * A date-axis label that holds the LocalDate it stands for in an observable property, which stays
 * null until set.
 */
package com.selnenia.goodmanagement.controls.statistics;

import java.time.LocalDate;

import javafx.beans.property.Property;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.Label;

public class ChartAxisXLabel extends Label {
    private final Property<LocalDate> date = new SimpleObjectProperty<>(null);

    public Property<LocalDate> dateProperty() {
        return date;
    }

    public LocalDate getDate() {
        return date.getValue();
    }

    public void setDate(LocalDate value) {
        date.setValue(value);
    }
}
