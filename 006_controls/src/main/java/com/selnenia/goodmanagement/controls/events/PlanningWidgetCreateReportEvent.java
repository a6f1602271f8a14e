/*
 * Asks handlers to create a report for an objective, and carries the ObjectiveViewModel given to
 * the constructor.
 */
package com.selnenia.goodmanagement.controls.events;

import com.selnenia.goodmanagement.classes.models.planning.ObjectiveViewModel;

import javafx.event.Event;
import javafx.event.EventType;

public class PlanningWidgetCreateReportEvent extends Event {

    private final ObjectiveViewModel objective;

    public static final EventType<PlanningWidgetCreateReportEvent> PLANNING_WIDGET_CREATE_REPORT_EVENT_TYPE =
            new EventType<>(Event.ANY, "PLANNING_WIDGET_CREATE_REPORT");

    /**
     * The event only names the objective. Producing the report, and any check of the objective's
     * state, are left to the handler.
     */
    public PlanningWidgetCreateReportEvent(ObjectiveViewModel objective) {
        super(PLANNING_WIDGET_CREATE_REPORT_EVENT_TYPE);
        this.objective = objective;
    }

    public ObjectiveViewModel getObjective() {
        return objective;
    }
}
