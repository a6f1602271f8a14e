/*
 * Holds the observable state of the staff screens: the user's terminals and selected organization,
 * the active section, the staff list with its selected user, the organization's terminals and the
 * holding organizations. Views bind to the exposed properties. Each setter posts its change with
 * Platform.runLater, so updates happen later on the JavaFX Application Thread in posting order,
 * and a getter called right after a setter may return the old value.
 */
package com.selnenia.goodmanagement.app.models;

import com.selnenia.goodmanagement.app.views.StaffView;
import com.selnenia.goodmanagement.classes.application.ApplicationTerminal;
import com.selnenia.goodmanagement.classes.interfaces.IModel;
import com.selnenia.goodmanagement.classes.models.OrganizationViewModel;
import com.selnenia.goodmanagement.classes.models.TerminalViewModel;
import com.selnenia.goodmanagement.classes.models.staff.UserViewModel;

import javafx.application.Platform;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

/**
 * Every field is final, so a bound Property object never changes; only the value it holds is
 * replaced.
 */
public class StaffModel implements IModel {

  // user info
  private final Property<ObservableList<ApplicationTerminal>> userTerminals =
      new SimpleObjectProperty<>(FXCollections.observableArrayList());
  /**
   * Starts as null and is filled by the constructor.
   */
  private final Property<ApplicationTerminal> selectedTerminal = new SimpleObjectProperty<>(null);
  private final Property<OrganizationViewModel> selectedOrganization =
      new SimpleObjectProperty<>(null);
  /**
   * List properties start with an empty observable list, so getters return an empty list rather
   * than null until a setter replaces it.
   */
  private final Property<ObservableList<OrganizationViewModel>> organizations = new SimpleObjectProperty<>(
      FXCollections.observableArrayList());

  // common
  private final Property<StaffView.StaffSection> section = new SimpleObjectProperty<>(StaffView.StaffSection.STAFF);
  /**
   * Created without a value, so it reads as null until a message is posted.
   */
  private final StringProperty exceptionMessage = new SimpleStringProperty();

  // staff
  private final Property<ObservableList<UserViewModel>> staff = new SimpleObjectProperty<>(
      FXCollections.observableArrayList());
  /**
   * Null until a user is posted through setSelectedUser.
   */
  private final Property<UserViewModel> selectedUser = new SimpleObjectProperty<>();

  // terminals
  private final Property<ObservableList<TerminalViewModel>> organizationTerminals = new SimpleObjectProperty<>(
      FXCollections.observableArrayList());

  /**
   * Starts as an empty list, like the other list properties.
   */
  private final Property<ObservableList<OrganizationViewModel>> holdingOrganizations =
      new SimpleObjectProperty<>(FXCollections.observableArrayList());


  /**
   * Assigns the three values directly, so they are visible as soon as the constructor returns;
   * passing null userTerminals leaves that property null instead of the default empty list.
   */
  public StaffModel(ObservableList<ApplicationTerminal> userTerminals,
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
    // Replaces the list object itself; anyone holding the previous list is not affected.
    Platform.runLater(() -> this.userTerminals.setValue(userTerminals));
  }

  public ApplicationTerminal getSelectedTerminal() {
    return selectedTerminal.getValue();
  }

  public Property<ApplicationTerminal> selectedTerminalProperty() {
    return selectedTerminal;
  }

  public void setSelectedTerminal(ApplicationTerminal value) {
    // Queued on the FX thread; Platform.runLater throws IllegalStateException if the toolkit has
    // not started.
    Platform.runLater(() -> selectedTerminal.setValue(value));
  }

  public OrganizationViewModel getSelectedOrganization() {
    return selectedOrganization.getValue();
  }

  public Property<OrganizationViewModel> selectedOrganizationProperty() {
    return selectedOrganization;
  }

  public void setSelectedOrganization(OrganizationViewModel value) {
    // Changes only the selection; staff and terminal lists are not reloaded here.
    Platform.runLater(() -> selectedOrganization.setValue(value));
  }

  public ObservableList<OrganizationViewModel> getOrganizations() {
    return organizations.getValue();
  }

  public Property<ObservableList<OrganizationViewModel>> organizationsProperty() {
    return organizations;
  }

  public void setOrganizations(ObservableList<OrganizationViewModel> value) {
    // Swaps in a whole new organizations list once the posted update runs.
    Platform.runLater(() -> organizations.setValue(value));
  }

  // common

  public StaffView.StaffSection getSection() {
    // The section starts as STAFF until setSection's posted update runs.
    return section.getValue();
  }

  public Property<StaffView.StaffSection> sectionProperty() {
    return section;
  }

  public void setSection(StaffView.StaffSection value) {
    // Queued like every other setter; listeners on sectionProperty see the new section only when
    // the posted update runs.
    Platform.runLater(() -> section.setValue(value));
  }

  public String getExceptionMessage() {
    return exceptionMessage.getValue();
  }

  public StringProperty exceptionMessageProperty() {
    return exceptionMessage;
  }

  public void setExceptionMessage(String value) {
    // Repeating the same text triggers no listener, since the property only notifies on a
    // different value.
    Platform.runLater(() -> exceptionMessage.setValue(value));
  }


  // staff

  public ObservableList<UserViewModel> getStaff() {
    // Returns the current list object; changing its contents changes the model's list without a
    // setter.
    return staff.getValue();
  }

  public Property<ObservableList<UserViewModel>> staffProperty() {
    return staff;
  }

  public void setStaff(ObservableList<UserViewModel> value) {
    // Replaces the staff list; selectedUser is left as is, so it may refer to a user from the
    // previous list.
    Platform.runLater(() -> staff.setValue(value));
  }

  public UserViewModel getSelectedUser() {
    return selectedUser.getValue();
  }

  public Property<UserViewModel> selectedUserProperty() {
    return selectedUser;
  }

  public void setSelectedUser(UserViewModel value) {
    // Null clears the selection once the posted update runs.
    Platform.runLater(() -> selectedUser.setValue(value));
  }

  // terminals

  public ObservableList<TerminalViewModel> getOrganizationTerminals() {
    // Holds TerminalViewModel items, unlike userTerminals, which holds ApplicationTerminal items.
    return organizationTerminals.getValue();
  }

  public Property<ObservableList<TerminalViewModel>> organizationTerminalsProperty() {
    return organizationTerminals;
  }

  public void setOrganizationTerminals(ObservableList<TerminalViewModel> value) {
    // Replaces the organization terminal list as a whole once the posted update runs.
    Platform.runLater(() -> organizationTerminals.setValue(value));
  }

  // holding organizations

  public ObservableList<OrganizationViewModel> getHoldingOrganizations() {
    return holdingOrganizations.getValue();
  }

  /**
   * Returns the property itself rather than its list, for binding.
   */
  public Property<ObservableList<OrganizationViewModel>> holdingOrganizations() {
    return holdingOrganizations;
  }

  public void setHoldingOrganizations(ObservableList<OrganizationViewModel> value) {
    // Replaces the holding organizations list as a whole once the posted update runs.
    Platform.runLater(() -> holdingOrganizations.setValue(value));
  }
}
