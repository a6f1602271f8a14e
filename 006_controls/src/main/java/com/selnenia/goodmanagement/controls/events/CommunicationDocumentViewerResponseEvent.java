/*
 * Carries a DocumentViewModel together with a DocumentViewerType, so a single event type covers
 * responses from viewers of different kinds; handlers read both values and pick their action from
 * the type.
 */
package com.selnenia.goodmanagement.controls.events;

import com.selnenia.goodmanagement.classes.models.DocumentViewModel;
import com.selnenia.goodmanagement.controls.enums.DocumentViewerType;

import javafx.event.Event;
import javafx.event.EventType;

public class CommunicationDocumentViewerResponseEvent extends Event {

    private final DocumentViewModel document;
    /**
     * Set only in the constructor, next to the document, and never changed afterwards.
     */
    private final DocumentViewerType type;

    /**
     * Handlers for Event.ANY also receive this type.
     */
    public static final EventType<CommunicationDocumentViewerResponseEvent> COMMUNICATION_DOCUMENT_VIEWER_RESPONSE_EVENT_TYPE = new EventType<>(ANY, "COMMUNICATION_DOCUMENT_VIEWER_RESPONSE");

    public CommunicationDocumentViewerResponseEvent(DocumentViewModel document, DocumentViewerType type) {
        super(COMMUNICATION_DOCUMENT_VIEWER_RESPONSE_EVENT_TYPE);
        this.document = document;
        this.type = type;
    }

    public DocumentViewModel getDocument() {
        return document;
    }

    public DocumentViewerType getType() {
        return type;
    }

}
