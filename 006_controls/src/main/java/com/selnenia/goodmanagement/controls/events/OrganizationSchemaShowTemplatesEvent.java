/*
 * A request to show the organization-schema templates that carries no data, so handlers react to
 * the event type alone.
 */
package com.selnenia.goodmanagement.controls.events;

import javafx.event.Event;
import javafx.event.EventType;

public class OrganizationSchemaShowTemplatesEvent extends Event {

    public static final EventType<OrganizationSchemaShowTemplatesEvent> ORGANIZATION_SCHEMA_SHOW_TEMPLATES_EVENT_TYPE =
            new EventType<>(Event.ANY, "ORGANIZATION_SCHEMA_SHOW_TEMPLATES");

    /**
     * The event is built without a source or target, and dispatch sets both.
     */
    public OrganizationSchemaShowTemplatesEvent() {
        super(ORGANIZATION_SCHEMA_SHOW_TEMPLATES_EVENT_TYPE);
    }
}
