/*
 * A payload-free event telling handlers that the communication document viewer should close; only
 * its event type carries meaning.
 */
package com.selnenia.goodmanagement.controls.events;

import javafx.event.Event;
import javafx.event.EventType;

public class CommunicationDocumentViewerCloseEvent extends Event {

    public static final EventType<CommunicationDocumentViewerCloseEvent> COMMUNICATION_DOCUMENT_VIEWER_CLOSE_EVENT_TYPE = new EventType<>(ANY, "COMMUNICATION_DOCUMENT_VIEWER_CLOSE");

    public CommunicationDocumentViewerCloseEvent() {
        super(COMMUNICATION_DOCUMENT_VIEWER_CLOSE_EVENT_TYPE);
    }
}
