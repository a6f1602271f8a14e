/*
 * Event whose only payload is the group creator control that fires it; handlers read that control
 * back through getSender.
 */
package com.selnenia.goodmanagement.controls.events;

import com.selnenia.goodmanagement.controls.GMGroupCreator;

import javafx.event.Event;
import javafx.event.EventType;

public class AssistantLoadGroupTerminalsEvent extends Event {

    private final GMGroupCreator sender;

    public GMGroupCreator getSender() {
        return sender;
    }

    public AssistantLoadGroupTerminalsEvent(GMGroupCreator sender) {
        super(ASSISTANT_LOAD_GROUP_TERMINALS_EVENT_TYPE);
        this.sender = sender;
    }

    /**
     * Registered once at class load under Event.ANY with its name.
     */
    public static final EventType<AssistantLoadGroupTerminalsEvent> ASSISTANT_LOAD_GROUP_TERMINALS_EVENT_TYPE = new EventType<>(Event.ANY, "ASSISTANT_LOAD_GROUP_TERMINALS");
}
