/*
 * Announces that a document creator sent a message, carrying the creator control, its
 * DocumentCreatorType and the DocumentViewModel, so one handler can serve several creator variants
 * by checking the type. Unlike the draft-save event it holds no id property, so the handler has no
 * value here to write back to the sender.
 */
package com.selnenia.goodmanagement.controls.events;

import com.selnenia.goodmanagement.classes.models.DocumentViewModel;
import com.selnenia.goodmanagement.controls.DocumentCreator;
import com.selnenia.goodmanagement.controls.enums.DocumentCreatorType;

import javafx.event.Event;
import javafx.event.EventType;

public class DocumentCreatorMessageSentEvent extends Event {
    private final DocumentCreator sender;
    private final DocumentCreatorType type;
    private final DocumentViewModel document;

    /**
     * Registered directly under Event.ANY, so a handler added for this type receives only
     * message-sent events.
     */
    public static final EventType<DocumentCreatorMessageSentEvent> DOCUMENT_CREATOR_MESSAGE_SENT_EVENT_TYPE =
            new EventType<DocumentCreatorMessageSentEvent>(ANY, "DOCUMENT_CREATOR_MESSAGE_SENT");

    public DocumentCreatorMessageSentEvent(DocumentCreator sender, DocumentCreatorType type, DocumentViewModel document) {
        super(DOCUMENT_CREATOR_MESSAGE_SENT_EVENT_TYPE);

        this.sender = sender;
        this.type = type;
        this.document = document;
    }

    public DocumentCreator getSender() {
        return this.sender;
    }

    public DocumentCreatorType getType() {
        return this.type;
    }

    public DocumentViewModel getDocument() {
        return this.document;
    }
}
