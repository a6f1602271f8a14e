/*
 * Reports that a holding schema network was unarchived, carrying the HoldingSchemaNetwork passed
 * as sender and the NetworkViewModel, both returned as given.
 */
package com.selnenia.goodmanagement.controls.events;

import com.selnenia.goodmanagement.classes.models.NetworkViewModel;
import com.selnenia.goodmanagement.controls.organizationstructure.holdingschema.HoldingSchemaNetwork;

import javafx.event.Event;
import javafx.event.EventType;

public class HoldingSchemaNetworkUnarchivedEvent extends Event {
    private final HoldingSchemaNetwork sender;
    private final NetworkViewModel network;

    /**
     * This is the counterpart of the archived event type; both are siblings under Event.ANY, so a
     * handler for one never receives the other.
     */
    public static final EventType<HoldingSchemaNetworkUnarchivedEvent> HOLDING_SCHEMA_NETWORK_UNARCHIVED_EVENT_TYPE =
            new EventType<HoldingSchemaNetworkUnarchivedEvent>(ANY, "HOLDING_SCHEMA_NETWORK_UNARCHIVED");

    public HoldingSchemaNetworkUnarchivedEvent(HoldingSchemaNetwork sender, NetworkViewModel network) {
        super(HOLDING_SCHEMA_NETWORK_UNARCHIVED_EVENT_TYPE);

        this.sender = sender;
        this.network = network;
    }

    public HoldingSchemaNetwork getSender() {
        return this.sender;
    }

    public NetworkViewModel getNetwork() {
        return this.network;
    }
}
