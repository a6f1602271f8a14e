/*
 * Wraps a BlockItem and the BlockType it should switch to in a JavaFX event, so handlers
 * registered for its type can apply the change; both values are fixed at construction.
 */
package com.selnenia.goodmanagement.controls.events;

import com.selnenia.goodmanagement.api.enums.BlockType;
import com.selnenia.goodmanagement.controls.planning.BlockItem;

import javafx.event.Event;
import javafx.event.EventType;

public class BlockItemChangeTypeEvent extends Event {

    private final BlockItem sender;
    private final BlockType type;

    /**
     * Registered under Event.ANY, so handlers added for Event.ANY receive it as well.
     */
    public static final EventType<BlockItemChangeTypeEvent> BLOCK_ITEM_CHANGE_TYPE_EVENT_TYPE = new EventType<>(ANY, "BLOCK_ITEM_CHANGE_TYPE");

    public BlockItemChangeTypeEvent(final BlockItem sender, final BlockType type) {
        super(BLOCK_ITEM_CHANGE_TYPE_EVENT_TYPE);
        this.sender = sender;
        this.type = type;
    }

    public BlockItem getSender() {
        return sender;
    }

    public BlockType getType() {
        return type;
    }
}
