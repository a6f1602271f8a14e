/*
 * A request to show archived terminals that carries no data, so handlers act on the event type
 * alone.
 */
package com.selnenia.goodmanagement.controls.events;

import javafx.event.Event;
import javafx.event.EventType;

public class OrganizationSchemaShowArchivedTerminalsEvent extends Event {
    public static final EventType<OrganizationSchemaShowArchivedTerminalsEvent>
            ORGANIZATION_SCHEMA_SHOW_ARCHIVED_TERMINALS_EVENT_TYPE = new EventType<>(Event.ANY,
            "ORGANIZATION_SCHEMA_SHOW_ARCHIVED_TERMINALS");

    /**
     * No source or target is passed, so both start as Event.NULL_SOURCE_TARGET until the event is
     * fired.
     */
    public OrganizationSchemaShowArchivedTerminalsEvent() {
        super(ORGANIZATION_SCHEMA_SHOW_ARCHIVED_TERMINALS_EVENT_TYPE);
    }
}
