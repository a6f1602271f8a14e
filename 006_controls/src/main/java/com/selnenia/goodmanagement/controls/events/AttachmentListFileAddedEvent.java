/*
 * JavaFX event that reports a File together with the AttachmentListItem given as its sender. Both
 * are final and set once in the constructor.
 */
package com.selnenia.goodmanagement.controls.events;

import com.selnenia.goodmanagement.controls.AttachmentListItem;

import java.io.File;

import javafx.event.Event;
import javafx.event.EventType;

public class AttachmentListFileAddedEvent extends Event {
    //#region Fields
    private final AttachmentListItem sender;
    /**
     * Stored as passed; the constructor does not check that it is non-null or exists.
     */
    private final File file;


    public static final EventType<AttachmentListFileAddedEvent> ATTACHMENT_LIST_FILE_ADDED_EVENT_TYPE = new EventType<>(ANY, "ATTACHMENT_LIST_FILE_ADDED");
    //#endregion

    //#region Constructors
    public AttachmentListFileAddedEvent(AttachmentListItem sender, File file) {
        super(ATTACHMENT_LIST_FILE_ADDED_EVENT_TYPE);
        this.sender = sender;
        this.file = file;
    }
    //#endregion

    //#region Properties
    public AttachmentListItem getSender() {
        return sender;
    }

    public File getFile() {
        return this.file;
    }
    //#endregion
}
