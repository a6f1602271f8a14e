/*
 * Hands the DocumentViewModel whose information is being confirmed in the communication document
 * viewer to handlers of its type.
 */
package com.selnenia.goodmanagement.controls.events;

import com.selnenia.goodmanagement.classes.models.DocumentViewModel;

import javafx.event.Event;
import javafx.event.EventType;

public class CommunicationDocumentViewerConfirmInfoEvent extends Event {

    private final DocumentViewModel document;

    /**
     * Created once when the class loads; a second type with this name under Event.ANY would make
     * the EventType constructor throw.
     */
    public static final EventType<CommunicationDocumentViewerConfirmInfoEvent> COMMUNICATION_DOCUMENT_VIEWER_CONFIRM_INFO_EVENT_TYPE = new EventType<>(ANY, "COMMUNICATION_DOCUMENT_VIEWER_CONFIRM_INFO");

    public CommunicationDocumentViewerConfirmInfoEvent(DocumentViewModel document) {
        super(COMMUNICATION_DOCUMENT_VIEWER_CONFIRM_INFO_EVENT_TYPE);
        this.document = document;
    }

    public DocumentViewModel getDocument() {
        return document;
    }
}
