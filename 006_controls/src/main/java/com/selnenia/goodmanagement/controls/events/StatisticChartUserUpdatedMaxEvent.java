/*
 * Reports a user-set maximum on a statistic chart. The constructor always fixes extremumType to
 * ExtremumType.Maximum, so this event and its minimum counterpart expose the same getStatistic,
 * getNewValue and getExtremumType getters. Code given either event can read the extremum from the
 * getter instead of checking the class.
 */
package com.selnenia.goodmanagement.controls.events;

import com.selnenia.goodmanagement.api.enums.ExtremumType;
import com.selnenia.goodmanagement.classes.models.statistics.StatisticViewModel;

import javafx.event.Event;
import javafx.event.EventType;

public class StatisticChartUserUpdatedMaxEvent extends Event {
    private StatisticViewModel statistic;
    /**
     * Any double is stored, including NaN or infinity; nothing here range-checks it.
     */
    private double newValue;
    private ExtremumType extremumType;

    public static final EventType<StatisticChartUserUpdatedMaxEvent> STATISTIC_CHART_USER_UPDATED_MAX_EVENT_TYPE =
            new EventType<>(Event.ANY, "STATISTIC_CHART_USER_UPDATED_MAX");

    public StatisticChartUserUpdatedMaxEvent(StatisticViewModel statistic, double newValue) {
        super(STATISTIC_CHART_USER_UPDATED_MAX_EVENT_TYPE);
        this.statistic = statistic;
        this.newValue = newValue;
        this.extremumType = ExtremumType.Maximum;
    }

    public StatisticViewModel getStatistic() {
        return statistic;
    }

    public double getNewValue() {
        return newValue;
    }

    public ExtremumType getExtremumType() {
        return extremumType;
    }
}
