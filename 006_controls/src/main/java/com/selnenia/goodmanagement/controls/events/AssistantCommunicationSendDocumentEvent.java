/*
 * Packages a save-document request with the communication page that built it, so one handler
 * registered for the type below receives both values.
 */
package com.selnenia.goodmanagement.controls.events;

import com.selnenia.goodmanagement.api.requests.communication.SaveDocumentRequest;
import com.selnenia.goodmanagement.controls.assistant.pages.communication.GMAssistantCommunication;

import javafx.event.Event;
import javafx.event.EventType;

public class AssistantCommunicationSendDocumentEvent extends Event {

    private final GMAssistantCommunication sender;
    /**
     * The request is held by reference; copyFor during dispatch clones the event shallowly, so
     * every copy shares this same request object.
     */
    private final SaveDocumentRequest request;

    public GMAssistantCommunication getSender() {
        return sender;
    }

    public SaveDocumentRequest getRequest() {
        return request;
    }

    public AssistantCommunicationSendDocumentEvent(GMAssistantCommunication sender, SaveDocumentRequest request) {
        super(ASSISTANT_COMMUNICATION_SEND_DOCUMENT_EVENT_TYPE);
        this.sender = sender;
        this.request = request;
    }

    public static final EventType<AssistantCommunicationSendDocumentEvent> ASSISTANT_COMMUNICATION_SEND_DOCUMENT_EVENT_TYPE = new EventType<>(Event.ANY, "ASSISTANT_COMMUNICATION_SEND_DOCUMENT");
}
