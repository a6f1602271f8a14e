/*
 * Carries the BlockViewModel to delete rather than a control, so handlers work on the model
 * directly; the constructor stores whatever reference it is given.
 */
package com.selnenia.goodmanagement.controls.events;

import com.selnenia.goodmanagement.classes.models.BlockViewModel;

import javafx.event.Event;
import javafx.event.EventType;

public class BlockItemDeleteEvent extends Event {

    private final BlockViewModel item;

    public static final EventType<BlockItemDeleteEvent> BLOCK_ITEM_DELETE_EVENT_TYPE = new EventType<>(ANY, "BLOCK_ITEM_DELETE");

    public BlockItemDeleteEvent(final BlockViewModel item) {
        super(BLOCK_ITEM_DELETE_EVENT_TYPE);
        this.item = item;
    }

    public BlockViewModel getItem() {
        return item;
    }
}
