/*
 * Tags an ObjectiveViewModel with a report-view event type, so a JavaFX handler registered for
 * that type receives the objective through getObjective. The event holds nothing else.
 */
package com.selnenia.goodmanagement.controls.events;

import com.selnenia.goodmanagement.classes.models.planning.ObjectiveViewModel;

import javafx.event.Event;
import javafx.event.EventType;

public class PlanningWidgetViewReportEvent extends Event {
    private final ObjectiveViewModel objective;

    public static final EventType<PlanningWidgetViewReportEvent> PLANNING_WIDGET_VIEW_REPORT_EVENT_TYPE =
            new EventType<>(Event.ANY, "PLANNING_WIDGET_VIEW_REPORT");

    /**
     * Stores the objective without checks; null passes through.
     */
    public PlanningWidgetViewReportEvent(ObjectiveViewModel objective) {
        super(PLANNING_WIDGET_VIEW_REPORT_EVENT_TYPE);
        this.objective = objective;
    }

    public ObjectiveViewModel getObjective() {
        return objective;
    }
}
