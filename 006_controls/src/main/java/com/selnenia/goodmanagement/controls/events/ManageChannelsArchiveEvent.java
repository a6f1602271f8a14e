/*
 * Requests archiving of a channel from channel management, carrying only the ChannelViewModel
 * concerned.
 */
package com.selnenia.goodmanagement.controls.events;

import com.selnenia.goodmanagement.classes.models.ChannelViewModel;

import javafx.event.Event;
import javafx.event.EventType;

public class ManageChannelsArchiveEvent extends Event {
    private final ChannelViewModel channel;

    /**
     * This type is distinct from the document creator's channel-archived type, so the two archive
     * paths reach different handlers.
     */
    public static final EventType<ManageChannelsArchiveEvent> MANAGE_CHANNELS_ARCHIVE_EVENT_TYPE =
            new EventType<ManageChannelsArchiveEvent>(ANY, "MANAGE_CHANNELS_ARCHIVE");

    public ManageChannelsArchiveEvent(ChannelViewModel channel) {
        super(MANAGE_CHANNELS_ARCHIVE_EVENT_TYPE);

        this.channel = channel;
    }

    public ChannelViewModel getChannel() {
        return this.channel;
    }
}
