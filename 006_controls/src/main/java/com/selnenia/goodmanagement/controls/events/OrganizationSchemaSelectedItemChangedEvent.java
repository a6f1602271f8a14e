/*
 * Announces that the selected item in the organization schema changed, and carries the newly
 * selected terminal, which is set once in the constructor.
 */
package com.selnenia.goodmanagement.controls.events;

import com.selnenia.goodmanagement.classes.models.TerminalViewModel;

import javafx.event.Event;
import javafx.event.EventType;

public class OrganizationSchemaSelectedItemChangedEvent extends Event {
    private final TerminalViewModel terminal;

    /**
     * This type derives straight from Event.ANY, so handlers must register for this constant to
     * receive only this event.
     */
    public static final EventType<OrganizationSchemaSelectedItemChangedEvent>
            ORGANIZATION_SCHEMA_SELECTED_ITEM_CHANGED_EVENT_TYPE = new EventType<>(Event.ANY,
            "ORGANIZATION_SCHEMA_SELECTED_ITEM_CHANGED");

    public OrganizationSchemaSelectedItemChangedEvent(TerminalViewModel terminal) {
        super(ORGANIZATION_SCHEMA_SELECTED_ITEM_CHANGED_EVENT_TYPE);
        this.terminal = terminal;
    }

    public TerminalViewModel getTerminal() {
        return terminal;
    }
}
