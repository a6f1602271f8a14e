/*
 * Reports a newly created terminal to handlers of ORGANIZATION_SCHEMA_TERMINAL_CREATED_EVENT_TYPE,
 * carrying the TerminalViewModel fixed at construction.
 */
package com.selnenia.goodmanagement.controls.events;

import com.selnenia.goodmanagement.classes.models.TerminalViewModel;

import javafx.event.Event;
import javafx.event.EventType;

public class OrganizationSchemaTerminalCreatedEvent extends Event {

    private final TerminalViewModel terminal;

    public static final EventType<OrganizationSchemaTerminalCreatedEvent>
            ORGANIZATION_SCHEMA_TERMINAL_CREATED_EVENT_TYPE = new EventType<>(Event.ANY,
            "ORGANIZATION_SCHEMA_TERMINAL_CREATED");

    public OrganizationSchemaTerminalCreatedEvent(TerminalViewModel terminal) {
        super(ORGANIZATION_SCHEMA_TERMINAL_CREATED_EVENT_TYPE);
        this.terminal = terminal;
    }

    /**
     * Returns the constructor argument unchanged, possibly null. Event copies made during dispatch
     * share this same reference.
     */
    public TerminalViewModel getTerminal() {
        return terminal;
    }
}
