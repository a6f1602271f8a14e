/*
 * An immutable JavaFX event that pairs an attachment list item with the File it reports as
 * downloaded. It has the same shape as the added event but its own event type, so a handler
 * registered for one type does not receive the other. Both references are stored without null
 * checks.
 */
package com.selnenia.goodmanagement.controls.events;

import com.selnenia.goodmanagement.controls.AttachmentIconListViewItem;

import java.io.File;

import javafx.event.Event;
import javafx.event.EventType;

public class AttachmentIconListViewFileDownloadedEvent extends Event {

    private final AttachmentIconListViewItem sender;
    private final File file;

    public static final EventType<AttachmentIconListViewFileDownloadedEvent>
            ATTACHMENT_ICON_LIST_VIEW_FILE_DOWNLOADED_EVENT_TYPE =
            new EventType<>(
                    Event.ANY,
                    "ATTACHMENT_ICON_LIST_VIEW_FILE_DOWNLOADED");

    public AttachmentIconListViewFileDownloadedEvent(AttachmentIconListViewItem sender, File file) {
        super(ATTACHMENT_ICON_LIST_VIEW_FILE_DOWNLOADED_EVENT_TYPE);

        this.sender = sender;
        this.file = file;
    }

    public AttachmentIconListViewItem getSender() {
        return sender;
    }

    public File getFile() {
        return file;
    }
}
