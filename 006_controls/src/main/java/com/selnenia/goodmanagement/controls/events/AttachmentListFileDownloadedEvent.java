/*
 * JavaFX event holding an AttachmentListItem sender and a File, both final and set by the
 * constructor. Its payload matches the added-file event, so only the event type tells handlers
 * which case occurred.
 */
package com.selnenia.goodmanagement.controls.events;

import com.selnenia.goodmanagement.controls.AttachmentListItem;

import java.io.File;

import javafx.event.Event;
import javafx.event.EventType;

public class AttachmentListFileDownloadedEvent extends Event {
    //#region Fields
    private final AttachmentListItem sender;
    private final File file;


    /**
     * Separate type object from the added-file type, so handlers of one never receive the other.
     */
    public static final EventType<AttachmentListFileDownloadedEvent> ATTACHMENT_LIST_FILE_DOWNLOADED_EVENT_TYPE = new EventType<>(ANY, "ATTACHMENT_LIST_FILE_DOWNLOADED");
    //#endregion

    //#region Constructors
    public AttachmentListFileDownloadedEvent(AttachmentListItem sender, File file) {
        super(ATTACHMENT_LIST_FILE_DOWNLOADED_EVENT_TYPE);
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
