/*
 * Reports that a week was edited in the daily statistic viewer, passing both the
 * DailyStatisticViewerItem that raised it and the edited WeeklyStatisticsViewModel.
 */
package com.selnenia.goodmanagement.controls.events;

import com.selnenia.goodmanagement.classes.models.statistics.WeeklyStatisticsViewModel;
import com.selnenia.goodmanagement.controls.statistics.DailyStatisticViewerItem;

import javafx.event.Event;
import javafx.event.EventType;

public class DailyStatisticViewerWeekEditedEvent extends Event {

    private final DailyStatisticViewerItem sender;
    /**
     * During dispatch JavaFX copies the event with a shallow clone, so every handler sees these
     * same references.
     */
    private final WeeklyStatisticsViewModel week;

    /**
     * A second event type with this name under Event.ANY would make the EventType constructor
     * throw.
     */
    public static final EventType<DailyStatisticViewerWeekEditedEvent> DAILY_STATISTIC_VIEWER_WEEK_EDITED_EVENT_TYPE = new EventType<>(ANY, "DAILY_STATISTIC_VIEWER_WEEK_EDITED");

    public DailyStatisticViewerWeekEditedEvent(final DailyStatisticViewerItem sender, final WeeklyStatisticsViewModel week) {
        super(DAILY_STATISTIC_VIEWER_WEEK_EDITED_EVENT_TYPE);
        this.sender = sender;
        this.week = week;
    }

    public DailyStatisticViewerItem getSender() {
        return sender;
    }

    public WeeklyStatisticsViewModel getWeek() {
        return week;
    }
}
