/*
 * A request to edit terminal levels from the viewer that carries no data, so nothing in the event
 * names a level or a terminal.
 */
package com.selnenia.goodmanagement.controls.events;

import javafx.event.Event;
import javafx.event.EventType;

public class OrganizationStructureViewerTerminalLevelEditEvent extends Event {
    public static final EventType<OrganizationStructureViewerTerminalLevelEditEvent>
            ORGANIZATION_STRUCTURE_VIEWER_TERMINAL_LEVEL_EDIT_EVENT_TYPE =
            new EventType<>(Event.ANY, "ORGANIZATION_STRUCTURE_VIEWER_TERMINAL_LEVEL_EDIT");

    /**
     * Source and target default to Event.NULL_SOURCE_TARGET until the event is fired.
     */
    public OrganizationStructureViewerTerminalLevelEditEvent() {
        super(ORGANIZATION_STRUCTURE_VIEWER_TERMINAL_LEVEL_EDIT_EVENT_TYPE);
    }
}
