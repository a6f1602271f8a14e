/*
 * JavaFX event carrying a created ObjectiveViewModel and a boolean flag. Both are set in the
 * constructor and only read back through getters.
 */
package com.selnenia.goodmanagement.controls.events;

import com.selnenia.goodmanagement.classes.models.planning.ObjectiveViewModel;

import javafx.event.Event;
import javafx.event.EventType;

public class BattlePlanTaskCreatedEvent extends Event {
    //#region Fields
    private ObjectiveViewModel createdTask;
    /**
     * Holds the boolean passed to the constructor; isDay() returns it as given, so true in gives
     * true out.
     */
    private boolean isDay;


    /**
     * Parented on Event.ANY, so handlers may register for this type alone or receive it through
     * Event.ANY.
     */
    public static final EventType<BattlePlanTaskCreatedEvent> BATTLE_PLAN_TASK_CREATED_EVENT_TYPE = new EventType<>(ANY, "BATTLE_PLAN_TASK_CREATED");
    //#endregion

    //#region Constructors
    public BattlePlanTaskCreatedEvent(ObjectiveViewModel createdTask, boolean isDay) {
        super(BATTLE_PLAN_TASK_CREATED_EVENT_TYPE);
        this.createdTask = createdTask;
        this.isDay = isDay;
    }
    //#endregion

    //#region Properties
    public ObjectiveViewModel getCreatedTask() {
        return createdTask;
    }

    public boolean isDay() {
        return isDay;
    }
    //#endregion
}
