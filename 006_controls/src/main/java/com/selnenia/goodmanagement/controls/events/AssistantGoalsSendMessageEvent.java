/*
 * Same shape as the create-order event, a block view model alone, so handlers tell the two apart
 * only by event type.
 */
package com.selnenia.goodmanagement.controls.events;

import com.selnenia.goodmanagement.classes.models.BlockViewModel;

import javafx.event.Event;
import javafx.event.EventType;

public class AssistantGoalsSendMessageEvent extends Event {

    private final BlockViewModel sender;

    public BlockViewModel getSender() {
        return sender;
    }

    public AssistantGoalsSendMessageEvent(BlockViewModel sender) {
        super(ASSISTANT_GOALS_SEND_MESSAGE_EVENT_TYPE);
        this.sender = sender;
    }

    /**
     * The string given here is the name this type registers under Event.ANY.
     */
    public static final EventType<AssistantGoalsSendMessageEvent> ASSISTANT_GOALS_SEND_MESSAGE_EVENT_TYPE = new EventType<>(Event.ANY, "ASSISTANT_GOALS_SEND_MESSAGE");
}
