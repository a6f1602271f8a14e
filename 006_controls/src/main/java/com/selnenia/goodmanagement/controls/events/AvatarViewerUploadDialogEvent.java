/*
 * JavaFX event with no payload; a handler reacts to its type alone.
 */
package com.selnenia.goodmanagement.controls.events;

import javafx.event.Event;
import javafx.event.EventType;

public class AvatarViewerUploadDialogEvent extends Event {
    //#region Fields
    public static final EventType<AvatarViewerUploadDialogEvent> AVATAR_VIEWER_UPLOAD_DIALOG_EVENT_TYPE = new EventType<>(ANY, "AVATAR_VIEWER_UPLOAD_DIALOG");
    //#endregion

    //#region Constructors
    public AvatarViewerUploadDialogEvent() {
        super(AVATAR_VIEWER_UPLOAD_DIALOG_EVENT_TYPE);
    }
    //#endregion
}
