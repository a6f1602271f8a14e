/*
 * Holds per-role mail counters as JavaFX integer properties, so screens can bind to them and see
 * updates when a setter changes a value. Each counter has the same three members: a plain getter,
 * a property accessor and a setter. The role id has only a getter and a setter. MailNotification
 * keeps a list of these objects and finds one by comparing getRoleId, so the role id is the lookup
 * key for the whole record.
 */
package com.selnenia.goodmanagement.api.longpolling.notifications;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;

public class MailCount {

    /**
     * Role id that MailNotification.getMailCountByRoleId matches against. Like every
     * SimpleIntegerProperty here it starts at 0, so a record whose role id was never set matches a
     * lookup for role 0.
     */
    private final IntegerProperty roleId = new SimpleIntegerProperty();

    public int getRoleId() {
        return roleId.get();
    }

    private final IntegerProperty inboxCount = new SimpleIntegerProperty();

    public int getInboxCount() {
        return inboxCount.get();
    }

    /**
     * Returns the live property, not its current value, so bindings and listeners attached here
     * follow later setInboxCount calls.
     */
    public IntegerProperty inboxCountProperty() {
        return inboxCount;
    }

    /**
     * Setting the same value again does not notify change listeners, because JavaFX fires change
     * events only when the value actually differs.
     */
    public void setInboxCount(int inboxCount) {
        this.inboxCount.set(inboxCount);
    }

    private final IntegerProperty outgoingCount = new SimpleIntegerProperty();

    public int getOutgoingCount() {
        return outgoingCount.get();
    }

    public IntegerProperty outgoingCountProperty() {
        return outgoingCount;
    }

    public void setOutgoingCount(int outgoingCount) {
        this.outgoingCount.set(outgoingCount);
    }

    private final IntegerProperty postponedCount = new SimpleIntegerProperty();

    public int getPostponedCount() {
        return postponedCount.get();
    }

    public IntegerProperty postponedCountProperty() {
        return postponedCount;
    }

    public void setPostponedCount(int postponedCount) {
        this.postponedCount.set(postponedCount);
    }

    private final IntegerProperty infoCount = new SimpleIntegerProperty();

    public int getInfoCount() {
        return infoCount.get();
    }

    public IntegerProperty infoCountProperty() {
        return infoCount;
    }

    public void setInfoCount(int infoCount) {
        this.infoCount.set(infoCount);
    }

    private final IntegerProperty draftCount = new SimpleIntegerProperty();

    public int getDraftCount() {
        return draftCount.get();
    }

    public IntegerProperty draftCountProperty() {
        return draftCount;
    }

    public void setDraftCount(int draftCount) {
        this.draftCount.set(draftCount);
    }

    /**
     * Changing the role id after the record is in MailNotification's list changes which lookup
     * finds it.
     */
    public void setRoleId(int roleId) {
        this.roleId.set(roleId);
    }

    /**
     * Important counters are kept apart from inboxCount and outgoingCount, and nothing in this
     * class derives one from the other, so each must be set on its own.
     */
    private final IntegerProperty inboxImportantCount = new SimpleIntegerProperty();

    public int getInboxImportantCount() {
        return inboxImportantCount.get();
    }

    public IntegerProperty inboxImportantCountProperty() {
        return inboxImportantCount;
    }

    public void setInboxImportantCount(int inboxImportantCount) {
        this.inboxImportantCount.set(inboxImportantCount);
    }

    private final IntegerProperty outgoingImportantCount = new SimpleIntegerProperty();

    public int getOutgoingImportantCount() {
        return outgoingImportantCount.get();
    }

    public IntegerProperty outgoingImportantCountProperty() {
        return outgoingImportantCount;
    }

    public void setOutgoingImportantCount(int outgoingImportantCount) {
        this.outgoingImportantCount.set(outgoingImportantCount);
    }

    private final IntegerProperty policyCount = new SimpleIntegerProperty();

    public int getPolicyCount() {
        return policyCount.get();
    }

    public IntegerProperty policyCountProperty() {
        return policyCount;
    }

    public void setPolicyCount(int policyCount) {
        this.policyCount.set(policyCount);
    }
}
