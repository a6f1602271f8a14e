/*
 * Asks handlers to send a message to a terminal identified by its int id rather than by a view
 * model.
 */
package com.selnenia.goodmanagement.controls.events;

import javafx.event.Event;
import javafx.event.EventType;

public class OrganizationStructureSendMessageEvent extends Event {

    private int terminalId;

    public static final EventType<OrganizationStructureSendMessageEvent>
            ORGANIZATION_STRUCTURE_SEND_MESSAGE_EVENT_TYPE = new EventType<>(Event.ANY,
            "ORGANIZATION_STRUCTURE_SEND_MESSAGE");

    /**
     * Any int is accepted, including zero or a negative value, and the event does not check that a
     * terminal with this id exists.
     */
    public OrganizationStructureSendMessageEvent(int terminalId) {
        super(ORGANIZATION_STRUCTURE_SEND_MESSAGE_EVENT_TYPE);
        this.terminalId = terminalId;
    }

    public int getTerminalId() {
        return terminalId;
    }
}
