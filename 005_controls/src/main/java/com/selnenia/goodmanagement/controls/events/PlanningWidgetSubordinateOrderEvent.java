/*
 * An immutable JavaFX event that describes an order for a subordinate: the objective, the
 * recipient terminal, a copy flag, a deadline, a topic and a dashboard reference. The two
 * constructors take the same arguments except the first, which is a Dashboard or a GMDashboard.
 * Each stores that argument in its own field and nulls the other, so at most one of
 * getParentDashboard and getNewDashboard returns non-null. The type is a direct child of
 * Event.ANY, so handlers registered for Event.ANY receive it too.
 */
package com.selnenia.goodmanagement.controls.events;

import com.selnenia.goodmanagement.classes.models.TerminalViewModel;
import com.selnenia.goodmanagement.classes.models.planning.ObjectiveViewModel;
import com.selnenia.goodmanagement.controls.Dashboard;
import com.selnenia.goodmanagement.controls.dashboard.GMDashboard;

import java.time.LocalDate;

import javafx.event.Event;
import javafx.event.EventType;

public class PlanningWidgetSubordinateOrderEvent extends Event {
    private final Dashboard parentDashboard;
    private final GMDashboard newDashboard;
    private final ObjectiveViewModel objective;
    private final TerminalViewModel recipient;
    /**
     * Passed through unchanged; only handlers reading isCopy give it an effect.
     */
    private final boolean copy;
    private final LocalDate deadline;
    private final String topic;

    public static final EventType<PlanningWidgetSubordinateOrderEvent> PLANNING_WIDGET_SUBORDINATE_ORDER_EVENT_TYPE =
            new EventType<>(Event.ANY, "PLANNING_WIDGET_SUBORDINATE_ORDER");

    public PlanningWidgetSubordinateOrderEvent(Dashboard parentDashboard, ObjectiveViewModel objective,
                                               TerminalViewModel recipient, boolean copy, LocalDate deadline,
                                               String topic) {
        super(PLANNING_WIDGET_SUBORDINATE_ORDER_EVENT_TYPE);
        this.parentDashboard = parentDashboard;
        this.newDashboard = null;
        this.objective = objective;
        this.recipient = recipient;
        this.copy = copy;
        this.deadline = deadline;
        this.topic = topic;
    }

    /**
     * Used when the order concerns a GMDashboard. It leaves parentDashboard null, while the
     * constructor above leaves newDashboard null.
     */
    public PlanningWidgetSubordinateOrderEvent(GMDashboard newDashboard, ObjectiveViewModel objective,
                                               TerminalViewModel recipient, boolean copy, LocalDate deadline,
                                               String topic) {
        super(PLANNING_WIDGET_SUBORDINATE_ORDER_EVENT_TYPE);
        this.parentDashboard = null;
        this.newDashboard = newDashboard;
        this.objective = objective;
        this.recipient = recipient;
        this.copy = copy;
        this.deadline = deadline;
        this.topic = topic;
    }

    public Dashboard getParentDashboard() {
        return parentDashboard;
    }

    public GMDashboard getNewDashboard() {
        return newDashboard;
    }

    public ObjectiveViewModel getObjective() {
        return objective;
    }

    public TerminalViewModel getRecipient() {
        return recipient;
    }

    public boolean isCopy() {
        return copy;
    }

    public LocalDate getDeadline() {
        return deadline;
    }

    public String getTopic() {
        return topic;
    }
}
