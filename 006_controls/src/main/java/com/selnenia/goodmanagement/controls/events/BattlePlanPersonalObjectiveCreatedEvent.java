/*
 * JavaFX event carrying one ObjectiveViewModel in a final field. The constructor sets it, and
 * getObjective returns the same reference.
 */
package com.selnenia.goodmanagement.controls.events;

import com.selnenia.goodmanagement.classes.models.planning.ObjectiveViewModel;

import javafx.event.Event;
import javafx.event.EventType;

public class BattlePlanPersonalObjectiveCreatedEvent extends Event {
    //#region Fields
    private final ObjectiveViewModel objective;


    /**
     * Separate type object from the finished-objective event, so a handler registered for one
     * never receives the other.
     */
    public static final EventType<BattlePlanPersonalObjectiveCreatedEvent> BATTLE_PLAN_PERSONAL_OBJECTIVE_CREATED_EVENT_TYPE = new EventType<>(ANY, "BATTLE_PLAN_PERSONAL_OBJECTIVE_CREATED");
    //#endregion

    //#region Constructors
    public BattlePlanPersonalObjectiveCreatedEvent(ObjectiveViewModel objective) {
        super(BATTLE_PLAN_PERSONAL_OBJECTIVE_CREATED_EVENT_TYPE);
        this.objective = objective;
    }
    //#endregion

    //#region Properties
    public ObjectiveViewModel getObjective() {
        return objective;
    }
    //#endregion
}
