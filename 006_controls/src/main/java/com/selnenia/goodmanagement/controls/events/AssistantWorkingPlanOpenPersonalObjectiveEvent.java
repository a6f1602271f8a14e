/*
 * Same payload as the open-objective event, one objective view model, so only this event type
 * tells the two apart.
 */
package com.selnenia.goodmanagement.controls.events;

import com.selnenia.goodmanagement.classes.models.planning.ObjectiveViewModel;

import javafx.event.Event;
import javafx.event.EventType;

public class AssistantWorkingPlanOpenPersonalObjectiveEvent extends Event {

    private final ObjectiveViewModel objective;

    public ObjectiveViewModel getObjective() {
        return objective;
    }

    public AssistantWorkingPlanOpenPersonalObjectiveEvent(ObjectiveViewModel objective) {
        super(ASSISTANT_WORKING_PLAN_OPEN_PERSONAL_OBJECTIVE_EVENT_TYPE);
        this.objective = objective;
    }

    /**
     * Handlers must subscribe to this constant, not the other open-objective type, to receive this
     * event.
     */
    public static final EventType<AssistantWorkingPlanOpenPersonalObjectiveEvent> ASSISTANT_WORKING_PLAN_OPEN_PERSONAL_OBJECTIVE_EVENT_TYPE = new EventType<>(Event.ANY, "ASSISTANT_WORKING_PLAN_OPEN_PERSONAL_OBJECTIVE");
}
