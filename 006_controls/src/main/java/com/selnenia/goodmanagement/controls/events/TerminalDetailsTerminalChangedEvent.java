/*
 * A JavaFX event from a terminal details control that carries the ApplicationTerminal it now
 * refers to. Handlers match it by its static type.
 */
package com.selnenia.goodmanagement.controls.events;

import com.selnenia.goodmanagement.classes.application.ApplicationTerminal;

import javafx.event.Event;
import javafx.event.EventType;

public class TerminalDetailsTerminalChangedEvent extends Event {

    //#region Static fields
    public static final EventType<TerminalDetailsTerminalChangedEvent>
            TERMINAL_DETAILS_TERMINAL_CHANGED_EVENT_TYPE = new EventType(ANY, "TERMINAL_DETAILS_TERMINAL_CHANGED");
    //#endregion

    //#region Fields
    private final ApplicationTerminal value;
    //#endregion

    //#region Properties
    public ApplicationTerminal getValue() {
        return value;
    }
    //#endregion

    //#region Constructors
    public TerminalDetailsTerminalChangedEvent(ApplicationTerminal value) {
        super(TERMINAL_DETAILS_TERMINAL_CHANGED_EVENT_TYPE);
        // The terminal is kept in a final field and read back through getValue. The same reference
        // reaches every handler that the event passes through.
        this.value = value;
    }
    //#endregion
}
