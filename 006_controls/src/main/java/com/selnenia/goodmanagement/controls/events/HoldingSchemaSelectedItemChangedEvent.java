/*
 * Signals that the selection in the holding schema changed, carrying the OrganizationViewModel
 * given at construction.
 */
package com.selnenia.goodmanagement.controls.events;

import com.selnenia.goodmanagement.classes.models.OrganizationViewModel;

import javafx.event.Event;
import javafx.event.EventType;

public class HoldingSchemaSelectedItemChangedEvent extends Event {
    private final OrganizationViewModel organization;

    public static final EventType<HoldingSchemaSelectedItemChangedEvent> HOLDING_SCHEMA_SELECTED_ITEM_CHANGED_EVENT_TYPE =
            new EventType<HoldingSchemaSelectedItemChangedEvent>(ANY, "HOLDING_SCHEMA_SELECTED_ITEM_CHANGED");

    /**
     * The parameter named terminal is stored as the organization field and returned by
     * getOrganization(); a null value passes straight through.
     */
    public HoldingSchemaSelectedItemChangedEvent(OrganizationViewModel terminal) {
        super(HOLDING_SCHEMA_SELECTED_ITEM_CHANGED_EVENT_TYPE);

        this.organization = terminal;
    }

    public OrganizationViewModel getOrganization() {
        return this.organization;
    }
}
