/*
 * An immutable JavaFX event that asks handlers to repeat an objective, carrying the goal text, the
 * deadline and one of two kinds of dashboard. Each constructor fills one dashboard field and nulls
 * the other, so at most one of getDashboard and getNewDashboard is non-null. Handlers tell the
 * variants apart by checking which of the two is non-null.
 */
package com.selnenia.goodmanagement.controls.events;

import com.selnenia.goodmanagement.controls.Dashboard;
import com.selnenia.goodmanagement.controls.dashboard.GMDashboard;

import java.time.LocalDate;

import javafx.event.Event;
import javafx.event.EventType;

public class PlanningWidgetRepeatObjectiveEvent extends Event {
    private final String goal;
    private final LocalDate deadline;
    private final Dashboard dashboard;
    private final GMDashboard newDashboard;

    /**
     * Registered under Event.ANY; JavaFX refuses a second type with the same name under one
     * parent, so this name string must stay unique.
     */
    public static final EventType<PlanningWidgetRepeatObjectiveEvent> PLANNING_WIDGET_REPEAT_OBJECTIVE_EVENT_TYPE =
            new EventType<>(Event.ANY, "PLANNING_WIDGET_REPEAT_OBJECTIVE");

    public PlanningWidgetRepeatObjectiveEvent(String goal, LocalDate deadline, Dashboard dashboard) {
        super(PLANNING_WIDGET_REPEAT_OBJECTIVE_EVENT_TYPE);
        this.goal = goal;
        this.deadline = deadline;
        this.dashboard = dashboard;
        newDashboard = null;
    }

    public PlanningWidgetRepeatObjectiveEvent(String goal, LocalDate deadline, GMDashboard newDashboard) {
        super(PLANNING_WIDGET_REPEAT_OBJECTIVE_EVENT_TYPE);
        this.goal = goal;
        this.deadline = deadline;
        this.dashboard = null;
        this.newDashboard = newDashboard;
    }

    public String getGoal() {
        return goal;
    }

    public LocalDate getDeadline() {
        return deadline;
    }

    /**
     * Null when the event was built with a GMDashboard; getNewDashboard holds the reference then.
     */
    public Dashboard getDashboard() {
        return dashboard;
    }

    public GMDashboard getNewDashboard() {
        return newDashboard;
    }
}
