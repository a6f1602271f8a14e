/*
 * JavaFX event carrying one ObjectiveViewModel in a final field, set by the constructor and
 * returned by getObjective.
 */
package com.selnenia.goodmanagement.controls.events;

import com.selnenia.goodmanagement.classes.models.planning.ObjectiveViewModel;

import javafx.event.Event;
import javafx.event.EventType;

public class BattlePlanObjectiveChangedEvent extends Event {
    //#region Fields
    private final ObjectiveViewModel objective;


    /**
     * Its parent is Event.ANY, so a handler for this type sees only this event, while an Event.ANY
     * handler sees every event in this package.
     */
    public static final EventType<BattlePlanObjectiveChangedEvent> BATTLE_PLAN_OBJECTIVE_CHANGED_EVENT_TYPE = new EventType<>(ANY, "BATTLE_PLAN_OBJECTIVE_CHANGED");
    //#endregion

    //#region Constructors
    public BattlePlanObjectiveChangedEvent(ObjectiveViewModel objective) {
        super(BATTLE_PLAN_OBJECTIVE_CHANGED_EVENT_TYPE);
        this.objective = objective;
    }
    //#endregion

    //#region Properties
    public ObjectiveViewModel getObjective() {
        return objective;
    }
    //#endregion
}
