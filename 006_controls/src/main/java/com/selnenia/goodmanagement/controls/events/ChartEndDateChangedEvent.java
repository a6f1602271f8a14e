/*
 * Reports a new chart end date together with whether it moved forward or backward, so handlers can
 * follow the shift.
 */
package com.selnenia.goodmanagement.controls.events;

import java.time.LocalDate;

import javafx.event.Event;
import javafx.event.EventType;

public class ChartEndDateChangedEvent extends Event {
    private final LocalDate date;
    /**
     * Set only in the constructor, like the date.
     */
    private final DateChangeDirection direction;

    public static final EventType<ChartEndDateChangedEvent> CHART_END_DATE_CHANGED_EVENT_TYPE = new EventType<>(ANY, "CHART_END_DATE_CHANGED");


    public ChartEndDateChangedEvent(LocalDate date, DateChangeDirection direction) {
        super(CHART_END_DATE_CHANGED_EVENT_TYPE);
        this.date = date;
        this.direction = direction;
    }

    public LocalDate getDate() {
        return date;
    }

    public DateChangeDirection getDirection() {
        return direction;
    }

    /**
     * Nested, so handlers refer to it as ChartEndDateChangedEvent.DateChangeDirection.
     */
    public enum DateChangeDirection{
        FORWARD, BACKWARD
    }
}
