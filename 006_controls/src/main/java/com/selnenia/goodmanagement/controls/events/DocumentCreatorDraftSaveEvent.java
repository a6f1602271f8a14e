/*
 * Asks listeners to save a draft, bundling the creator control, its DocumentCreatorType, the
 * DocumentViewModel and an id property into one JavaFX event. The id is an IntegerProperty held by
 * reference, so a handler can set its value and whoever holds that same property sees the change.
 */
package com.selnenia.goodmanagement.controls.events;

import com.selnenia.goodmanagement.classes.models.DocumentViewModel;
import com.selnenia.goodmanagement.controls.DocumentCreator;
import com.selnenia.goodmanagement.controls.enums.DocumentCreatorType;

import javafx.beans.property.IntegerProperty;
import javafx.event.Event;
import javafx.event.EventType;

public class DocumentCreatorDraftSaveEvent extends Event {
    /**
     * A shared, mutable property rather than a plain int; getId() returns this same object, never
     * a copy.
     */
    private final IntegerProperty id;
    private final DocumentCreator sender;
    private final DocumentCreatorType type;
    private final DocumentViewModel document;

    /**
     * The constant is named SAVE_DRAFT while its label reads DRAFT_SAVE; handlers match on the
     * constant object, not on the label text.
     */
    public static final EventType<DocumentCreatorDraftSaveEvent> DOCUMENT_CREATOR_SAVE_DRAFT_EVENT_TYPE =
            new EventType<DocumentCreatorDraftSaveEvent>(ANY, "DOCUMENT_CREATOR_DRAFT_SAVE");

    public DocumentCreatorDraftSaveEvent(IntegerProperty id, DocumentCreator sender, DocumentCreatorType type, DocumentViewModel document) {
        super(DOCUMENT_CREATOR_SAVE_DRAFT_EVENT_TYPE);

        this.id = id;
        this.sender = sender;
        this.type = type;
        this.document = document;
    }

    public IntegerProperty getId() {
        return this.id;
    }

    public DocumentCreator getSender() {
        return this.sender;
    }

    public DocumentCreatorType getType() {
        return this.type;
    }

    public DocumentViewModel getDocument() {
        return document;
    }
}
