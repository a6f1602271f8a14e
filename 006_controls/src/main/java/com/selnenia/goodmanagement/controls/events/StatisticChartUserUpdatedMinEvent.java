/*
 * Reports a user-set minimum on a statistic chart. The constructor always sets extremumType to
 * ExtremumType.Minimum, mirroring the maximum event but with its own event type. A handler
 * registered for that type gets the statistic and the new value, and code passed either event can
 * branch on getExtremumType.
 */
package com.selnenia.goodmanagement.controls.events;

import com.selnenia.goodmanagement.api.enums.ExtremumType;
import com.selnenia.goodmanagement.classes.models.statistics.StatisticViewModel;

import javafx.event.Event;
import javafx.event.EventType;

public class StatisticChartUserUpdatedMinEvent extends Event {
    private StatisticViewModel statistic;
    private double newValue;
    private ExtremumType extremumType;

    public static final EventType<StatisticChartUserUpdatedMinEvent> STATISTIC_CHART_USER_UPDATED_MIN_EVENT_TYPE =
            new EventType<>(Event.ANY, "STATISTIC_CHART_USER_UPDATED_MIN");

    /**
     * newValue is stored unchecked, so NaN, infinities and values above the current maximum all
     * pass.
     */
    public StatisticChartUserUpdatedMinEvent(StatisticViewModel statistic, double newValue) {
        super(STATISTIC_CHART_USER_UPDATED_MIN_EVENT_TYPE);
        this.statistic = statistic;
        this.newValue = newValue;
        this.extremumType = ExtremumType.Minimum;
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
