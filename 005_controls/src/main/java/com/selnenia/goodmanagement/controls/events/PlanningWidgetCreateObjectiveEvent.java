/*
 * Carries a deadline date and goal text from a planning widget to its handlers as an immutable
 * JavaFX event. Its type is a direct child of Event.ANY, created once when the class loads and
 * shared by every instance.
 */
package com.selnenia.goodmanagement.controls.events;

import java.time.LocalDate;

import javafx.event.Event;
import javafx.event.EventType;

public class PlanningWidgetCreateObjectiveEvent extends Event {
    private final LocalDate deadline;
    private final String goal;

    public static final EventType<PlanningWidgetCreateObjectiveEvent> PLANNING_WIDGET_CREATE_OBJECTIVE_EVENT_TYPE =
            new EventType<>(Event.ANY, "PLANNING_WIDGET_CREATE_OBJECTIVE");

    public PlanningWidgetCreateObjectiveEvent(LocalDate deadline, String goal) {
        super(PLANNING_WIDGET_CREATE_OBJECTIVE_EVENT_TYPE);
        this.deadline = deadline;
        this.goal = goal;
    }

    public LocalDate getDeadline() {
        return deadline;
    }

    public String getGoal() {
        return goal;
    }
}
