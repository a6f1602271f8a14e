/*
 * Holds one week of a statistic: actual and quota figures, a week number and end date, a state,
 * the daily entries for that week and a reference to a StatisticViewModel. Every field is an
 * observable JavaFX property; the daily list starts empty and the other fields hold JavaFX
 * defaults until they are set.
 */
package com.selnenia.goodmanagement.classes.models.statistics;

import com.selnenia.goodmanagement.api.enums.StatisticState;

import java.time.LocalDate;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public class WeeklyStatisticsViewModel {
    private final DoubleProperty actual =
            new SimpleDoubleProperty();
    private final DoubleProperty quota =
            new SimpleDoubleProperty();
    /**
     * weekNumber and weekEnd are separate properties; nothing here derives one from the other or
     * checks that they agree.
     */
    private final IntegerProperty weekNumber =
            new SimpleIntegerProperty();
    private final Property<LocalDate> weekEnd =
            new SimpleObjectProperty<>();
    /**
     * Nothing here sums the daily actual or quota values into the weekly ones; each level is set
     * on its own.
     */
    private final Property<ObservableList<DailyStatisticsViewModel>> dailyStatistics =
            new SimpleObjectProperty<>(FXCollections.observableArrayList());
    /**
     * Back-reference to a StatisticViewModel; setting it does not add this week to that
     * statistic's weekly list.
     */
    private final Property<StatisticViewModel> statistics =
            new SimpleObjectProperty<>();
    private final Property<StatisticState> state =
            new SimpleObjectProperty<>();

    public Double getActual() {
        return actual.get();
    }

    public DoubleProperty actualProperty() {
        return actual;
    }

    /**
     * Unboxes the Double, so a null argument throws NullPointerException; the quota setter behaves
     * the same.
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

    public int getWeekNumber() {
        return weekNumber.get();
    }

    public IntegerProperty weekNumberProperty() {
        return weekNumber;
    }

    public void setWeekNumber(int value) {
        weekNumber.set(value);
    }

    public LocalDate getWeekEnd() {
        return weekEnd.getValue();
    }

    public Property<LocalDate> weekEndProperty() {
        return weekEnd;
    }

    public void setWeekEnd(LocalDate value) {
        weekEnd.setValue(value);
    }

    public ObservableList<DailyStatisticsViewModel> getDailyStatistics() {
        return dailyStatistics.getValue();
    }

    public Property<ObservableList<DailyStatisticsViewModel>> dailyStatisticsProperty() {
        return dailyStatistics;
    }

    public void setDailyStatistics(ObservableList<DailyStatisticsViewModel> value) {
        dailyStatistics.setValue(value);
    }

    public StatisticViewModel getStatistics() {
        return statistics.getValue();
    }

    public Property<StatisticViewModel> statisticsProperty() {
        return statistics;
    }

    public void setStatistics(StatisticViewModel value) {
        statistics.setValue(value);
    }

    public StatisticState getState() {
        return state.getValue();
    }

    public Property<StatisticState> stateProperty() {
        return state;
    }

    public void setState(StatisticState value) {
        state.setValue(value);
    }

}
