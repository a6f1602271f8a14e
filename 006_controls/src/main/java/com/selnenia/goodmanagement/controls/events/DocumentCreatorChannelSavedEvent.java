/*
 * Bundles a channel save request and a JFXDialog into one JavaFX event, so a single handler can
 * act on the request and also reach that dialog instance.
 */
package com.selnenia.goodmanagement.controls.events;

import com.jfoenix.controls.JFXDialog;
import com.selnenia.goodmanagement.api.requests.communication.SaveChannelRequest;

import javafx.event.Event;
import javafx.event.EventType;

public class DocumentCreatorChannelSavedEvent extends Event {
    private final SaveChannelRequest request;
    private final JFXDialog dialog;

    /**
     * The type sits directly under Event.ANY: a handler added for this type receives only these
     * events, while one added for ANY receives every event.
     */
    public static final EventType<DocumentCreatorChannelSavedEvent> DOCUMENT_CREATOR_CHANNEL_SAVED_EVENT_TYPE =
            new EventType<DocumentCreatorChannelSavedEvent>(ANY, "DOCUMENT_CREATOR_CHANNEL_SAVED");

    public DocumentCreatorChannelSavedEvent(SaveChannelRequest request, JFXDialog dialog) {
        super(DOCUMENT_CREATOR_CHANNEL_SAVED_EVENT_TYPE);

        this.request = request;
        // The dialog is kept by reference, so the handler gets the very instance passed in, not a
        // copy.
        this.dialog = dialog;
    }

    public SaveChannelRequest getRequest() {
        return this.request;
    }

    public JFXDialog getDialog() {
        return this.dialog;
    }
}
