/*
 * Fires a data-less JavaFX event for organization creation in the holding viewer, so handlers
 * react to its type alone.
 */
package com.selnenia.goodmanagement.controls.events;

import javafx.event.Event;
import javafx.event.EventType;

public class HoldingViewerCreateOrganizationEvent extends Event {

    /**
     * The constant and label say CREATED while the class says Create; matching uses only the
     * constant object.
     */
    public static final EventType<HoldingViewerCreateOrganizationEvent> HOLDING_VIEWER_CREATED_ORGANIZATION_EVENT_TYPE =
            new EventType<HoldingViewerCreateOrganizationEvent>(ANY, "HOLDING_VIEWER_CREATED_ORGANIZATION");

    public HoldingViewerCreateOrganizationEvent() {
        super(HOLDING_VIEWER_CREATED_ORGANIZATION_EVENT_TYPE);
    }

}
