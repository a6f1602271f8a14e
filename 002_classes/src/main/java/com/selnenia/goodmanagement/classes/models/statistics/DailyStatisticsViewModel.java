/*
 * Holds one day's figures for a statistic, an actual value and a quota tied to a DayOfWeek, as
 * observable JavaFX properties; the numbers start at 0.0 and the day at null.
 */
package com.selnenia.goodmanagement.classes.models.statistics;

import java.time.DayOfWeek;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;

public class DailyStatisticsViewModel {
    private final IntegerProperty id =
            new SimpleIntegerProperty();
    private final DoubleProperty actual =
            new SimpleDoubleProperty();
    private final DoubleProperty quota =
            new SimpleDoubleProperty();
    private final Property<DayOfWeek> day =
            new SimpleObjectProperty<>();

    public int getId() {
        return id.get();
    }

    public IntegerProperty idProperty() {
        return id;
    }

    public void setId(int value) {
        id.set(value);
    }

    /**
     * The getter boxes the stored primitive double into a Double, so it never returns null.
     */
    public Double getActual() {
        return actual.get();
    }

    public DoubleProperty actualProperty() {
        return actual;
    }

    /**
     * The setter unboxes its Double argument before calling set, so passing null throws
     * NullPointerException and the property keeps its old value; the quota setter behaves the
     * same.
     */
    public void setActual(Double value) {
        actual.set(value);
    }

    public Double getQuota() {
        return quota.get();
    }

    public DoubleProperty quotaProperty() {
        return quota;
    }

    public void setQuota(Double value) {
        quota.set(value);
    }

    public DayOfWeek getDay() {
        return day.getValue();
    }

    public Property<DayOfWeek> dayProperty() {
        return day;
    }

    public void setDay(DayOfWeek value) {
        day.setValue(value);
    }

}
