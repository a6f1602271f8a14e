/*
 * The event carries the ProgramViewer that raised it, the program objective, and a caller-set flag
 * that handlers read through isRequirePublishing. All three are fixed at construction and returned
 * unchanged by the getters.
 */
package com.selnenia.goodmanagement.controls.events;

import com.selnenia.goodmanagement.classes.models.planning.ObjectiveViewModel;
import com.selnenia.goodmanagement.controls.planning.ProgramViewer;

import javafx.event.Event;
import javafx.event.EventType;

public class ProgramViewerSaveProgramEvent extends Event {
    private final ProgramViewer sender;
    private final ObjectiveViewModel program;
    /**
     * Only stored and returned here, and never changed after construction; a different choice
     * needs a new event.
     */
    private final boolean requirePublishing;

    public static final EventType<ProgramViewerSaveProgramEvent> PROGRAM_VIEWER_SAVE_PROGRAM_EVENT_TYPE =
            new EventType<>(Event.ANY, "PROGRAM_VIEWER_SAVE_PROGRAM");

    public ProgramViewerSaveProgramEvent(ProgramViewer sender, ObjectiveViewModel program,
                                         boolean requirePublishing) {
        super(PROGRAM_VIEWER_SAVE_PROGRAM_EVENT_TYPE);
        this.sender = sender;
        this.program = program;
        this.requirePublishing = requirePublishing;
    }

    public ProgramViewer getSender() {
        return sender;
    }

    public ObjectiveViewModel getProgram() {
        return program;
    }

    public boolean isRequirePublishing() {
        return requirePublishing;
    }
}
