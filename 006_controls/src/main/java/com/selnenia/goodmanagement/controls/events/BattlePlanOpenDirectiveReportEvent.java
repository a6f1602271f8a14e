/*
 * JavaFX event carrying one ObjectiveViewModel in a final field. The constructor sets it and
 * getObjective returns it unchanged.
 */
package com.selnenia.goodmanagement.controls.events;

import com.selnenia.goodmanagement.classes.models.planning.ObjectiveViewModel;

import javafx.event.Event;
import javafx.event.EventType;

public class BattlePlanOpenDirectiveReportEvent extends Event {
    //#region Fields
    private final ObjectiveViewModel objective;


    /**
     * Distinct from the plain open-report type even though the payload is the same, so handlers
     * choose by which constant they register.
     */
    public static final EventType<BattlePlanOpenDirectiveReportEvent> BATTLE_PLAN_OPEN_DIRECTIVE_REPORT_EVENT_TYPE = new EventType<>(ANY, "BATTLE_PLAN_OPEN_DIRECTIVE_REPORT");
    //#endregion

    //#region Constructors
    public BattlePlanOpenDirectiveReportEvent(ObjectiveViewModel objective) {
        super(BATTLE_PLAN_OPEN_DIRECTIVE_REPORT_EVENT_TYPE);
        this.objective = objective;
    }
    //#endregion

    //#region Properties
    public ObjectiveViewModel getObjective() {
        return objective;
    }
    //#endregion
}
