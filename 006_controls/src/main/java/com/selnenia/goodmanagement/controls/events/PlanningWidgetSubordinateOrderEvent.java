/*
 * Gathers everything a subordinate order needs into one JavaFX event: the dashboard and planning
 * widget involved, the objective, the recipient TerminalViewModel, a copy flag, a deadline and a
 * topic. The constructor stores all seven values under the static event type, and the getters hand
 * them back unchanged. A handler registered for that type therefore works from this single object.
 */
package com.selnenia.goodmanagement.controls.events;

import com.selnenia.goodmanagement.classes.models.TerminalViewModel;
import com.selnenia.goodmanagement.classes.models.planning.ObjectiveViewModel;
import com.selnenia.goodmanagement.controls.dashboard.GMDashboard;
import com.selnenia.goodmanagement.controls.dashboard.widgets.GMPlanningWidget;

import java.time.LocalDate;

import javafx.event.Event;
import javafx.event.EventType;

public class PlanningWidgetSubordinateOrderEvent extends Event {

    private final GMDashboard dashboard;
    private final GMPlanningWidget widget;
    private final ObjectiveViewModel objective;
    private final TerminalViewModel recipient;
    /**
     * Passed through as given; this class neither interprets the flag nor ties it to any other
     * field.
     */
    private final boolean copy;
    private final LocalDate deadline;
    private final String topic;

    public static final EventType<PlanningWidgetSubordinateOrderEvent>
            PLANNING_WIDGET_SUBORDINATE_ORDER_EVENT_TYPE =
            new EventType<>(
                    Event.ANY,
                    "PLANNING_WIDGET_SUBORDINATE_ORDER");

    /**
     * No argument is checked, so null references and any deadline, past or future, reach handlers
     * exactly as supplied.
     */
    public PlanningWidgetSubordinateOrderEvent(
            GMDashboard dashboard,
            GMPlanningWidget widget,
            ObjectiveViewModel objective,
            TerminalViewModel recipient,
            boolean copy,
            LocalDate deadline,
            String topic) {
        super(PLANNING_WIDGET_SUBORDINATE_ORDER_EVENT_TYPE);

        this.dashboard = dashboard;
        this.widget = widget;
        this.objective = objective;
        this.recipient = recipient;
        this.copy = copy;
        this.deadline = deadline;
        this.topic = topic;
    }

    public GMDashboard getDashboard() {
        return dashboard;
    }

    public GMPlanningWidget getWidget() {
        return widget;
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
