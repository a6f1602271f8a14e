/*
 * Carries one ObjectiveViewModel through JavaFX dispatch: the constructor tags the event with its
 * static type and keeps the objective, and handlers for that type read it with getObjective.
 */
package com.selnenia.goodmanagement.controls.events;

import com.selnenia.goodmanagement.classes.models.planning.ObjectiveViewModel;

import javafx.event.Event;
import javafx.event.EventType;

public class PlanningWidgetFinishObjectiveEvent extends Event {
    private final ObjectiveViewModel objective;

    /**
     * Its parent is Event.ANY, so handlers on Event.ANY also see this event.
     */
    public static final EventType<PlanningWidgetFinishObjectiveEvent> PLANNING_WIDGET_FINISH_OBJECTIVE_EVENT_TYPE =
            new EventType<>(Event.ANY, "PLANNING_WIDGET_FINISH_OBJECTIVE");

    public PlanningWidgetFinishObjectiveEvent(ObjectiveViewModel objective) {
        super(PLANNING_WIDGET_FINISH_OBJECTIVE_EVENT_TYPE);
        this.objective = objective;
    }

    public ObjectiveViewModel getObjective() {
        return objective;
    }
}
