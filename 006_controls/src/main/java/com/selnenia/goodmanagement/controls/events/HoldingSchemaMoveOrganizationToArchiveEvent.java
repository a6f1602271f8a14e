/*
 * Requests that an organization be moved to the archive, carrying the OrganizationViewModel and a
 * flag for its descendants; any archiving is left to the handler.
 */
package com.selnenia.goodmanagement.controls.events;

import com.selnenia.goodmanagement.classes.models.OrganizationViewModel;

import javafx.event.Event;
import javafx.event.EventType;

public class HoldingSchemaMoveOrganizationToArchiveEvent extends Event {
    private final OrganizationViewModel organization;
    /**
     * When true, the handler is asked to include the organization's descendants as well; the event
     * itself does no traversal.
     */
    private final boolean includeDescendants;

    public static final EventType<HoldingSchemaMoveOrganizationToArchiveEvent> HOLDING_SCHEMA_MOVE_ORGANIZATION_TO_ARCHIVE_EVENT_TYPE =
            new EventType<HoldingSchemaMoveOrganizationToArchiveEvent>(ANY, "HOLDING_SCHEMA_MOVE_ORGANIZATION_TO_ARCHIVE");

    public HoldingSchemaMoveOrganizationToArchiveEvent(OrganizationViewModel organization, boolean includeDescendants) {
        super(HOLDING_SCHEMA_MOVE_ORGANIZATION_TO_ARCHIVE_EVENT_TYPE);

        this.organization = organization;
        this.includeDescendants = includeDescendants;
    }

    public OrganizationViewModel getOrganization() {
        return this.organization;
    }

    public boolean isIncludeDescendants() {
        return includeDescendants;
    }
}
