/*
 * Reports a new network in the holding schema by carrying only a name string and the sender
 * control, with no NetworkViewModel.
 */
package com.selnenia.goodmanagement.controls.events;

import com.selnenia.goodmanagement.controls.organizationstructure.holdingschema.HoldingSchemaNetwork;

import javafx.event.Event;
import javafx.event.EventType;

public class HoldingSchemaNetworkCreatedEvent extends Event {
    private final HoldingSchemaNetwork sender;
    /**
     * The name is stored as given, with no trimming or empty check here, so a handler must deal
     * with an empty or null name itself.
     */
    private final String name;

    public static final EventType<HoldingSchemaNetworkCreatedEvent> HOLDING_SCHEMA_NETWORK_CREATED_EVENT_TYPE =
            new EventType<HoldingSchemaNetworkCreatedEvent>(ANY, "HOLDING_SCHEMA_NETWORK_CREATED");

    public HoldingSchemaNetworkCreatedEvent(HoldingSchemaNetwork sender, String name) {
        super(HOLDING_SCHEMA_NETWORK_CREATED_EVENT_TYPE);

        this.sender = sender;
        this.name = name;
    }

    public HoldingSchemaNetwork getSender() {
        return this.sender;
    }

    public String getName() {
        return this.name;
    }
}
