/*
 * Requests that a terminal be opened for editing, and carries the TerminalViewModel to edit.
 */
package com.selnenia.goodmanagement.controls.events;

import com.selnenia.goodmanagement.classes.models.TerminalViewModel;

import javafx.event.Event;
import javafx.event.EventType;

public class OrganizationStructureEditTerminalEvent extends Event {

    private TerminalViewModel terminalToEdit;

    public static final EventType<OrganizationStructureEditTerminalEvent>
            ORGANIZATION_STRUCTURE_EDIT_TERMINAL_EVENT_TYPE = new EventType<>(Event.ANY,
            "ORGANIZATION_STRUCTURE_EDIT_TERMINAL");

    /**
     * The reference is stored as given, so edits a handler makes through it change the shared
     * model object, not a private copy.
     */
    public OrganizationStructureEditTerminalEvent(TerminalViewModel terminalToEdit) {
        super(ORGANIZATION_STRUCTURE_EDIT_TERMINAL_EVENT_TYPE);
        this.terminalToEdit = terminalToEdit;
    }

    public TerminalViewModel getTerminalToEdit() {
        return terminalToEdit;
    }
}
