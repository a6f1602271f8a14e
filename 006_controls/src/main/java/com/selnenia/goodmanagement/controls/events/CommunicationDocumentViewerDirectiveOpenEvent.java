/*
 * Asks handlers to open the directive behind the given DocumentViewModel from the communication
 * document viewer; the document is held in a final field.
 */
package com.selnenia.goodmanagement.controls.events;

import com.selnenia.goodmanagement.classes.models.DocumentViewModel;

import javafx.event.Event;
import javafx.event.EventType;

public class CommunicationDocumentViewerDirectiveOpenEvent extends Event {

    private final DocumentViewModel document;

    public static final EventType<CommunicationDocumentViewerDirectiveOpenEvent> COMMUNICATION_DOCUMENT_VIEWER_DIRECTIVE_OPEN_EVENT_TYPE = new EventType<>(ANY, "COMMUNICATION_DOCUMENT_VIEWER_DIRECTIVE_OPEN");

    public CommunicationDocumentViewerDirectiveOpenEvent(DocumentViewModel document) {
        // No source or target is set here; firing the event fills them in.
        super(COMMUNICATION_DOCUMENT_VIEWER_DIRECTIVE_OPEN_EVENT_TYPE);
        this.document = document;
    }

    public DocumentViewModel getDocument() {
        return document;
    }
}
