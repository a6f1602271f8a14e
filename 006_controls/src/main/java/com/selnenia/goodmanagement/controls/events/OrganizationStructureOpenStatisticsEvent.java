/*
 * Asks handlers to open statistics for a terminal. The constructor stores the TerminalViewModel,
 * and getTerminalToOpen returns it unchanged.
 */
package com.selnenia.goodmanagement.controls.events;

import com.selnenia.goodmanagement.classes.models.TerminalViewModel;

import javafx.event.Event;
import javafx.event.EventType;

public class OrganizationStructureOpenStatisticsEvent extends Event {
    /**
     * Assigned only in the constructor; nothing else in the class writes to it.
     */
    private TerminalViewModel terminalToOpen;

    public static final EventType<OrganizationStructureOpenStatisticsEvent>
            ORGANIZATION_STRUCTURE_OPEN_STATISTICS_EVENT_TYPE = new EventType<>(Event.ANY,
            "ORGANIZATION_STRUCTURE_OPEN_STATISTICS");

    public OrganizationStructureOpenStatisticsEvent(TerminalViewModel terminalToOpen) {
        super(ORGANIZATION_STRUCTURE_OPEN_STATISTICS_EVENT_TYPE);
        this.terminalToOpen = terminalToOpen;
    }

    public TerminalViewModel getTerminalToOpen() {
        return this.terminalToOpen;
    }
}
