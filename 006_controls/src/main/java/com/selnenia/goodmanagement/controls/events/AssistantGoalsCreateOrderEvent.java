/*
 * Event whose one payload is a block view model exposed through getSender; the sender here is a
 * model rather than a page control.
 */
package com.selnenia.goodmanagement.controls.events;

import com.selnenia.goodmanagement.classes.models.BlockViewModel;

import javafx.event.Event;
import javafx.event.EventType;

public class AssistantGoalsCreateOrderEvent extends Event {

    private final BlockViewModel sender;

    public BlockViewModel getSender() {
        return sender;
    }

    public AssistantGoalsCreateOrderEvent(BlockViewModel sender) {
        super(ASSISTANT_GOALS_CREATE_ORDER_EVENT_TYPE);
        this.sender = sender;
    }

    /**
     * Static fields initialise when the class loads, so this type exists before any constructor
     * passes it to super.
     */
    public static final EventType<AssistantGoalsCreateOrderEvent> ASSISTANT_GOALS_CREATE_ORDER_EVENT_TYPE = new EventType<>(Event.ANY, "ASSISTANT_GOALS_CREATE_ORDER");
}
