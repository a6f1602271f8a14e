/*
 * A request to add a terminal that carries no data, so no position or parent travels with it.
 */
package com.selnenia.goodmanagement.controls.events;

import javafx.event.Event;
import javafx.event.EventType;

public class OrganizationStructureAddTerminalEvent extends Event {

    public static final EventType<OrganizationStructureAddTerminalEvent> ORGANIZATION_STRUCTURE_ADD_TERMINAL_EVENT_TYPE =
            new EventType<>(Event.ANY, "ORGANIZATION_STRUCTURE_ADD_TERMINAL");

    public OrganizationStructureAddTerminalEvent() {
        super(ORGANIZATION_STRUCTURE_ADD_TERMINAL_EVENT_TYPE);
    }
}
