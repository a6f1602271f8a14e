/*
 * An immutable JavaFX event that reports an acknowledgement from an attachment list item and
 * carries only that item, which getSender returns. Unlike the added and downloaded events it holds
 * no file. Its type is a direct child of Event.ANY.
 */
package com.selnenia.goodmanagement.controls.events;

import com.selnenia.goodmanagement.controls.AttachmentIconListViewItem;

import javafx.event.Event;
import javafx.event.EventType;

public class AttachmentIconListViewFileAcknowledgedEvent extends Event {

    private final AttachmentIconListViewItem sender;

    public static final EventType<AttachmentIconListViewFileAcknowledgedEvent>
            ATTACHMENT_ICON_LIST_VIEW_FILE_ACKNOWLEDGED_EVENT_TYPE =
            new EventType<>(
                    Event.ANY,
                    "ATTACHMENT_ICON_LIST_VIEW_FILE_ACKNOWLEDGED");

    public AttachmentIconListViewFileAcknowledgedEvent(AttachmentIconListViewItem sender) {
        super(ATTACHMENT_ICON_LIST_VIEW_FILE_ACKNOWLEDGED_EVENT_TYPE);

        this.sender = sender;
    }

    public AttachmentIconListViewItem getSender() {
        return sender;
    }
}
