/*
 * Pairs a starting date with a day of the week as two JavaFX object properties that views can bind
 * to.
 */
package com.selnenia.goodmanagement.classes.models;

import java.time.DayOfWeek;
import java.time.LocalDate;

import javafx.beans.property.Property;
import javafx.beans.property.SimpleObjectProperty;

/**
 * Both properties start null and accept null, and nothing here checks that the date falls on the
 * given day.
 */
public class WeekendChange {

    //region Поля и свойства

    private final Property<LocalDate> from = new SimpleObjectProperty<>();

    public LocalDate getFrom() {
        return from.getValue();
    }

    public Property<LocalDate> fromProperty() {
        return from;
    }

    public void setFrom(LocalDate from) {
        fromProperty().setValue(from);
    }

    private final Property<DayOfWeek> day = new SimpleObjectProperty<>();

    public DayOfWeek getDay() {
        return day.getValue();
    }

    public Property<DayOfWeek> dayProperty() {
        return day;
    }

    public void setDay(DayOfWeek day) {
        dayProperty().setValue(day);
    }

    //endregion
}
