/*
 * Signals that a document creator was closed, as a JavaFX event with no data, so handlers can
 * react only to its type.
 */
package com.selnenia.goodmanagement.controls.events;

import javafx.event.Event;
import javafx.event.EventType;

public class DocumentCreatorClosedEvent extends Event {
    public static final EventType<DocumentCreatorClosedEvent> DOCUMENT_CREATOR_CLOSED_EVENT_TYPE =
            new EventType<DocumentCreatorClosedEvent>(ANY, "DOCUMENT_CREATOR_CLOSED");

    /**
     * No sender is stored, so handlers cannot tell which creator closed except through the source
     * set when the event is fired.
     */
    public DocumentCreatorClosedEvent() {
        super(DOCUMENT_CREATOR_CLOSED_EVENT_TYPE);
    }
}
