/*
 * Carries the data for creating an objective from a planning widget: the GMDashboard it came from,
 * a deadline date and a goal text. All three are stored as given, with no check for null, past
 * dates or empty text, and are exposed through getters.
 */
package com.selnenia.goodmanagement.controls.events;

import com.selnenia.goodmanagement.controls.dashboard.GMDashboard;

import java.time.LocalDate;

import javafx.event.Event;
import javafx.event.EventType;

public class PlanningWidgetCreateObjectiveEvent extends Event {

    private final GMDashboard dashboard;
    private final LocalDate deadline;
    private final String goal;

    public static final EventType<PlanningWidgetCreateObjectiveEvent>
            PLANNING_WIDGET_CREATE_OBJECTIVE_EVENT_TYPE =
            new EventType<>(
                    Event.ANY,
                    "PLANNING_WIDGET_CREATE_OBJECTIVE");

    /**
     * The argument order is dashboard, deadline, goal. Because deadline and goal have different
     * types, swapping them fails to compile, while null is accepted for any of the three.
     */
    public PlanningWidgetCreateObjectiveEvent(
            GMDashboard dashboard,
            LocalDate deadline,
            String goal) {
        super(PLANNING_WIDGET_CREATE_OBJECTIVE_EVENT_TYPE);

        this.dashboard = dashboard;
        this.deadline = deadline;
        this.goal = goal;
    }

    public GMDashboard getDashboard() {
        return dashboard;
    }

    public LocalDate getDeadline() {
        return deadline;
    }

    public String getGoal() {
        return goal;
    }
}
