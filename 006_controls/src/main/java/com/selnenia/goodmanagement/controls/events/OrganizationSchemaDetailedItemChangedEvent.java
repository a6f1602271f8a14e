/*
 * Signals that the detailed item in an organization schema changed, carrying the TerminalViewModel
 * given at construction.
 */
package com.selnenia.goodmanagement.controls.events;

import com.selnenia.goodmanagement.classes.models.TerminalViewModel;

import javafx.event.Event;
import javafx.event.EventType;

public class OrganizationSchemaDetailedItemChangedEvent extends Event {
    private final TerminalViewModel terminal;

    /**
     * Registered directly under Event.ANY, so only handlers for this exact type or ANY receive it;
     * the terminal is returned by reference, unchanged.
     */
    public static final EventType<OrganizationSchemaDetailedItemChangedEvent> ORGANIZATION_SCHEMA_DETAILED_ITEM_CHANGED_EVENT_TYPE =
            new EventType<OrganizationSchemaDetailedItemChangedEvent>(ANY, "ORGANIZATION_SCHEMA_DETAILED_ITEM_CHANGED");

    public OrganizationSchemaDetailedItemChangedEvent(TerminalViewModel terminal) {
        super(ORGANIZATION_SCHEMA_DETAILED_ITEM_CHANGED_EVENT_TYPE);

        this.terminal = terminal;
    }

    public TerminalViewModel getTerminal() {
        return this.terminal;
    }
}
