/*
 * An immutable JavaFX event that pairs an attachment list item with the File it reports as added.
 * Both references are stored as given, without null checks, and returned by getSender and getFile.
 * Its type is a direct child of Event.ANY, created once when the class loads.
 */
package com.selnenia.goodmanagement.controls.events;

import com.selnenia.goodmanagement.controls.AttachmentIconListViewItem;

import java.io.File;

import javafx.event.Event;
import javafx.event.EventType;

public class AttachmentIconListViewFileAddedEvent extends Event {

    private final AttachmentIconListViewItem sender;
    private final File file;

    public static final EventType<AttachmentIconListViewFileAddedEvent>
            ATTACHMENT_ICON_LIST_VIEW_FILE_ADDED_EVENT_TYPE =
            new EventType<>(
                    Event.ANY,
                    "ATTACHMENT_ICON_LIST_VIEW_FILE_ADDED");

    public AttachmentIconListViewFileAddedEvent(AttachmentIconListViewItem sender, File file) {
        super(ATTACHMENT_ICON_LIST_VIEW_FILE_ADDED_EVENT_TYPE);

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
