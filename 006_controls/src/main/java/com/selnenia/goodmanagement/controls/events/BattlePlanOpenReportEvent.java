/*
 * JavaFX event carrying one ObjectiveViewModel in a final field, set in the constructor and read
 * through getObjective.
 */
package com.selnenia.goodmanagement.controls.events;

import com.selnenia.goodmanagement.classes.models.planning.ObjectiveViewModel;

import javafx.event.Event;
import javafx.event.EventType;

public class BattlePlanOpenReportEvent extends Event {
    //#region Fields
    private final ObjectiveViewModel objective;


    /**
     * Same payload as the open-directive-report event; only this type object separates the two.
     */
    public static final EventType<BattlePlanOpenReportEvent> BATTLE_PLAN_OPEN_REPORT_EVENT_TYPE = new EventType<>(ANY, "BATTLE_PLAN_OPEN_REPORT");
    //#endregion

    //#region Constructors
    public BattlePlanOpenReportEvent(ObjectiveViewModel objective) {
        super(BATTLE_PLAN_OPEN_REPORT_EVENT_TYPE);
        this.objective = objective;
    }
    //#endregion

    //#region Properties
    public ObjectiveViewModel getObjective() {
        return objective;
    }
    //#endregion
}
