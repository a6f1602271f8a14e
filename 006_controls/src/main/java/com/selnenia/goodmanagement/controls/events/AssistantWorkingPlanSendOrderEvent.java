/*
 * Pairs a save-order request with the orders page that built it, though the event type name begins
 * with working plan.
 */
package com.selnenia.goodmanagement.controls.events;

import com.selnenia.goodmanagement.api.requests.communication.SaveOrderRequest;
import com.selnenia.goodmanagement.controls.assistant.pages.orders.GMAssistantOrders;

import javafx.event.Event;
import javafx.event.EventType;

public class AssistantWorkingPlanSendOrderEvent extends Event {
    private final GMAssistantOrders sender;
    /**
     * Held by reference; copies made during dispatch share this same request object.
     */
    private final SaveOrderRequest request;

    public GMAssistantOrders getSender() {
        return sender;
    }

    public SaveOrderRequest getRequest() {
        return request;
    }

    /**
     * No argument is checked, so a null request or sender reaches the handler unchanged.
     */
    public AssistantWorkingPlanSendOrderEvent(GMAssistantOrders sender, SaveOrderRequest request) {
        super(ASSISTANT_WORKING_PLAN_SEND_ORDER_EVENT_TYPE);
        this.sender = sender;
        this.request = request;
    }

    public static final EventType<AssistantWorkingPlanSendOrderEvent> ASSISTANT_WORKING_PLAN_SEND_ORDER_EVENT_TYPE = new EventType<>(Event.ANY, "ASSISTANT_WORKING_PLAN_SEND_ORDER");
}
