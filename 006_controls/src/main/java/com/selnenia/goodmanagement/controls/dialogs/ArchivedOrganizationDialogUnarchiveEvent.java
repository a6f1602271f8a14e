/*
 * Event that carries one OrganizationViewModel, so a handler further up the node tree can start
 * unarchiving that organization; ArchivedOrganizationsDialog listens for it on its list.
 */
package com.selnenia.goodmanagement.controls.dialogs;

import com.selnenia.goodmanagement.classes.models.OrganizationViewModel;

import javafx.event.Event;
import javafx.event.EventType;

public class ArchivedOrganizationDialogUnarchiveEvent extends Event {
    private final OrganizationViewModel organization;

    /**
     * Derived directly from Event.ANY, so handlers registered for Event.ANY also receive it.
     */
    public static final EventType<ArchivedOrganizationDialogUnarchiveEvent> ARCHIVED_ORGANIZATION_DIALOG_UNARCHIVE_EVENT_TYPE =
            new EventType<>(Event.ANY, "ARCHIVED_ORGANIZATION_DIALOG_UNARCHIVE");

    public ArchivedOrganizationDialogUnarchiveEvent(OrganizationViewModel organization) {
        super(ARCHIVED_ORGANIZATION_DIALOG_UNARCHIVE_EVENT_TYPE);
        this.organization = organization;
    }

    public OrganizationViewModel getOrganization() {
        return organization;
    }
}
