/*
 * JavaFX event carrying only a TerminalViewModel. The global unarchive event in this package also
 * carries a dialog and a parent.
 */
package com.selnenia.goodmanagement.controls.events;

import com.selnenia.goodmanagement.classes.models.TerminalViewModel;

import javafx.event.Event;
import javafx.event.EventType;

public class ArchivedTerminalDialogUnarchiveEvent extends Event {
    //#region Fields
    private final TerminalViewModel terminal;


    /**
     * Parented on Event.ANY and named separately from the global unarchive type, so handlers of
     * one do not receive the other.
     */
    public static final EventType<ArchivedTerminalDialogUnarchiveEvent> ARCHIVED_TERMINAL_DIALOG_UNARCHIVE_EVENT_TYPE = new EventType<>(ANY, "ARCHIVED_TERMINAL_DIALOG_UNARCHIVE");
    //#endregion

    //#region Constructors
    public ArchivedTerminalDialogUnarchiveEvent(TerminalViewModel terminal) {
        super(ARCHIVED_TERMINAL_DIALOG_UNARCHIVE_EVENT_TYPE);
        this.terminal = terminal;
    }
    //#endregion

    //#region Properties
    public TerminalViewModel getTerminal() {
        return terminal;
    }
    //#endregion
}
