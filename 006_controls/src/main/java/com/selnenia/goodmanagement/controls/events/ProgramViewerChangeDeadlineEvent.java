/*
 * Reports a requested deadline change from a ProgramViewer. The event holds the sending viewer,
 * the affected objective and the new date, so a handler for the static type has all three,
 * including the viewer that raised it, in one object.
 */
package com.selnenia.goodmanagement.controls.events;

import com.selnenia.goodmanagement.classes.models.planning.ObjectiveViewModel;
import com.selnenia.goodmanagement.controls.planning.ProgramViewer;

import java.time.LocalDate;

import javafx.event.Event;
import javafx.event.EventType;

public class ProgramViewerChangeDeadlineEvent extends Event {
    /**
     * Held apart from the JavaFX event source, which dispatch replaces as the event passes through
     * nodes. This field stays the viewer given to the constructor.
     */
    private final ProgramViewer sender;
    private final ObjectiveViewModel objective;
    private final LocalDate deadline;

    public static final EventType<ProgramViewerChangeDeadlineEvent> PROGRAM_VIEWER_CHANGE_DEADLINE_EVENT_TYPE =
            new EventType<>(Event.ANY, "PROGRAM_VIEWER_CHANGE_DEADLINE");

    public ProgramViewerChangeDeadlineEvent(ProgramViewer sender, ObjectiveViewModel objective,
                                            LocalDate deadline) {
        super(PROGRAM_VIEWER_CHANGE_DEADLINE_EVENT_TYPE);
        this.sender = sender;
        this.objective = objective;
        this.deadline = deadline;
    }

    public ProgramViewer getSender() {
        return sender;
    }

    public ObjectiveViewModel getObjective() {
        return objective;
    }

    public LocalDate getDeadline() {
        return deadline;
    }
}
