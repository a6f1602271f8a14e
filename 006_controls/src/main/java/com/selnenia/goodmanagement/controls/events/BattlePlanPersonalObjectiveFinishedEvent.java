/*
 * JavaFX event carrying one ObjectiveViewModel in a final field. The constructor sets it, and
 * getObjective returns the same reference.
 */
package com.selnenia.goodmanagement.controls.events;

import com.selnenia.goodmanagement.classes.models.planning.ObjectiveViewModel;

import javafx.event.Event;
import javafx.event.EventType;

public class BattlePlanPersonalObjectiveFinishedEvent extends Event {
    //#region Fields
    private final ObjectiveViewModel objective;


    /**
     * Distinct from the created-objective type even though both carry an ObjectiveViewModel;
     * handlers must use this constant.
     */
    public static final EventType<BattlePlanPersonalObjectiveFinishedEvent> BATTLE_PLAN_PERSONAL_OBJECTIVE_FINISHED_EVENT_TYPE = new EventType<>(ANY, "BATTLE_PLAN_PERSONAL_OBJECTIVE_FINISHED");
    //#endregion

    //#region Constructors
    public BattlePlanPersonalObjectiveFinishedEvent(ObjectiveViewModel objective) {
        super(BATTLE_PLAN_PERSONAL_OBJECTIVE_FINISHED_EVENT_TYPE);
        this.objective = objective;
    }
    //#endregion

    //#region Properties
    public ObjectiveViewModel getObjective() {
        return objective;
    }
    //#endregion
}
