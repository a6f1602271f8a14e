/*
 * A JavaFX event that carries the StatisticViewModel a statistics widget reports as opened.
 * Handlers select it by its single static event type and read the statistic through getStatistic.
 */
package com.selnenia.goodmanagement.controls.events;

import com.selnenia.goodmanagement.classes.models.statistics.StatisticViewModel;

import javafx.event.Event;
import javafx.event.EventType;

public class StatisticsWidgetStatisticOpenedEvent extends Event {

    //#region Static fields
    public static final EventType<StatisticsWidgetStatisticOpenedEvent>
            STATISTICS_WIDGET_STATISTIC_OPENED_EVENT_TYPE = new EventType(ANY, "STATISTICS_WIDGET_STATISTIC_OPENED");
    //#endregion

    //#region Fields
    private final StatisticViewModel statistic;
    //#endregion

    //#region Properties
    public StatisticViewModel getStatistic() { return statistic; }
    //#endregion

    //#region Constructors
    public StatisticsWidgetStatisticOpenedEvent(StatisticViewModel statistic) {
        // The type is a child of Event.ANY, so handlers registered for ANY also receive this
        // event. The statistic is stored as given, so a null passes straight through to
        // getStatistic.
        super(STATISTICS_WIDGET_STATISTIC_OPENED_EVENT_TYPE);
        this.statistic = statistic;
    }
    //#endregion
}
