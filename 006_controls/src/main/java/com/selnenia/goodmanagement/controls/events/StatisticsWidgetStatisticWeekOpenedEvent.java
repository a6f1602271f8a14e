/*
 * A JavaFX event that carries the StatisticViewModel a statistics widget reports as opened for a
 * week. It is a sibling of the plain opened event rather than a subtype.
 */
package com.selnenia.goodmanagement.controls.events;

import com.selnenia.goodmanagement.classes.models.statistics.StatisticViewModel;

import javafx.event.Event;
import javafx.event.EventType;

public class StatisticsWidgetStatisticWeekOpenedEvent extends Event {

    //#region Static fields
    public static final EventType<StatisticsWidgetStatisticWeekOpenedEvent>
            STATISTICS_WIDGET_STATISTIC_WEEK_OPENED_EVENT_TYPE = new EventType(ANY, "STATISTICS_WIDGET_STATISTIC_WEEK_OPENED");
    //#endregion

    //#region Fields
    private final StatisticViewModel statistic;
    //#endregion

    //#region Properties
    public StatisticViewModel getStatistic() { return statistic; }
    //#endregion

    //#region Constructors
    public StatisticsWidgetStatisticWeekOpenedEvent(StatisticViewModel statistic) {
        // The name differs from the plain opened event's type, so handlers for either type receive
        // only their own event. Handlers for Event.ANY still receive both.
        super(STATISTICS_WIDGET_STATISTIC_WEEK_OPENED_EVENT_TYPE);
        this.statistic = statistic;
    }
    //#endregion
}
