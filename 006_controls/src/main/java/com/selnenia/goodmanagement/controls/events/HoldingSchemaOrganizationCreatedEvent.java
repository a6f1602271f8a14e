/*
 * Announces an organization created in the holding schema, carrying only its
 * OrganizationViewModel; unlike the edited event, it has no sender field.
 */
package com.selnenia.goodmanagement.controls.events;

import com.selnenia.goodmanagement.classes.models.OrganizationViewModel;

import javafx.event.Event;
import javafx.event.EventType;

public class HoldingSchemaOrganizationCreatedEvent extends Event {
    private final OrganizationViewModel organization;

    /**
     * Handlers register for this constant; because its supertype is Event.ANY, an ANY handler also
     * sees the event.
     */
    public static final EventType<HoldingSchemaOrganizationCreatedEvent> HOLDING_SCHEMA_ORGANIZATION_CREATED_EVENT_TYPE =
            new EventType<HoldingSchemaOrganizationCreatedEvent>(ANY, "HOLDING_SCHEMA_ORGANIZATION_CREATED");

    public HoldingSchemaOrganizationCreatedEvent(OrganizationViewModel organization) {
        super(HOLDING_SCHEMA_ORGANIZATION_CREATED_EVENT_TYPE);

        this.organization = organization;
    }

    public OrganizationViewModel getOrganization() {
        return this.organization;
    }
}
