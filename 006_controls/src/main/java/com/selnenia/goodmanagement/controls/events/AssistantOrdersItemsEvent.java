/*
 * Sends a list of objective view models from the orders page to a handler, with a flag the handler
 * reads through isReplace.
 */
package com.selnenia.goodmanagement.controls.events;

import com.selnenia.goodmanagement.classes.models.planning.ObjectiveViewModel;
import com.selnenia.goodmanagement.controls.assistant.pages.orders.GMAssistantOrders;

import javafx.collections.ObservableList;
import javafx.event.Event;
import javafx.event.EventType;

public class AssistantOrdersItemsEvent extends Event {

    private final GMAssistantOrders sender;
    /**
     * Kept as the same observable list the page passed, so listeners attached to it still fire on
     * changes the handler makes.
     */
    private final ObservableList<ObjectiveViewModel> objectives;
    /**
     * The flag is returned exactly as given; nothing in this event acts on it, so what true or
     * false means is left to handlers.
     */
    private final boolean replace;

    public GMAssistantOrders getSender() {
        return sender;
    }

    public ObservableList<ObjectiveViewModel> getObjectives() {
        return objectives;
    }

    public boolean isReplace() {
        return replace;
    }

    public AssistantOrdersItemsEvent(GMAssistantOrders sender, ObservableList<ObjectiveViewModel> objectives, boolean replace) {
        super(ASSISTANT_ORDERS_ITEMS_EVENT_TYPE);
        this.sender = sender;
        this.objectives = objectives;
        this.replace = replace;
    }

    public static final EventType<AssistantOrdersItemsEvent> ASSISTANT_ORDERS_ITEMS_EVENT_TYPE = new EventType<>(Event.ANY, "ASSISTANT_ORDERS_ITEMS");
}
