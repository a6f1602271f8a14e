/*
 * Wraps a channel archived from a document creator in a JavaFX event registered directly under
 * Event.ANY. The creator and the channel are stored as given and returned unchanged by the
 * getters.
 */
package com.selnenia.goodmanagement.controls.events;

import com.selnenia.goodmanagement.classes.models.ChannelViewModel;
import com.selnenia.goodmanagement.controls.DocumentCreator;

import javafx.event.Event;
import javafx.event.EventType;

public class DocumentCreatorChannelArchivedEvent extends Event {
    /**
     * Kept apart from Event.getSource, which the one-argument super constructor leaves unset, so
     * handlers reach the creator control whatever source dispatch assigns.
     */
    private final DocumentCreator sender;
    private final ChannelViewModel channel;

    public static final EventType<DocumentCreatorChannelArchivedEvent> DOCUMENT_CREATOR_CHANNEL_ARCHIVED_EVENT_TYPE =
            new EventType<DocumentCreatorChannelArchivedEvent>(ANY, "DOCUMENT_CREATOR_CHANNEL_ARCHIVED");

    public DocumentCreatorChannelArchivedEvent(DocumentCreator sender, ChannelViewModel channel) {
        super(DOCUMENT_CREATOR_CHANNEL_ARCHIVED_EVENT_TYPE);

        this.sender = sender;
        this.channel = channel;
    }

    public DocumentCreator getSender() {
        return this.sender;
    }

    public ChannelViewModel getChannel() {
        return this.channel;
    }
}
