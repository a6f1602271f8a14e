/*
 * Wraps a PlanningDateRange in a JavaFX event: the constructor stores it under the static event
 * type, and a handler registered for that type reads it back with getRange. A null range passes
 * through unchecked.
 */
package com.selnenia.goodmanagement.controls.events;

import com.selnenia.goodmanagement.controls.enums.PlanningDateRange;

import javafx.event.Event;
import javafx.event.EventType;

public class PlanningWidgetDateRangeChangeEvent extends Event {
    private final PlanningDateRange range;

    /**
     * The parent type is Event.ANY, so handlers added for Event.ANY also receive this event.
     * JavaFX throws if a second EventType with this name is created under the same parent, so the
     * name string must stay unique.
     */
    public static final EventType<PlanningWidgetDateRangeChangeEvent> PLANNING_WIDGET_DATE_RANGE_CHANGE_EVENT_TYPE =
            new EventType<>(Event.ANY, "PLANNING_WIDGET_DATE_RANGE_CHANGE");

    public PlanningWidgetDateRangeChangeEvent(PlanningDateRange range) {
        super(PLANNING_WIDGET_DATE_RANGE_CHANGE_EVENT_TYPE);
        this.range = range;
    }

    public PlanningDateRange getRange() {
        return range;
    }
}
