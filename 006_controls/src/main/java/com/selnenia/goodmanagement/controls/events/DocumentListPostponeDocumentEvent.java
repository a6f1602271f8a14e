/*
 * Requests that one document in a document list be postponed, passing the list control and the
 * chosen DocumentViewModel in a JavaFX event for a handler to act on.
 */
package com.selnenia.goodmanagement.controls.events;

import com.selnenia.goodmanagement.classes.models.DocumentViewModel;
import com.selnenia.goodmanagement.controls.DocumentList;

import javafx.event.Event;
import javafx.event.EventType;

public class DocumentListPostponeDocumentEvent extends Event {
    private final DocumentList sender;
    private final DocumentViewModel item;

    /**
     * This event has the same fields as the delete event but its own type object, so each request
     * reaches only the handlers registered for its own type.
     */
    public static final EventType<DocumentListPostponeDocumentEvent> DOCUMENT_LIST_POSTPONE_DOCUMENT_EVENT_TYPE =
            new EventType<DocumentListPostponeDocumentEvent>(ANY, "DOCUMENT_LIST_POSTPONE_DOCUMENT");

    public DocumentListPostponeDocumentEvent(DocumentList sender, DocumentViewModel item) {
        super(DOCUMENT_LIST_POSTPONE_DOCUMENT_EVENT_TYPE);

        this.sender = sender;
        this.item = item;
    }

    public DocumentList getSender() {
        return this.sender;
    }

    public DocumentViewModel getItem() {
        return this.item;
    }
}
