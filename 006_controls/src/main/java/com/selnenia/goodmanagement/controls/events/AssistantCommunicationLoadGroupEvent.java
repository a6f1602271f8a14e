/*
 * Wraps a group page in a JavaFX event under its own type so that a handler can read that page
 * back.
 */
package com.selnenia.goodmanagement.controls.events;

import com.selnenia.goodmanagement.controls.assistant.pages.group.GMAssistantGroup;

import javafx.event.Event;
import javafx.event.EventType;

public class AssistantCommunicationLoadGroupEvent extends Event {

    private final GMAssistantGroup sender;

    public GMAssistantGroup getSender() {
        return sender;
    }

    public AssistantCommunicationLoadGroupEvent(GMAssistantGroup sender) {
        super(ASSISTANT_COMMUNICATION_LOAD_GROUP_EVENT_TYPE);
        this.sender = sender;
    }

    /**
     * Names must differ among Event.ANY's subtypes; JavaFX throws IllegalArgumentException if a
     * second type registers this same name.
     */
    public static final EventType<AssistantCommunicationLoadGroupEvent> ASSISTANT_COMMUNICATION_LOAD_GROUP_EVENT_TYPE = new EventType<>(Event.ANY, "ASSISTANT_COMMUNICATION_LOAD_GROUP");
}
