/*
 * Asks handlers to show archived organizations; the event carries no data.
 */
package com.selnenia.goodmanagement.controls.events;

import javafx.event.Event;
import javafx.event.EventType;

public class HoldingSchemaShowArchivedOrganizationsEvent extends Event {

    /**
     * The label reads SHOW_ARCHIVED_TERMINALS, but handlers match on this constant object, so the
     * label does not affect matching.
     */
    public static final EventType<HoldingSchemaShowArchivedOrganizationsEvent> HOLDING_SCHEMA_SHOW_ARCHIVED_ORGANIZATIONS_EVENT_TYPE =
            new EventType<HoldingSchemaShowArchivedOrganizationsEvent>(ANY, "HOLDING_SCHEMA_SHOW_ARCHIVED_TERMINALS");

    public HoldingSchemaShowArchivedOrganizationsEvent() {
        super(HOLDING_SCHEMA_SHOW_ARCHIVED_ORGANIZATIONS_EVENT_TYPE);
    }
}
