/*
 * Models a staff member for a JavaFX UI as observable properties, one per field, each with a plain
 * getter, a setter and a property accessor that controls can bind to or observe. The constructor
 * binds the full name to the first and last names, so it is derived and read-only from outside.
 * Organization, terminals and contacts link this model to other view models; terminals and
 * contacts start as empty observable lists rather than null. Plain properties start at the JavaFX
 * defaults: null for text, objects and dates, 0 for the id and false for the flags.
 */
package com.selnenia.goodmanagement.classes.models.staff;

import com.selnenia.goodmanagement.api.enums.Gender;
import com.selnenia.goodmanagement.classes.models.OrganizationViewModel;
import com.selnenia.goodmanagement.classes.models.TerminalViewModel;

import java.time.LocalDate;

import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.Property;
import javafx.beans.property.ReadOnlyStringProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public class UserViewModel {
    private final IntegerProperty id =
            new SimpleIntegerProperty();
    private final StringProperty avatar =
            new SimpleStringProperty();
    private final StringProperty login =
            new SimpleStringProperty();
    private final StringProperty password =
            new SimpleStringProperty();
    private final StringProperty firstName =
            new SimpleStringProperty();
    private final StringProperty lastName =
            new SimpleStringProperty();
    /**
     * Never set directly: the constructor binds it, and calling set on a bound JavaFX property
     * throws a RuntimeException.
     */
    private final StringProperty fullName =
            new SimpleStringProperty();
    private final StringProperty middleName =
            new SimpleStringProperty();
    private final Property<LocalDate> birthday =
            new SimpleObjectProperty<>();
    private final Property<Gender> gender =
            new SimpleObjectProperty<>();
    private final Property<OrganizationViewModel> organization =
            new SimpleObjectProperty<>();
    /**
     * The property wraps a list, so changes come at two levels: edits to the current list fire
     * list-change events, while setTerminals swaps the whole list and fires only a property
     * change. A listener on the old list object sees no updates after a swap.
     */
    private final Property<ObservableList<TerminalViewModel>> terminals =
            new SimpleObjectProperty<>(FXCollections.observableArrayList());
    private final BooleanProperty isFired =
            new SimpleBooleanProperty();
    private final BooleanProperty isTrainee =
            new SimpleBooleanProperty();
    /**
     * Same two-level layout as terminals: a property holding an observable list of
     * ContactViewModel entries, non-null unless setContacts is given null.
     */
    private final Property<ObservableList<ContactViewModel>> contacts =
            new SimpleObjectProperty<>(FXCollections.observableArrayList());

    public UserViewModel() {
        // The binding recomputes whenever either name property changes and joins the two names
        // with one space, so Ann and Lee give Ann Lee. String.format prints a null name as the
        // text null, so a null first name with Lee gives null Lee, and an empty first name leaves
        // a leading space.
        fullName.bind(
            Bindings.createStringBinding(
                    () -> String.format("%s %s", getFirstName(), getLastName()),
                    firstNameProperty(),
                    lastNameProperty()
            )
        );
    }

    public int getId() {
        return id.get();
    }

    public IntegerProperty idProperty() {
        return id;
    }

    public void setId(int value) {
        id.set(value);
    }

    public String getAvatar() {
        return avatar.getValue();
    }

    public StringProperty avatarProperty() {
        return avatar;
    }

    public void setAvatar(String value) {
        avatar.setValue(value);
    }

    public String getLogin() {
        return login.get();
    }

    public StringProperty loginProperty() {
        return login;
    }

    public void setLogin(String value) {
        login.set(value);
    }

    public String getPassword() {
        return password.get();
    }

    public StringProperty passwordProperty() {
        return password;
    }

    public void setPassword(String value) {
        password.set(value);
    }

    public String getFirstName() {
        return firstName.get();
    }

    public StringProperty firstNameProperty() {
        return firstName;
    }

    public void setFirstName(String value) {
        firstName.set(value);
    }

    public String getLastName() {
        return lastName.get();
    }

    public StringProperty lastNameProperty() {
        return lastName;
    }

    public void setLastName(String value) {
        lastName.set(value);
    }

    public String getFullName() { return fullName.get(); }

    /**
     * Exposed as read-only so callers can observe the derived name but not set it and break the
     * binding.
     */
    public ReadOnlyStringProperty fullNameProperty() {
        return fullName;
    }

    public String getMiddleName() {
        return middleName.get();
    }

    public StringProperty middleNameProperty() {
        return middleName;
    }

    public void setMiddleName(String value) {
        middleName.set(value);
    }

    public LocalDate getBirthday() {
        return birthday.getValue();
    }

    public Property<LocalDate> birthdayProperty() {
        return birthday;
    }

    public void setBirthday(LocalDate value) {
        birthday.setValue(value);
    }

    public Gender getGender() {
        return gender.getValue();
    }

    public Property<Gender> genderProperty() {
        return gender;
    }

    public void setGender(Gender value) {
        gender.setValue(value);
    }

    public OrganizationViewModel getOrganization() {
        return organization.getValue();
    }

    public Property<OrganizationViewModel> organizationProperty() {
        return organization;
    }

    public void setOrganization(OrganizationViewModel value) {
        organization.setValue(value);
    }

    public ObservableList<TerminalViewModel> getTerminals() {
        return terminals.getValue();
    }

    public Property<ObservableList<TerminalViewModel>> terminalsProperty() {
        return terminals;
    }

    /**
     * Replaces the list object itself; the property keeps the reference it is given, so later
     * edits to that list show up here, and passing null makes getTerminals return null.
     */
    public void setTerminals(ObservableList<TerminalViewModel> value) {
        terminals.setValue(value);
    }

    public boolean isFired() {
        return isFired.get();
    }

    public BooleanProperty isFiredProperty() {
        return isFired;
    }

    public void setFired(boolean value) {
        isFired.set(value);
    }

    public boolean isTrainee() {
        return isTrainee.get();
    }

    public BooleanProperty isTraineeProperty() {
        return isTrainee;
    }

    public void setTrainee(boolean value) {
        isTrainee.set(value);
    }

    public ObservableList<ContactViewModel> getContacts() {
        return contacts.getValue();
    }

    public Property<ObservableList<ContactViewModel>> contactsProperty() {
        return contacts;
    }

    public void setContacts(ObservableList<ContactViewModel> value) {
        contactsProperty().setValue(value);
    }

    /**
     * Returns the bound full name as the text form of the user; it is never null, because the
     * binding always produces a formatted string.
     */
    @Override
    public String toString() {
        return getFullName();
    }

}
