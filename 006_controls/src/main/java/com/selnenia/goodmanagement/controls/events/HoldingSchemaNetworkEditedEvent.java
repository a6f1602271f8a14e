/*
 * Reports an edited holding schema network, carrying the HoldingSchemaNetwork passed as sender and
 * the NetworkViewModel, both returned unchanged by the getters.
 */
package com.selnenia.goodmanagement.controls.events;

import com.selnenia.goodmanagement.classes.models.NetworkViewModel;
import com.selnenia.goodmanagement.controls.organizationstructure.holdingschema.HoldingSchemaNetwork;

import javafx.event.Event;
import javafx.event.EventType;

public class HoldingSchemaNetworkEditedEvent extends Event {
    private final HoldingSchemaNetwork sender;
    /**
     * The view model is held by reference, so reading it in the handler shows its current values,
     * not a snapshot taken at construction.
     */
    private final NetworkViewModel network;

    public static final EventType<HoldingSchemaNetworkEditedEvent> HOLDING_SCHEMA_NETWORK_EDITED_EVENT_TYPE =
            new EventType<HoldingSchemaNetworkEditedEvent>(ANY, "HOLDING_SCHEMA_NETWORK_EDITED");

    public HoldingSchemaNetworkEditedEvent(HoldingSchemaNetwork sender, NetworkViewModel network) {
        super(HOLDING_SCHEMA_NETWORK_EDITED_EVENT_TYPE);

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
