/*
 * Carries a saved terminal level and the TerminalLevelViewer that raised it to handlers of
 * ORGANIZATION_SCHEMA_LEVEL_SAVED_EVENT_TYPE. Both values are fixed at construction and read back
 * through the getters.
 */
package com.selnenia.goodmanagement.controls.events;

import com.selnenia.goodmanagement.classes.models.TerminalLevelViewModel;
import com.selnenia.goodmanagement.controls.organizationstructure.TerminalLevelViewer;

import javafx.event.Event;
import javafx.event.EventType;

public class OrganizationSchemaLevelSavedEvent extends Event {

    private final TerminalLevelViewer sender;
    private final TerminalLevelViewModel level;

    /**
     * This type is a direct child of Event.ANY, so handlers added for Event.ANY also see it. Its
     * name must stay unique among Event.ANY subtypes, because JavaFX refuses to register a
     * duplicate.
     */
    public static final EventType<OrganizationSchemaLevelSavedEvent> ORGANIZATION_SCHEMA_LEVEL_SAVED_EVENT_TYPE =
            new EventType<>(Event.ANY, "ORGANIZATION_SCHEMA_LEVEL_SAVED");

    public OrganizationSchemaLevelSavedEvent(TerminalLevelViewer sender, TerminalLevelViewModel level) {
        super(ORGANIZATION_SCHEMA_LEVEL_SAVED_EVENT_TYPE);
        this.sender = sender;
        this.level = level;
    }

    public TerminalLevelViewer getSender() {
        return sender;
    }

    public TerminalLevelViewModel getLevel() {
        return level;
    }
}
