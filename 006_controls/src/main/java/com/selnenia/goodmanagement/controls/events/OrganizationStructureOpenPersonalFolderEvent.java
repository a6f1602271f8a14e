/*
 * Asks handlers to open the personal folder of a terminal, carrying that TerminalViewModel, which
 * is set once in the constructor.
 */
package com.selnenia.goodmanagement.controls.events;

import com.selnenia.goodmanagement.classes.models.TerminalViewModel;

import javafx.event.Event;
import javafx.event.EventType;

public class OrganizationStructureOpenPersonalFolderEvent extends Event {

    private final TerminalViewModel terminalToOpen;

    /**
     * This type shares no supertype with the other terminal events except Event.ANY, so a handler
     * registered for any of them never receives this one.
     */
    public static final EventType<OrganizationStructureOpenPersonalFolderEvent>
            ORGANIZATION_STRUCTURE_OPEN_PERSONAL_FOLDER_EVENT_TYPE = new EventType<>(Event.ANY,
            "ORGANIZATION_STRUCTURE_OPEN_PERSONAL_FOLDER");

    public OrganizationStructureOpenPersonalFolderEvent(TerminalViewModel terminalToOpen) {
        super(ORGANIZATION_STRUCTURE_OPEN_PERSONAL_FOLDER_EVENT_TYPE);
        this.terminalToOpen = terminalToOpen;
    }

    public TerminalViewModel getTerminalToOpen() {
        return terminalToOpen;
    }
}
