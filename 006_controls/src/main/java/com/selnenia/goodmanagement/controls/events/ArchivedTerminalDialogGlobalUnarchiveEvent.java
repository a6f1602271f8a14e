/*
 * JavaFX event that carries an ArchivedTerminalsDialog along with a terminal and a parent
 * TerminalViewModel to handlers of its type. All three references are stored by the constructor
 * and are only read back through getters.
 */
package com.selnenia.goodmanagement.controls.events;

import com.selnenia.goodmanagement.classes.models.TerminalViewModel;
import com.selnenia.goodmanagement.controls.dialogs.ArchivedTerminalsDialog;

import javafx.event.Event;
import javafx.event.EventType;

public class ArchivedTerminalDialogGlobalUnarchiveEvent extends Event {
    //#region Fields
    private ArchivedTerminalsDialog dialog;
    private TerminalViewModel terminal;
    /**
     * Has the same type as the terminal field, so a handler tells the two apart only by which
     * getter it calls.
     */
    private TerminalViewModel parent;


    /**
     * EventType matching is by object identity, so handlers must register with this exact constant
     * rather than with a type of the same name.
     */
    public static final EventType<ArchivedTerminalDialogGlobalUnarchiveEvent> ARCHIVED_TERMINAL_DIALOG_GLOBAL_UNARCHIVE_EVENT_TYPE = new EventType<>(ANY, "ARCHIVED_TERMINAL_DIALOG_GLOBAL_UNARCHIVE");
    //#endregion

    //#region Constructors
    public ArchivedTerminalDialogGlobalUnarchiveEvent(ArchivedTerminalsDialog dialog, TerminalViewModel terminal, TerminalViewModel parent) {
        super(ARCHIVED_TERMINAL_DIALOG_GLOBAL_UNARCHIVE_EVENT_TYPE);
        this.dialog = dialog;
        this.terminal = terminal;
        this.parent = parent;
    }
    //#endregion

    //#region Properties
    public ArchivedTerminalsDialog getDialog() {
        return dialog;
    }

    public TerminalViewModel getTerminal() {
        return terminal;
    }

    public TerminalViewModel getParent() {
        return parent;
    }
    //#endregion
}
