/*
 * Carries only the name for a new template as a plain String. Nothing checks for null, blank or
 * duplicate names before handlers see it.
 */
package com.selnenia.goodmanagement.controls.events;

import javafx.event.Event;
import javafx.event.EventType;

public class OrganizationSchemaTemplateCreatedEvent extends Event {
    private final String name;

    public static final EventType<OrganizationSchemaTemplateCreatedEvent>
            ORGANIZATION_SCHEMA_TEMPLATE_CREATED_EVENT_TYPE = new EventType<>(Event.ANY,
            "ORGANIZATION_SCHEMA_TEMPLATE_CREATED");

    public OrganizationSchemaTemplateCreatedEvent(String name) {
        super(ORGANIZATION_SCHEMA_TEMPLATE_CREATED_EVENT_TYPE);
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
