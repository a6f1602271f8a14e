/*
 * Reports that a holding schema network was archived, carrying the HoldingSchemaNetwork passed as
 * sender and the NetworkViewModel concerned, both returned exactly as given.
 */
package com.selnenia.goodmanagement.controls.events;

import com.selnenia.goodmanagement.classes.models.NetworkViewModel;
import com.selnenia.goodmanagement.controls.organizationstructure.holdingschema.HoldingSchemaNetwork;

import javafx.event.Event;
import javafx.event.EventType;

public class HoldingSchemaNetworkArchivedEvent extends Event {
    private final HoldingSchemaNetwork sender;
    private final NetworkViewModel network;

    /**
     * This type is separate from the edited and unarchived network events, which carry the same
     * two fields, so handlers choose the action by the type they register for.
     */
    public static final EventType<HoldingSchemaNetworkArchivedEvent> HOLDING_SCHEMA_NETWORK_ARCHIVED_EVENT_TYPE =
            new EventType<HoldingSchemaNetworkArchivedEvent>(ANY, "HOLDING_SCHEMA_NETWORK_ARCHIVED");

    public HoldingSchemaNetworkArchivedEvent(HoldingSchemaNetwork sender, NetworkViewModel network) {
        super(HOLDING_SCHEMA_NETWORK_ARCHIVED_EVENT_TYPE);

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
