/*
 * Fires a document view model as the sole payload of a JavaFX event; handlers filtering on the
 * static type below get it from getSender.
 */
package com.selnenia.goodmanagement.controls.events;

import com.selnenia.goodmanagement.classes.models.DocumentViewModel;

import javafx.event.Event;
import javafx.event.EventType;

public class AssistantCommunicationLoadDocumentEvent extends Event {

    private final DocumentViewModel sender;

    public DocumentViewModel getSender() {
        return sender;
    }

    public AssistantCommunicationLoadDocumentEvent(DocumentViewModel sender) {
        super(ASSISTANT_COMMUNICATION_LOAD_DOCUMENT_EVENT_TYPE);
        this.sender = sender;
    }

    /**
     * The parent is Event.ANY, so a handler registered for Event.ANY also receives this event.
     */
    public static final EventType<AssistantCommunicationLoadDocumentEvent> ASSISTANT_COMMUNICATION_LOAD_DOCUMENT_EVENT_TYPE = new EventType<>(Event.ANY, "ASSISTANT_COMMUNICATION_LOAD_DOCUMENT");
}
