/*
 * JavaFX event that carries an ArchivedOrganizationsDialog together with two OrganizationViewModel
 * values, an organization and a parent, to any handler registered for its event type. The
 * constructor fixes the type and stores all three references. The getters hand them back as
 * stored, and no method of this class replaces them.
 */
package com.selnenia.goodmanagement.controls.enums;

import com.selnenia.goodmanagement.classes.models.OrganizationViewModel;
import com.selnenia.goodmanagement.controls.dialogs.ArchivedOrganizationsDialog;

import javafx.event.Event;
import javafx.event.EventType;

public class ArchivedOrganizationDialogGlobalUnarchiveEvent extends Event {
    //#region Fields
    private ArchivedOrganizationsDialog dialog;
    private OrganizationViewModel organization;
    private OrganizationViewModel parent;


    /**
     * Built with Event.ANY as its parent, so handlers added for Event.ANY receive this event as
     * well as handlers added for this exact type object.
     */
    public static final EventType<ArchivedOrganizationDialogGlobalUnarchiveEvent> ARCHIVED_ORGANIZATION_DIALOG_GLOBAL_UNARCHIVE_EVENT_TYPE = new EventType<>(ANY, "ARCHIVED_ORGANIZATION_DIALOG_GLOBAL_UNARCHIVE");
    //#endregion

    //#region Constructors
    public ArchivedOrganizationDialogGlobalUnarchiveEvent(ArchivedOrganizationsDialog dialog, OrganizationViewModel organization, OrganizationViewModel parent) {
        super(ARCHIVED_ORGANIZATION_DIALOG_GLOBAL_UNARCHIVE_EVENT_TYPE);
        this.dialog = dialog;
        this.organization = organization;
        this.parent = parent;
    }
    //#endregion

    //#region Properties
    public ArchivedOrganizationsDialog getDialog() {
        return dialog;
    }

    public OrganizationViewModel getOrganization() {
        return organization;
    }

    public OrganizationViewModel getParent() {
        return parent;
    }
    //#endregion
}
