/*
 * Pairs a save-document request with the chat page that built it in one JavaFX event, so a handler
 * registered for the type below gets both.
 */
package com.selnenia.goodmanagement.controls.events;

import com.selnenia.goodmanagement.api.requests.communication.SaveDocumentRequest;
import com.selnenia.goodmanagement.controls.assistant.pages.chat.GMAssistantChat;

import javafx.event.Event;
import javafx.event.EventType;

public class AssistantChatSendDocumentEvent extends Event {

    private final GMAssistantChat sender;
    private final SaveDocumentRequest request;

    public GMAssistantChat getSender() {
        return sender;
    }

    public SaveDocumentRequest getRequest() {
        return request;
    }

    public AssistantChatSendDocumentEvent(GMAssistantChat sender, SaveDocumentRequest request) {
        // The Event(EventType) constructor leaves source and target unset; the sender field names
        // the originator apart from the source that dispatch later assigns.
        super(ASSISTANT_CHAT_SEND_DOCUMENT_EVENT_TYPE);
        this.sender = sender;
        this.request = request;
    }

    public static final EventType<AssistantChatSendDocumentEvent> ASSISTANT_CHAT_SEND_DOCUMENT_EVENT_TYPE = new EventType<>(Event.ANY, "ASSISTANT_CHAT_SEND_DOCUMENT");
}
