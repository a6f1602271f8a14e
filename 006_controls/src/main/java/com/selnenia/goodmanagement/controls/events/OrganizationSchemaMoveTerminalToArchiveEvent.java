/*
 * Asks a handler to archive a terminal, with a flag saying whether the terminal's descendants go
 * too. Both values are set once in the constructor and exposed read-only.
 */
package com.selnenia.goodmanagement.controls.events;

import com.selnenia.goodmanagement.classes.models.TerminalViewModel;

import javafx.event.Event;
import javafx.event.EventType;

public class OrganizationSchemaMoveTerminalToArchiveEvent extends Event {
    private final TerminalViewModel terminal;
    /**
     * This flag is passed through unchanged. The event itself neither walks nor checks the tree,
     * so acting on descendants is left to whoever handles it.
     */
    private final boolean includeDescendants;

    public static final EventType<OrganizationSchemaMoveTerminalToArchiveEvent>
            ORGANIZATION_SCHEMA_MOVE_TERMINAL_TO_ARCHIVE_EVENT_TYPE = new EventType<>(Event.ANY,
            "ORGANIZATION_SCHEMA_MOVE_TERMINAL_TO_ARCHIVE");

    public OrganizationSchemaMoveTerminalToArchiveEvent(TerminalViewModel terminal, boolean includeDescendants) {
        super(ORGANIZATION_SCHEMA_MOVE_TERMINAL_TO_ARCHIVE_EVENT_TYPE);
        this.terminal = terminal;
        this.includeDescendants = includeDescendants;
    }

    public TerminalViewModel getTerminal() {
        return terminal;
    }

    public boolean isIncludeDescendants() {
        return includeDescendants;
    }
}
