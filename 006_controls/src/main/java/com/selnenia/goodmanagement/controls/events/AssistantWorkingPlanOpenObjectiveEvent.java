/*
 * Carries one objective view model and no sender; handlers filtering on this type read the
 * objective through getObjective.
 */
package com.selnenia.goodmanagement.controls.events;

import com.selnenia.goodmanagement.classes.models.planning.ObjectiveViewModel;

import javafx.event.Event;
import javafx.event.EventType;

public class AssistantWorkingPlanOpenObjectiveEvent extends Event {

    private final ObjectiveViewModel objective;

    public ObjectiveViewModel getObjective() {
        return objective;
    }

    /**
     * With no sender field, a handler learns where the event came from only through the source
     * that dispatch sets.
     */
    public AssistantWorkingPlanOpenObjectiveEvent(ObjectiveViewModel objective) {
        super(ASSISTANT_WORKING_PLAN_OPEN_OBJECTIVE_EVENT_TYPE);
        this.objective = objective;
    }

    public static final EventType<AssistantWorkingPlanOpenObjectiveEvent> ASSISTANT_WORKING_PLAN_OPEN_OBJECTIVE_EVENT_TYPE = new EventType<>(Event.ANY, "ASSISTANT_WORKING_PLAN_OPEN_OBJECTIVE");
}
