/*
 * Asks handlers to show the report for an objective, and carries the ObjectiveViewModel fixed in
 * the constructor.
 */
package com.selnenia.goodmanagement.controls.events;

import com.selnenia.goodmanagement.classes.models.planning.ObjectiveViewModel;

import javafx.event.Event;
import javafx.event.EventType;

public class PlanningBoardShowReportEvent extends Event {

    private final ObjectiveViewModel objective;

    /**
     * This type has the same shape as PlanningWidgetCreateReportEvent but is a separate child of
     * Event.ANY, so handlers of one never see the other.
     */
    public static final EventType<PlanningBoardShowReportEvent> PLANNING_BOARD_SHOW_REPORT_EVENT_TYPE =
            new EventType<>(Event.ANY, "PLANNING_BOARD_SHOW_REPORT");

    public PlanningBoardShowReportEvent(ObjectiveViewModel objective) {
        super(PLANNING_BOARD_SHOW_REPORT_EVENT_TYPE);
        this.objective = objective;
    }

    public ObjectiveViewModel getObjective() {
        return objective;
    }
}
