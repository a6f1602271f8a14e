/*
 * Carries a new ordering for the holding schema as a List<Integer> inside a JavaFX event.
 */
package com.selnenia.goodmanagement.controls.events;

import java.util.List;

import javafx.event.Event;
import javafx.event.EventType;

public class HoldingSchemaOrderChangedEvent extends Event {
    private final List<Integer> order;

    public static final EventType<HoldingSchemaOrderChangedEvent> HOLDING_SCHEMA_ORDER_CHANGED_EVENT_TYPE =
            new EventType<HoldingSchemaOrderChangedEvent>(ANY, "HOLDING_SCHEMA_ORDER_CHANGED");

    public HoldingSchemaOrderChangedEvent(List<Integer> order) {
        super(HOLDING_SCHEMA_ORDER_CHANGED_EVENT_TYPE);

        // The list is kept by reference, so later changes the caller makes to it also show through
        // getOrder().
        this.order = order;
    }

    public List<Integer> getOrder() {
        return this.order;
    }
}
