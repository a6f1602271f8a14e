/*
 * Event carrying both a group page and one group view model; the model says which group is meant,
 * the page which control fired it.
 */
package com.selnenia.goodmanagement.controls.events;

import com.selnenia.goodmanagement.classes.models.GroupViewModel;
import com.selnenia.goodmanagement.controls.assistant.pages.group.GMAssistantGroup;

import javafx.event.Event;
import javafx.event.EventType;

public class AssistantGroupShowMembersEvent extends Event {

    private final GMAssistantGroup sender;
    private final GroupViewModel group;

    public GMAssistantGroup getSender() {
        return sender;
    }

    public GroupViewModel getGroup() {
        return group;
    }

    public AssistantGroupShowMembersEvent(GMAssistantGroup sender, GroupViewModel group) {
        super(ASSISTANT_GROUP_SHOW_MEMBERS_EVENT_TYPE);
        this.sender = sender;
        // The group is stored apart from the sender, so a handler needs no lookup on the page to
        // find it.
        this.group = group;
    }

    public static final EventType<AssistantGroupShowMembersEvent> ASSISTANT_GROUP_SHOW_MEMBERS_EVENT_TYPE = new EventType<>(Event.ANY, "ASSISTANT_GROUP_SHOW_MEMBERS");
}
