/*
 * Carries the DocumentViewModel for a directive-read action from the communication document
 * viewer; the document is set once at construction.
 */
package com.selnenia.goodmanagement.controls.events;

import com.selnenia.goodmanagement.classes.models.DocumentViewModel;

import javafx.event.Event;
import javafx.event.EventType;

public class CommunicationDocumentViewerDirectiveReadEvent extends Event {

    private final DocumentViewModel document;

    /**
     * Parented to Event.ANY, so catch-all handlers also receive this event.
     */
    public static final EventType<CommunicationDocumentViewerDirectiveReadEvent> COMMUNICATION_DOCUMENT_VIEWER_DIRECTIVE_READ_EVENT_TYPE = new EventType<>(ANY, "COMMUNICATION_DOCUMENT_VIEWER_DIRECTIVE_READ");

    public CommunicationDocumentViewerDirectiveReadEvent(DocumentViewModel document) {
        super(COMMUNICATION_DOCUMENT_VIEWER_DIRECTIVE_READ_EVENT_TYPE);
        this.document = document;
    }

    public DocumentViewModel getDocument() {
        return document;
    }
}
