/*
 * Carries one SubordinateTerminalItem, the type nested in GMPlanningWidgetSkin.ObjectiveBoard,
 * through JavaFX dispatch. A handler registered for the static type receives the item itself
 * rather than values copied out of it.
 */
package com.selnenia.goodmanagement.controls.events;

import com.selnenia.goodmanagement.controls.skins.dashboard.widgets.GMPlanningWidgetSkin;

import javafx.event.Event;
import javafx.event.EventType;

public class PlanningWidgetShowSubordinateObjectivesEvent extends Event {
    private final GMPlanningWidgetSkin.ObjectiveBoard.SubordinateTerminalItem item;

    public static final EventType<PlanningWidgetShowSubordinateObjectivesEvent>
            PLANNING_WIDGET_SHOW_SUBORDINATE_OBJECTIVES_EVENT_TYPE =
            new EventType<>(Event.ANY, "PLANNING_WIDGET_SHOW_SUBORDINATE_OBJECTIVES");

    /**
     * The item is kept by reference, so handlers see its state at the time they read it, not at
     * the time the event was built.
     */
    public PlanningWidgetShowSubordinateObjectivesEvent(GMPlanningWidgetSkin.ObjectiveBoard.SubordinateTerminalItem item) {
        super(PLANNING_WIDGET_SHOW_SUBORDINATE_OBJECTIVES_EVENT_TYPE);
        this.item = item;
    }

    public GMPlanningWidgetSkin.ObjectiveBoard.SubordinateTerminalItem getItem() {
        return item;
    }
}
