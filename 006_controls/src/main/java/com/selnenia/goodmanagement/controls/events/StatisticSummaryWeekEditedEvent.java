/*
 * Reports an edited week value from a StatisticsSummaryTableCell. The event holds the cell and the
 * entered double, so a handler for the static type has both the edited cell and the new value.
 */
package com.selnenia.goodmanagement.controls.events;

import com.selnenia.goodmanagement.controls.cells.StatisticsSummaryTableCell;

import javafx.event.Event;
import javafx.event.EventType;

public class StatisticSummaryWeekEditedEvent extends Event {
    private final StatisticsSummaryTableCell cell;
    private final double value;

    public static final EventType<StatisticSummaryWeekEditedEvent> STATISTIC_SUMMARY_WEEK_EDITED_EVENT_TYPE =
            new EventType<>(Event.ANY, "STATISTIC_SUMMARY_WEEK_EDITED");

    /**
     * The value is stored as given, with no check for NaN or range.
     */
    public StatisticSummaryWeekEditedEvent(StatisticsSummaryTableCell cell, double value) {
        super(STATISTIC_SUMMARY_WEEK_EDITED_EVENT_TYPE);
        this.cell = cell;
        this.value = value;
    }

    public StatisticsSummaryTableCell getCell() {
        return cell;
    }

    public double getValue() {
        return value;
    }
}
