/*
 * Signals that a BlockItem wants a message sent; handlers reach the item through getSender.
 */
package com.selnenia.goodmanagement.controls.events;

import com.selnenia.goodmanagement.controls.planning.BlockItem;

import javafx.event.Event;
import javafx.event.EventType;

public class BlockItemSendMessageEvent extends Event {

    private final BlockItem sender;

    /**
     * Handlers for this type, or for Event.ANY, receive the event.
     */
    public static final EventType<BlockItemSendMessageEvent> BLOCK_ITEM_SEND_MESSAGE_EVENT_TYPE = new EventType<>(ANY, "BLOCK_ITEM_SEND_MESSAGE");


    public BlockItemSendMessageEvent(final BlockItem sender) {
        super(BLOCK_ITEM_SEND_MESSAGE_EVENT_TYPE);
        this.sender = sender;
    }

    public BlockItem getSender() {
        return sender;
    }
}
