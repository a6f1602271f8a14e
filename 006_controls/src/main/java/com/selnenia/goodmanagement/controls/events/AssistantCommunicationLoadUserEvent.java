/*
 * Carries only the communication page that fires it; a handler filtering on this event type reads
 * that page through getSender.
 */
package com.selnenia.goodmanagement.controls.events;

import com.selnenia.goodmanagement.controls.assistant.pages.communication.GMAssistantCommunication;

import javafx.event.Event;
import javafx.event.EventType;

public class AssistantCommunicationLoadUserEvent extends Event {

    private final GMAssistantCommunication sender;

    public GMAssistantCommunication getSender() {
        return sender;
    }

    /**
     * No null check is made, so a null sender reaches handlers unchanged.
     */
    public AssistantCommunicationLoadUserEvent(GMAssistantCommunication sender) {
        super(ASSISTANT_COMMUNICATION_LOAD_USER_EVENT_TYPE);
        this.sender = sender;
    }

    public static final EventType<AssistantCommunicationLoadUserEvent> ASSISTANT_COMMUNICATION_LOAD_USER_EVENT_TYPE = new EventType<>(Event.ANY, "ASSISTANT_COMMUNICATION_LOAD_USER");
}
