/*
 * Carries a ProgramViewer and the ObjectiveViewModel it holds as a program in one JavaFX event of
 * its own type. A handler for that type sees both the program and the viewer that raised the
 * request.
 */
package com.selnenia.goodmanagement.controls.events;

import com.selnenia.goodmanagement.classes.models.planning.ObjectiveViewModel;
import com.selnenia.goodmanagement.controls.planning.ProgramViewer;

import javafx.event.Event;
import javafx.event.EventType;

public class ProgramViewerDeleteProgramEvent extends Event {
    /**
     * The sender stays fixed here, whereas the event source set during dispatch can change from
     * node to node.
     */
    private final ProgramViewer sender;
    private final ObjectiveViewModel program;

    public static final EventType<ProgramViewerDeleteProgramEvent> PROGRAM_VIEWER_DELETE_PROGRAM_EVENT_TYPE =
            new EventType<>(Event.ANY, "PROGRAM_VIEWER_DELETE_PROGRAM");

    public ProgramViewerDeleteProgramEvent(ProgramViewer sender, ObjectiveViewModel program) {
        super(PROGRAM_VIEWER_DELETE_PROGRAM_EVENT_TYPE);
        this.sender = sender;
        this.program = program;
    }

    public ProgramViewer getSender() {
        return sender;
    }

    public ObjectiveViewModel getProgram() {
        return program;
    }
}
