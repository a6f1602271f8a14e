/*
 * Signals that a BlockItem asked for an order to be created; the sender, kept in a final field, is
 * the only payload.
 */
package com.selnenia.goodmanagement.controls.events;

import com.selnenia.goodmanagement.controls.planning.BlockItem;

import javafx.event.Event;
import javafx.event.EventType;

public class BlockItemCreateOrderEvent extends Event {

    private final BlockItem sender;

    public static final EventType<BlockItemCreateOrderEvent> BLOCK_ITEM_CREATE_ORDER_EVENT_TYPE = new EventType<>(ANY, "BLOCK_ITEM_CREATE_ORDER");

    public BlockItemCreateOrderEvent(final BlockItem sender) {
        // Source and target start unset here and are filled in when the event is fired.
        super(BLOCK_ITEM_CREATE_ORDER_EVENT_TYPE);
        this.sender = sender;
    }

    public BlockItem getSender() {
        return sender;
    }
}
