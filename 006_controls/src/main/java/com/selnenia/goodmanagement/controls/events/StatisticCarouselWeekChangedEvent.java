/*
 * Reports a week change for a statistic. The event carries the StatisticViewModel and the
 * WeeklyStatisticsViewModel chosen for it, so a handler for the static type gets both from one
 * object.
 */
package com.selnenia.goodmanagement.controls.events;

import com.selnenia.goodmanagement.classes.models.statistics.StatisticViewModel;
import com.selnenia.goodmanagement.classes.models.statistics.WeeklyStatisticsViewModel;

import javafx.event.Event;
import javafx.event.EventType;

public class StatisticCarouselWeekChangedEvent extends Event {
    private final StatisticViewModel statistic;
    private final WeeklyStatisticsViewModel week;

    public static final EventType<StatisticCarouselWeekChangedEvent> STATISTIC_CAROUSEL_WEEK_CHANGED_EVENT_TYPE =
            new EventType<>(Event.ANY, "STATISTIC_CAROUSEL_WEEK_CHANGED");

    /**
     * The week is not checked against the statistic; any pairing the caller passes, null included,
     * reaches handlers unchanged.
     */
    public StatisticCarouselWeekChangedEvent(StatisticViewModel statistic, WeeklyStatisticsViewModel week) {
        super(STATISTIC_CAROUSEL_WEEK_CHANGED_EVENT_TYPE);
        this.statistic = statistic;
        this.week = week;
    }

    public StatisticViewModel getStatistic() {
        return statistic;
    }

    public WeeklyStatisticsViewModel getWeek() {
        return week;
    }
}
