/*
 * Bundles an announcement creation request with the group page it came from into one event,
 * letting a handler read both values.
 */
package com.selnenia.goodmanagement.controls.events;

import com.selnenia.goodmanagement.api.requests.announcement.CreateAnnouncementRequest;
import com.selnenia.goodmanagement.controls.assistant.pages.group.GMAssistantGroup;

import javafx.event.Event;
import javafx.event.EventType;

public class AssistantGroupSendAnnouncementEvent extends Event {

    private final GMAssistantGroup sender;
    /**
     * Stored by reference only, so the handler sees the same request object the page built.
     */
    private final CreateAnnouncementRequest request;

    public GMAssistantGroup getSender() {
        return sender;
    }

    public CreateAnnouncementRequest getRequest() {
        return request;
    }

    public AssistantGroupSendAnnouncementEvent(GMAssistantGroup sender, CreateAnnouncementRequest request) {
        super(ASSISTANT_GROUP_SEND_ANNOUNCEMENT_EVENT_TYPE);
        this.sender = sender;
        this.request = request;
    }

    /**
     * Handlers subscribe with this constant; its parent Event.ANY makes broad Event.ANY handlers
     * receive it too.
     */
    public static final EventType<AssistantGroupSendAnnouncementEvent> ASSISTANT_GROUP_SEND_ANNOUNCEMENT_EVENT_TYPE = new EventType<>(Event.ANY, "ASSISTANT_GROUP_SEND_ANNOUNCEMENT");
}
