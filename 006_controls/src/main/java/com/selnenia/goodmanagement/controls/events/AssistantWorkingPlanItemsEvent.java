/*
 * Sends the working plan page's list of objective view models to a handler together with a flag
 * the handler reads through isReplace.
 */
package com.selnenia.goodmanagement.controls.events;

import com.selnenia.goodmanagement.classes.models.planning.ObjectiveViewModel;
import com.selnenia.goodmanagement.controls.assistant.pages.workingplan.GMAssistantWorkingPlan;

import javafx.collections.ObservableList;
import javafx.event.Event;
import javafx.event.EventType;

public class AssistantWorkingPlanItemsEvent extends Event {

    private final GMAssistantWorkingPlan sender;
    /**
     * Stored as the same observable list the page passed, so any listener already on it still sees
     * changes a handler makes.
     */
    private final ObservableList<ObjectiveViewModel> objectives;
    /**
     * Returned unchanged by isReplace; the event never acts on it, leaving its meaning to the
     * handler.
     */
    private final boolean replace;

    public GMAssistantWorkingPlan getSender() {
        return sender;
    }

    public ObservableList<ObjectiveViewModel> getObjectives() {
        return objectives;
    }

    public boolean isReplace() {
        return replace;
    }

    public AssistantWorkingPlanItemsEvent(GMAssistantWorkingPlan sender, ObservableList<ObjectiveViewModel> objectives, boolean replace) {
        super(ASSISTANT_WORKING_PLAN_ITEMS_EVENT_TYPE);
        this.sender = sender;
        this.objectives = objectives;
        this.replace = replace;
    }

    /**
     * Parented on Event.ANY, so broad Event.ANY handlers receive this event as well.
     */
    public static final EventType<AssistantWorkingPlanItemsEvent> ASSISTANT_WORKING_PLAN_ITEMS_EVENT_TYPE = new EventType<>(Event.ANY, "ASSISTANT_WORKING_PLAN_ITEMS");
}
