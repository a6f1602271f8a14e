/*
 * Bundles an objective, a deadline and a goal string into one JavaFX event, so a handler
 * registered for the static type gets all three edit values from a single dispatch.
 */
package com.selnenia.goodmanagement.controls.events;

import com.selnenia.goodmanagement.classes.models.planning.ObjectiveViewModel;

import java.time.LocalDate;

import javafx.event.Event;
import javafx.event.EventType;

public class PlanningWidgetEditObjectiveEvent extends Event {
    private final ObjectiveViewModel objective;
    private final LocalDate deadline;
    private final String goal;

    public static final EventType<PlanningWidgetEditObjectiveEvent> PLANNING_WIDGET_EDIT_OBJECTIVE_EVENT_TYPE =
            new EventType<>(Event.ANY, "PLANNING_WIDGET_EDIT_OBJECTIVE");

    /**
     * Stores the three values as given, with no null or range check; the deadline is not compared
     * with any date here.
     */
    public PlanningWidgetEditObjectiveEvent(ObjectiveViewModel objective, LocalDate deadline, String goal) {
        super(PLANNING_WIDGET_EDIT_OBJECTIVE_EVENT_TYPE);
        this.objective = objective;
        this.deadline = deadline;
        this.goal = goal;
    }

    public ObjectiveViewModel getObjective() {
        return objective;
    }

    public LocalDate getDeadline() {
        return deadline;
    }

    public String getGoal() {
        return goal;
    }
}
