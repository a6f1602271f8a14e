/*
 * Holds the login screen's state as JavaFX properties: tenant, organization and user choices, the
 * password field, status and error text, and subscription status with its message. Only the
 * constructor writes synchronously, setting the tenant. Every setter posts its write with
 * Platform.runLater, so a value set from a background thread becomes visible to getters and bound
 * controls only after the JavaFX application thread processes it, in the order the calls were
 * made.
 */
package com.selnenia.goodmanagement.app.models;

import com.selnenia.goodmanagement.classes.models.OrganizationViewModel;
import com.selnenia.goodmanagement.classes.models.staff.UserViewModel;

import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public class LoginModel {
    /**
     * Set synchronously by the constructor, so it is available before any binding or queued setter
     * runs.
     */
    private final StringProperty tenant = new SimpleStringProperty();
    private final Property<ObservableList<OrganizationViewModel>> organizations = new SimpleObjectProperty<>(
            FXCollections.observableArrayList());
    private final Property<OrganizationViewModel> selectedOrganization = new SimpleObjectProperty<>(null);
    private final Property<ObservableList<UserViewModel>> users = new SimpleObjectProperty<>(
            FXCollections.observableArrayList());
    private final Property<UserViewModel> selectedUser = new SimpleObjectProperty<>(null);
    private final StringProperty exceptionMessage = new SimpleStringProperty();
    private final StringProperty status = new SimpleStringProperty();
    private final StringProperty password = new SimpleStringProperty();
    /**
     * Defaults to true, so until setSubscriptionStatus(false) has been applied, anything bound to
     * this property treats the subscription as active.
     */
    private final BooleanProperty subscriptionStatus = new SimpleBooleanProperty(true);
    private final StringProperty subscriptionMessage = new SimpleStringProperty();
    public LoginModel(String tenant) {
        // Uses set directly rather than Platform.runLater, so the tenant can be read on any thread
        // right after construction.
        this.tenant.set(tenant);
    }

    public String getTenant() {
        return tenant.getValue();
    }

    public StringProperty tenantProperty() {
        return tenant;
    }

    public void setTenant(String value) {
        // Queued to the FX thread. Calling getTenant immediately afterwards returns the previous
        // tenant.
        Platform.runLater(() -> tenant.setValue(value));
    }

    public ObservableList<OrganizationViewModel> getOrganizations() {
        return organizations.getValue();
    }

    public Property<ObservableList<OrganizationViewModel>> organizationsProperty() {
        return organizations;
    }

    public void setOrganizations(ObservableList<OrganizationViewModel> organizations) {
        // Replaces the list instance. Any selection in selectedOrganization is not cleared here
        // and must be reset separately if it no longer belongs to the new list.
        Platform.runLater(() -> this.organizations.setValue(organizations));
    }

    public OrganizationViewModel getSelectedOrganization() {
        return selectedOrganization.getValue();
    }

    public Property<OrganizationViewModel> selectedOrganizationProperty() {
        return selectedOrganization;
    }

    public void setSelectedOrganization(OrganizationViewModel organization) {
        // Deferred write. A listener on selectedOrganizationProperty that loads users runs on the
        // FX thread once this is applied.
        Platform.runLater(() -> selectedOrganization.setValue(organization));
    }

    public ObservableList<UserViewModel> getUsers() {
        return users.getValue();
    }

    public Property<ObservableList<UserViewModel>> usersProperty() {
        return users;
    }

    public void setUsers(ObservableList<UserViewModel> value) {
        // A different list instance notifies property listeners. Changes made to the elements of
        // the current list notify only listeners on that list.
        Platform.runLater(() -> users.setValue(value));
    }

    public UserViewModel getSelectedUser() {
        return selectedUser.getValue();
    }

    public Property<UserViewModel> selectedUserProperty() {
        return selectedUser;
    }

    public void setSelectedUser(UserViewModel value) {
        Platform.runLater(() -> selectedUser.setValue(value));
    }

    public String getExceptionMessage() {
        return exceptionMessage.getValue();
    }

    public StringProperty exceptionMessageProperty() {
        return exceptionMessage;
    }

    public void setExceptionMessage(String value) {
        Platform.runLater(() -> exceptionMessage.setValue(value));
    }

    public String getStatus() {
        return status.get();
    }

    public StringProperty statusProperty() {
        return status;
    }

    public void setStatus(String value) {
        Platform.runLater(() -> status.set(value));
    }

    public String getPassword() {
        return password.getValue();
    }

    public StringProperty passwordProperty() {
        return password;
    }

    public void setPassword(String value) {
        // Like every setter here, the write is queued; a bidirectional binding to a text field is
        // the usual source of updates on the FX thread.
        Platform.runLater(() -> password.setValue(value));
    }

    public boolean isSubscriptionStatus() {
        return subscriptionStatus.get();
    }

    public BooleanProperty subscriptionStatusProperty() {
        return subscriptionStatus;
    }

    public void setSubscriptionStatus(boolean value) {
        // Queued to the FX thread. Reading isSubscriptionStatus right after a call with false can
        // still return true until that task runs.
        Platform.runLater(() -> subscriptionStatus.set(value));
    }

    public String getSubscriptionMessage() {
        return subscriptionMessage.getValue();
    }

    public StringProperty subscriptionMessageProperty() {
        return subscriptionMessage;
    }

    public void setSubscriptionMessage(String value) {
        Platform.runLater(() -> subscriptionMessage.setValue(value));
    }
}
