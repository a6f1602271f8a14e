/*
 * Reports that a dashboard widget moved, giving its group name and its new Location; both are
 * fixed at construction.
 */
package com.selnenia.goodmanagement.controls.events;

import com.selnenia.goodmanagement.controls.records.Location;

import javafx.event.Event;
import javafx.event.EventType;

public class DashboardWidgetMovedEvent extends Event {

    private final String groupName;
    /**
     * Holds a Location despite the field name.
     */
    private final Location rectangle;

    /**
     * Handlers for Event.ANY also receive this type.
     */
    public static final EventType<DashboardWidgetMovedEvent> DASHBOARD_WIDGET_MOVED_EVENT_TYPE = new EventType<>(ANY, "DASHBOARD_WIDGET_MOVED");

    public DashboardWidgetMovedEvent(String groupName, Location rectangle) {
        super(DASHBOARD_WIDGET_MOVED_EVENT_TYPE);
        this.groupName = groupName;
        this.rectangle = rectangle;
    }

    public String getGroupName() {
        return groupName;
    }

    public Location getRectangle() {
        return rectangle;
    }
}
