/*
 * Asks handlers to postpone the given DocumentViewModel from the communication document viewer;
 * the document is stored as passed.
 */
package com.selnenia.goodmanagement.controls.events;

import com.selnenia.goodmanagement.classes.models.DocumentViewModel;

import javafx.event.Event;
import javafx.event.EventType;

public class CommunicationDocumentViewerPostponeEvent extends Event {

    private final DocumentViewModel document;

    /**
     * The name must stay unique under Event.ANY, or creating this type throws.
     */
    public static final EventType<CommunicationDocumentViewerPostponeEvent> COMMUNICATION_DOCUMENT_VIEWER_POSTPONE_EVENT_TYPE = new EventType<>(ANY, "COMMUNICATION_DOCUMENT_VIEWER_POSTPONE");

    public CommunicationDocumentViewerPostponeEvent(DocumentViewModel document) {
        super(COMMUNICATION_DOCUMENT_VIEWER_POSTPONE_EVENT_TYPE);
        this.document = document;
    }

    public DocumentViewModel getDocument() {
        return document;
    }
}
