/*
 * Requests a clone of the given terminal. The field is assigned only in the constructor and has no
 * setter, so it stays fixed for the event's life.
 */
package com.selnenia.goodmanagement.controls.events;

import com.selnenia.goodmanagement.classes.models.TerminalViewModel;

import javafx.event.Event;
import javafx.event.EventType;

public class OrganizationStructureCloneTerminalEvent extends Event {
    private TerminalViewModel terminalToClone;

    public static final EventType<OrganizationStructureCloneTerminalEvent>
            ORGANIZATION_STRUCTURE_CLONE_TERMINAL_EVENT_TYPE = new EventType<>(Event.ANY,
            "ORGANIZATION_STRUCTURE_CLONE_TERMINAL");

    /**
     * The terminal passed here is the one to copy, not the copy itself, and the event makes no
     * clone.
     */
    public OrganizationStructureCloneTerminalEvent(TerminalViewModel terminalToClone) {
        super(ORGANIZATION_STRUCTURE_CLONE_TERMINAL_EVENT_TYPE);
        this.terminalToClone = terminalToClone;
    }

    public TerminalViewModel getTerminalToClone() {
        return terminalToClone;
    }
}
