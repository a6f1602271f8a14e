/*
 * Holds the observable state of the settings screen: the user's terminals, the selected
 * organization and the list of organizations, the organization settings being edited, an error
 * message and a flag for unsaved changes. Views bind to the exposed properties. Each setter posts
 * its change with Platform.runLater, so writes take effect later on the JavaFX Application Thread,
 * in the order they were posted.
 */
package com.selnenia.goodmanagement.app.models;

import com.selnenia.goodmanagement.classes.application.ApplicationTerminal;
import com.selnenia.goodmanagement.classes.interfaces.IModel;
import com.selnenia.goodmanagement.classes.models.OrganizationSettingsViewModel;
import com.selnenia.goodmanagement.classes.models.OrganizationViewModel;

import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public class SettingsModel implements IModel {

  // user info
  private final Property<ObservableList<ApplicationTerminal>> userTerminals =
      new SimpleObjectProperty<>(FXCollections.observableArrayList());
  private final Property<ApplicationTerminal> selectedTerminal = new SimpleObjectProperty<>(null);
  private final Property<OrganizationViewModel> selectedOrganization =
      new SimpleObjectProperty<>(null);
  private final Property<ObservableList<OrganizationViewModel>> organizations = new SimpleObjectProperty<>(
      FXCollections.observableArrayList());
  /**
   * Starts with a fresh OrganizationSettingsViewModel instead of null, so getSettings returns an
   * object before any settings are posted.
   */
  private final Property<OrganizationSettingsViewModel> settings = new SimpleObjectProperty<>(
      new OrganizationSettingsViewModel());

  // common
  private final StringProperty exceptionMessage = new SimpleStringProperty();
  /**
   * Starts false and changes only through setSaveRequired; nothing in this class raises it when
   * settings change.
   */
  private final BooleanProperty saveRequired = new SimpleBooleanProperty(false);

  /**
   * Assigns directly rather than through the setters, so the values are readable as soon as
   * construction ends.
   */
  public SettingsModel(ObservableList<ApplicationTerminal> userTerminals,
      ApplicationTerminal selectedTerminal, OrganizationViewModel organization) {
    this.userTerminals.setValue(userTerminals);
    this.selectedTerminal.setValue(selectedTerminal);
    this.selectedOrganization.setValue(organization);
  }

  // user info

  public ObservableList<ApplicationTerminal> getUserTerminals() {
    return userTerminals.getValue();
  }

  public Property<ObservableList<ApplicationTerminal>> userTerminalsProperty() {
    return userTerminals;
  }

  public void setUserTerminals(ObservableList<ApplicationTerminal> userTerminals) {
    // Replaces the list object, not its contents, after the posted update runs.
    Platform.runLater(() -> this.userTerminals.setValue(userTerminals));
  }

  public ApplicationTerminal getSelectedTerminal() {
    return selectedTerminal.getValue();
  }

  public Property<ApplicationTerminal> selectedTerminalProperty() {
    return selectedTerminal;
  }

  public void setSelectedTerminal(ApplicationTerminal value) {
    // Posting requires a started JavaFX toolkit, since Platform.runLater throws
    // IllegalStateException otherwise.
    Platform.runLater(() -> selectedTerminal.setValue(value));
  }

  public OrganizationViewModel getSelectedOrganization() {
    return selectedOrganization.getValue();
  }

  public Property<OrganizationViewModel> selectedOrganizationProperty() {
    return selectedOrganization;
  }

  public void setSelectedOrganization(OrganizationViewModel value) {
    // Changes only the selection; the settings object is not reloaded by this class.
    Platform.runLater(() -> selectedOrganization.setValue(value));
  }

  public ObservableList<OrganizationViewModel> getOrganizations() {
    return organizations.getValue();
  }

  public Property<ObservableList<OrganizationViewModel>> organizationsProperty() {
    return organizations;
  }

  public void setOrganizations(ObservableList<OrganizationViewModel> value) {
    Platform.runLater(() -> organizations.setValue(value));
  }

  public OrganizationSettingsViewModel getSettings() {
    return settings.getValue();
  }

  public Property<OrganizationSettingsViewModel> settingsProperty() {
    return settings;
  }

  public void setSettings(OrganizationSettingsViewModel value) {
    // Replaces the settings object as a whole: edits made on the previous instance are not carried
    // over, and listeners see the new instance once the posted update runs.
    Platform.runLater(() -> settings.setValue(value));
  }

  // common

  public String getExceptionMessage() {
    return exceptionMessage.getValue();
  }

  public StringProperty exceptionMessageProperty() {
    return exceptionMessage;
  }

  public void setExceptionMessage(String value) {
    // An equal message repeated triggers no listener, since the property only notifies on a
    // different value.
    Platform.runLater(() -> exceptionMessage.setValue(value));
  }

  public boolean isSaveRequired() {
    // Right after setSaveRequired this may still return the old value, because that write is
    // queued.
    return saveRequired.get();
  }

  public BooleanProperty saveRequiredProperty() {
    return saveRequired;
  }

  public void setSaveRequired(boolean value) {
    // The flag stays as set until another call changes it.
    Platform.runLater(() -> saveRequired.set(value));
  }

}
