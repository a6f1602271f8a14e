/*
 * JavaFX event carrying the AvatarViewer that raised it and a URL string. Both are final, set in
 * the constructor, and returned unchanged by the getters.
 */
package com.selnenia.goodmanagement.controls.events;

import com.selnenia.goodmanagement.controls.staff.AvatarViewer;

import javafx.event.Event;
import javafx.event.EventType;

public class AvatarViewerRequestRefreshEvent extends Event {
    //#region Fields
    private final AvatarViewer sender;
    /**
     * Kept exactly as passed; the constructor neither parses nor validates it.
     */
    private final String url;


    public static final EventType<AvatarViewerRequestRefreshEvent> AVATAR_VIEWER_REQUEST_REFRESH_EVENT_TYPE = new EventType<>(ANY, "AVATAR_VIEWER_REQUEST_REFRESH");
    //#endregion

    //#region Constructors
    public AvatarViewerRequestRefreshEvent(AvatarViewer sender, String url) {
        super(AVATAR_VIEWER_REQUEST_REFRESH_EVENT_TYPE);
        this.sender = sender;
        this.url = url;
    }
    //#endregion

    //#region Properties
    public AvatarViewer getSender() {
        return sender;
    }

    public String getUrl() {
        return url;
    }
    //#endregion
}
