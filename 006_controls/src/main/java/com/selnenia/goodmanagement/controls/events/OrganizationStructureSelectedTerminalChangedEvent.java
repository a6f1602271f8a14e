/*
 * Announces that the selected terminal in the organization structure changed, carrying only the
 * new selection. The previous selection is not included, so handlers that need it must track it
 * themselves.
 */
package com.selnenia.goodmanagement.controls.events;

import com.selnenia.goodmanagement.classes.models.TerminalViewModel;

import javafx.event.Event;
import javafx.event.EventType;

public class OrganizationStructureSelectedTerminalChangedEvent extends Event {
    private TerminalViewModel newTerminal;

    public static final EventType<OrganizationStructureSelectedTerminalChangedEvent>
            ORGANIZATION_STRUCTURE_SELECTED_TERMINAL_CHANGED_EVENT_TYPE = new EventType<>(Event.ANY,
            "ORGANIZATION_STRUCTURE_SELECTED_TERMINAL_CHANGED");

    /**
     * Nothing rejects null, and getNewTerminal then returns null.
     */
    public OrganizationStructureSelectedTerminalChangedEvent(TerminalViewModel newTerminal) {
        super(ORGANIZATION_STRUCTURE_SELECTED_TERMINAL_CHANGED_EVENT_TYPE);
        this.newTerminal = newTerminal;
    }

    public TerminalViewModel getNewTerminal() {
        return newTerminal;
    }
}
