/*
 * Requests deletion of one document from a document list by passing the list control and the
 * chosen DocumentViewModel in a JavaFX event; whoever handles it decides how the deletion is done.
 */
package com.selnenia.goodmanagement.controls.events;

import com.selnenia.goodmanagement.classes.models.DocumentViewModel;
import com.selnenia.goodmanagement.controls.DocumentList;

import javafx.event.Event;
import javafx.event.EventType;

public class DocumentListDeleteDocumentEvent extends Event {
    /**
     * Kept apart from Event.getSource, so the handler can reach the list control whatever source
     * dispatch assigns.
     */
    private final DocumentList sender;
    private final DocumentViewModel item;

    public static final EventType<DocumentListDeleteDocumentEvent> DOCUMENT_LIST_DELETE_DOCUMENT_EVENT_TYPE =
            new EventType<DocumentListDeleteDocumentEvent>(ANY, "DOCUMENT_LIST_DELETE_DOCUMENT");

    public DocumentListDeleteDocumentEvent(DocumentList sender, DocumentViewModel item) {
        super(DOCUMENT_LIST_DELETE_DOCUMENT_EVENT_TYPE);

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
