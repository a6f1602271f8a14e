/*
 * Asks for a statistic to be opened, with a flag that handlers read through isOpenChart. The
 * one-argument constructor sets that flag to true, and the two-argument form lets the caller
 * choose it.
 */
package com.selnenia.goodmanagement.controls.events;

import com.selnenia.goodmanagement.classes.models.statistics.StatisticViewModel;

import javafx.event.Event;
import javafx.event.EventType;

public class StatisticCarouselOpenStatisticEvent extends Event {
    /**
     * Not final, yet no method here changes it after construction.
     */
    private StatisticViewModel statistic;
    private boolean openChart;

    public static final EventType<StatisticCarouselOpenStatisticEvent> STATISTIC_CAROUSEL_OPEN_STATISTIC_EVENT_TYPE =
            new EventType<>(Event.ANY, "STATISTIC_CAROUSEL_OPEN_STATISTIC");

    /**
     * Equivalent to the two-argument constructor called with openChart true.
     */
    public StatisticCarouselOpenStatisticEvent(StatisticViewModel statistic) {
        super(STATISTIC_CAROUSEL_OPEN_STATISTIC_EVENT_TYPE);
        this.statistic = statistic;
        this.openChart = true;
    }

    public StatisticCarouselOpenStatisticEvent(StatisticViewModel statistic, boolean openChart) {
        super(STATISTIC_CAROUSEL_OPEN_STATISTIC_EVENT_TYPE);
        this.statistic = statistic;
        this.openChart = openChart;
    }

    public StatisticViewModel getStatistic() {
        return statistic;
    }

    public boolean isOpenChart() {
        return openChart;
    }
}
