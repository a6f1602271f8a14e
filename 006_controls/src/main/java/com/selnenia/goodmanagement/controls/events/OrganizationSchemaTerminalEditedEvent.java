/*
 * Reports an edited terminal together with the OrganizationSchemaItem that raised the event.
 * Handlers can therefore react to both the changed data and the originating item.
 */
package com.selnenia.goodmanagement.controls.events;

import com.selnenia.goodmanagement.classes.models.TerminalViewModel;
import com.selnenia.goodmanagement.controls.organizationstructure.organizationschema.OrganizationSchemaItem;

import javafx.event.Event;
import javafx.event.EventType;

public class OrganizationSchemaTerminalEditedEvent extends Event {

    /**
     * Dispatch overwrites Event's source with the node whose handler is running. This field is
     * therefore the only way for a handler to reach the item that created the event.
     */
    private final OrganizationSchemaItem sender;
    private final TerminalViewModel terminal;

    public static final EventType<OrganizationSchemaTerminalEditedEvent> ORGANIZATION_SCHEMA_TERMINAL_EDITED_EVENT_TYPE =
            new EventType<>(Event.ANY, "ORGANIZATION_SCHEMA_TERMINAL_EDITED");

    public OrganizationSchemaTerminalEditedEvent(OrganizationSchemaItem sender, TerminalViewModel terminal) {
        super(ORGANIZATION_SCHEMA_TERMINAL_EDITED_EVENT_TYPE);
        this.sender = sender;
        this.terminal = terminal;
    }

    public OrganizationSchemaItem getSender() {
        return sender;
    }

    public TerminalViewModel getTerminal() {
        return terminal;
    }
}
