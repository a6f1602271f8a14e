/*
 * Bundles a save-task request with the working plan page that built it into one JavaFX event for a
 * handler to read.
 */
package com.selnenia.goodmanagement.controls.events;

import com.selnenia.goodmanagement.api.requests.planning.SaveTaskRequest;
import com.selnenia.goodmanagement.controls.assistant.pages.workingplan.GMAssistantWorkingPlan;

import javafx.event.Event;
import javafx.event.EventType;

public class AssistantWorkingPlanSendPersonalEvent extends Event {

    private final GMAssistantWorkingPlan sender;
    /**
     * Stored by reference, so the handler works on the request object the page built.
     */
    private final SaveTaskRequest request;

    public GMAssistantWorkingPlan getSender() {
        return sender;
    }

    public SaveTaskRequest getRequest() {
        return request;
    }

    /**
     * Both values pass through unchecked; a null request reaches the handler as null.
     */
    public AssistantWorkingPlanSendPersonalEvent(GMAssistantWorkingPlan sender, SaveTaskRequest request) {
        super(ASSISTANT_WORKING_PLAN_SEND_PERSONAL_EVENT_TYPE);
        this.sender = sender;
        this.request = request;
    }

    /**
     * Registered under Event.ANY with a name that must differ from every sibling type, or JavaFX
     * throws IllegalArgumentException.
     */
    public static final EventType<AssistantWorkingPlanSendPersonalEvent> ASSISTANT_WORKING_PLAN_SEND_PERSONAL_EVENT_TYPE = new EventType<>(Event.ANY, "ASSISTANT_WORKING_PLAN_SEND_PERSONAL");
}
