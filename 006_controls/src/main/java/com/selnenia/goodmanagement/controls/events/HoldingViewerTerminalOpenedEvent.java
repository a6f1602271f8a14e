/*
 * Asks handlers to open a terminal from the holding viewer, carrying the TerminalViewModel to
 * open.
 */
package com.selnenia.goodmanagement.controls.events;

import com.selnenia.goodmanagement.classes.models.TerminalViewModel;

import javafx.event.Event;
import javafx.event.EventType;

public class HoldingViewerTerminalOpenedEvent extends Event {

    public static final EventType<HoldingViewerTerminalOpenedEvent> HOLDING_VIEWER_TERMINAL_OPENED_EVENT_TYPE =
            new EventType<HoldingViewerTerminalOpenedEvent>(ANY, "HOLDING_VIEWER_TERMINAL_OPENED");

    private TerminalViewModel terminalToOpen;

    /**
     * The terminal is stored as given and has no setter, so it keeps this value for the event's
     * life.
     */
    public HoldingViewerTerminalOpenedEvent(TerminalViewModel terminalToOpen) {
        super(HOLDING_VIEWER_TERMINAL_OPENED_EVENT_TYPE);

        this.terminalToOpen = terminalToOpen;
    }

    public TerminalViewModel getTerminalToOpen() {
        return terminalToOpen;
    }
}
