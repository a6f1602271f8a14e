/*
 * Reports a new ordering of the organization schema as a list of integers, kept by reference
 * exactly as the caller passed it.
 */
package com.selnenia.goodmanagement.controls.events;

import java.util.List;

import javafx.event.Event;
import javafx.event.EventType;

public class OrganizationSchemaOrderChangedEvent extends Event {
    private final List<Integer> order;

    public static final EventType<OrganizationSchemaOrderChangedEvent> ORGANIZATION_SCHEMA_ORDER_CHANGED_EVENT_TYPE =
            new EventType<>(Event.ANY, "ORGANIZATION_STRUCTURE_ORDER_CHANGED");

    public OrganizationSchemaOrderChangedEvent(List<Integer> order) {
        super(ORGANIZATION_SCHEMA_ORDER_CHANGED_EVENT_TYPE);
        this.order = order;
    }

    /**
     * Returns the constructor's own list, so a change one handler makes to it is visible to later
     * handlers and to the caller.
     */
    public List<Integer> getOrder() {
        return order;
    }
}
