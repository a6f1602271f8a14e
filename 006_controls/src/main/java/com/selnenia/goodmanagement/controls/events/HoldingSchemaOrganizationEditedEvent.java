/*
 * Reports an edited organization together with the HoldingSchemaItem passed as sender, so a
 * handler can use the OrganizationViewModel and also reach the item control that raised it.
 */
package com.selnenia.goodmanagement.controls.events;

import com.selnenia.goodmanagement.classes.models.OrganizationViewModel;
import com.selnenia.goodmanagement.controls.organizationstructure.holdingschema.HoldingSchemaItem;

import javafx.event.Event;
import javafx.event.EventType;

public class HoldingSchemaOrganizationEditedEvent extends Event {
    /**
     * Typed as HoldingSchemaItem rather than the network control used by the network events, so a
     * handler reaches the item without casting.
     */
    private final HoldingSchemaItem sender;
    private final OrganizationViewModel organization;

    public static final EventType<HoldingSchemaOrganizationEditedEvent> HOLDING_SCHEMA_ORGANIZATION_EDITED_EVENT_TYPE =
            new EventType<HoldingSchemaOrganizationEditedEvent>(ANY, "HOLDING_SCHEMA_ORGANIZATION_EDITED");

    public HoldingSchemaOrganizationEditedEvent(HoldingSchemaItem sender, OrganizationViewModel organization) {
        super(HOLDING_SCHEMA_ORGANIZATION_EDITED_EVENT_TYPE);

        this.sender = sender;
        this.organization = organization;
    }

    public HoldingSchemaItem getSender() {
        return this.sender;
    }

    public OrganizationViewModel getOrganization() {
        return this.organization;
    }
}
