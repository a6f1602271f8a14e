/*
 * Carries a create-group request and the group creator control that assembled it; listeners
 * registered for the type below receive both.
 */
package com.selnenia.goodmanagement.controls.events;

import com.selnenia.goodmanagement.api.requests.groups.CreateGroupRequest;
import com.selnenia.goodmanagement.controls.GMGroupCreator;

import javafx.event.Event;
import javafx.event.EventType;

public class AssistantGroupCreateEvent extends Event {

    private final GMGroupCreator sender;
    private final CreateGroupRequest request;

    public GMGroupCreator getSender() {
        return sender;
    }

    public CreateGroupRequest getRequest() {
        return request;
    }

    /**
     * Neither argument is checked, so a null request or sender reaches the handler as null.
     */
    public AssistantGroupCreateEvent(GMGroupCreator sender, CreateGroupRequest request) {
        super(ASSISTANT_GROUP_CREATE_EVENT_TYPE);
        this.sender = sender;
        this.request = request;
    }

    public static final EventType<AssistantGroupCreateEvent> ASSISTANT_GROUP_CREATE_EVENT_TYPE = new EventType<>(Event.ANY, "ASSISTANT_GROUP_CREATE");
}
