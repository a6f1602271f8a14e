/*
 * Asks handlers to start a report for the given DocumentViewModel from the communication document
 * viewer; the document is kept in a final field.
 */
package com.selnenia.goodmanagement.controls.events;

import com.selnenia.goodmanagement.classes.models.DocumentViewModel;

import javafx.event.Event;
import javafx.event.EventType;

public class CommunicationDocumentViewerReportCreateEvent extends Event {

    private final DocumentViewModel document;

    public static final EventType<CommunicationDocumentViewerReportCreateEvent> COMMUNICATION_DOCUMENT_VIEWER_REPORT_CREATE_EVENT_TYPE = new EventType<>(ANY, "COMMUNICATION_DOCUMENT_VIEWER_REPORT_CREATE");

    public CommunicationDocumentViewerReportCreateEvent(DocumentViewModel document) {
        // Source and target are left unset until the event is fired.
        super(COMMUNICATION_DOCUMENT_VIEWER_REPORT_CREATE_EVENT_TYPE);
        this.document = document;
    }

    public DocumentViewModel getDocument() {
        return document;
    }
}
