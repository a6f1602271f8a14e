/*
 * Carries a goal string, a deadline and a GMDashboard reference in one JavaFX event. Unlike the
 * objective-based planning events, it holds no ObjectiveViewModel, only the goal and deadline plus
 * the dashboard for the handler to use.
 */
package com.selnenia.goodmanagement.controls.events;

import com.selnenia.goodmanagement.controls.dashboard.GMDashboard;

import java.time.LocalDate;

import javafx.event.Event;
import javafx.event.EventType;

public class PlanningWidgetRepeatObjectiveEvent extends Event {

    private final String goal;
    private final LocalDate deadline;
    private final GMDashboard dashboard;

    public static final EventType<PlanningWidgetRepeatObjectiveEvent>
            PLANNING_WIDGET_REPEAT_OBJECTIVE_EVENT_TYPE =
            new EventType<>(
                    Event.ANY,
                    "PLANNING_WIDGET_REPEAT_OBJECTIVE"
            );

    /**
     * All three arguments are stored as passed, with no validation, so a null goal, deadline or
     * dashboard reaches handlers as is.
     */
    public PlanningWidgetRepeatObjectiveEvent(
            String goal,
            LocalDate deadline,
            GMDashboard dashboard) {
        super(PLANNING_WIDGET_REPEAT_OBJECTIVE_EVENT_TYPE);

        this.goal = goal;
        this.deadline = deadline;
        this.dashboard = dashboard;
    }

    public String getGoal() {
        return goal;
    }

    public LocalDate getDeadline() {
        return deadline;
    }

    public GMDashboard getDashboard() {
        return dashboard;
    }
}
