/*
 * JavaFX event whose only payload is the AttachmentListItem passed to the constructor, kept in a
 * final field.
 */
package com.selnenia.goodmanagement.controls.events;

import com.selnenia.goodmanagement.controls.AttachmentListItem;

import javafx.event.Event;
import javafx.event.EventType;

public class AttachmentListFileAcknowledgedEvent extends Event {
    //#region Fields
    private final AttachmentListItem sender;


    /**
     * Handlers register for this constant; Event.ANY handlers also see the event because it is the
     * parent.
     */
    public static final EventType<AttachmentListFileAcknowledgedEvent> ATTACHMENT_LIST_FILE_ACKNOWLEDGED_EVENT_TYPE = new EventType<>(ANY, "ATTACHMENT_LIST_FILE_ACKNOWLEDGED");
    //#endregion

    //#region Constructors
    public AttachmentListFileAcknowledgedEvent(AttachmentListItem sender) {
        super(ATTACHMENT_LIST_FILE_ACKNOWLEDGED_EVENT_TYPE);
        this.sender = sender;
    }
    //#endregion

    //#region Properties
    public AttachmentListItem getSender() {
        return sender;
    }
    //#endregion
}
