/*
 * Asks handlers to create a task for the given LocalDate; the date is stored as passed, so a null
 * date reaches handlers unchanged.
 */
package com.selnenia.goodmanagement.controls.events;

import java.time.LocalDate;

import javafx.event.Event;
import javafx.event.EventType;

public class CalendarCreateTaskEvent extends Event {
    private final LocalDate date;

    public final static EventType<CalendarCreateTaskEvent> CALENDAR_CREATE_TASK_EVENT_TYPE = new EventType<>(ANY, "CALENDAR_CREATE_TASK");

    public CalendarCreateTaskEvent(final LocalDate date) {
        super(CALENDAR_CREATE_TASK_EVENT_TYPE);
        this.date = date;
    }

    public LocalDate getDate() {
        return date;
    }
}
