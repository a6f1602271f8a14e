/*
 * Tells handlers that a BlockItem asked for an objective, with a flag for whether it is daily; the
 * sender and the flag are set once and afterwards only read.
 */
package com.selnenia.goodmanagement.controls.events;

import com.selnenia.goodmanagement.controls.planning.BlockItem;

import javafx.event.Event;
import javafx.event.EventType;

public class BlockItemCreateObjectiveEvent extends Event {

    private final BlockItem sender;
    private final boolean daily;

    /**
     * Built once at class load; JavaFX refuses a second event type with this name under Event.ANY.
     */
    public static final EventType<BlockItemCreateObjectiveEvent> BLOCK_ITEM_CREATE_OBJECTIVE_EVENT_TYPE = new EventType<>(ANY, "BLOCK_ITEM_CREATE_OBJECTIVE");

    public BlockItemCreateObjectiveEvent(BlockItem sender, boolean daily) {
        super(BLOCK_ITEM_CREATE_OBJECTIVE_EVENT_TYPE);
        this.sender = sender;
        this.daily = daily;
    }

    public BlockItem getSender() {
        return sender;
    }

    public boolean isDaily() {
        return daily;
    }

}
