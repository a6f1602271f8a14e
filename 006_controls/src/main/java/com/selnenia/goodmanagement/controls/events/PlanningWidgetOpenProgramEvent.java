/*
 * Pairs one ObjectiveViewModel with its own event type, so a handler registered for that type can
 * tell this request apart from the other events here that carry the same kind of objective
 * payload.
 */
package com.selnenia.goodmanagement.controls.events;

import com.selnenia.goodmanagement.classes.models.planning.ObjectiveViewModel;

import javafx.event.Event;
import javafx.event.EventType;

public class PlanningWidgetOpenProgramEvent extends Event {
    private final ObjectiveViewModel objective;

    public static final EventType<PlanningWidgetOpenProgramEvent> PLANNING_WIDGET_OPEN_PROGRAM_EVENT_TYPE =
            new EventType<>(Event.ANY, "PLANNING_WIDGET_OPEN_PROGRAM");

    /**
     * Keeps the reference as passed; a null objective reaches handlers unchanged.
     */
    public PlanningWidgetOpenProgramEvent(ObjectiveViewModel objective) {
        super(PLANNING_WIDGET_OPEN_PROGRAM_EVENT_TYPE);
        this.objective = objective;
    }

    public ObjectiveViewModel getObjective() {
        return objective;
    }
}
