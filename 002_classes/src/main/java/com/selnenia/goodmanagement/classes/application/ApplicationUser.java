/*
 * Observable bean for the signed-in user, each value held in a JavaFX property so views can bind
 * to it. The id starts at 0 and every other value at null. getSelectedRole falls back to the first
 * entry of roleTerminals while no role is set, so the stored role and the terminal list work
 * together; setting the role back to null brings the fallback back.
 */
package com.selnenia.goodmanagement.classes.application;

import com.selnenia.goodmanagement.classes.models.HoldingStructure;

import java.util.List;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

/**
 * The signed-in user: name, login and avatar, the user's organization, the terminals (roles) the
 * user holds with the one selected, and the holding structure the user can see.
 */
public class ApplicationUser {
    /**
     * Starts at 0, so a user not yet filled reads 0.
     */
    private final IntegerProperty id = new SimpleIntegerProperty(0);
    public IntegerProperty idProperty() { return id; }
    public int getId() { return id.get(); }
    public void setId(int value) { idProperty().setValue(value); }

    private final StringProperty login = new SimpleStringProperty();
    public StringProperty loginProperty() { return login; }
    public String getLogin() { return login.get(); }
    public void setLogin(String value) { loginProperty().setValue(value); }

    private final StringProperty firstName = new SimpleStringProperty();
    public StringProperty firstNameProperty() { return firstName; }
    public String getFirstName() { return firstName.get(); }
    public void setFirstName(String value) { firstNameProperty().setValue(value); }

    private final StringProperty lastName = new SimpleStringProperty();
    public StringProperty lastNameProperty() { return lastName; }
    public String getLastName() { return lastName.get(); }
    public void setLastName(String value) { lastNameProperty().setValue(value); }

    private final StringProperty middleName = new SimpleStringProperty();
    public StringProperty middleNameProperty() { return middleName; }
    public String getMiddleName() { return middleName.get(); }
    public void setMiddleName(String value) { middleNameProperty().setValue(value); }

    private final StringProperty avatar = new SimpleStringProperty();
    public StringProperty avatarProperty() { return avatar; }
    public String getAvatar() { return avatar.get(); }
    public void setAvatar(String value) { avatarProperty().setValue(value); }

    /**
     * Typed as the Property interface, so callers use getValue and setValue.
     */
    private final Property<ApplicationOrganization> organizationTerminal = new SimpleObjectProperty<>();
    public Property<ApplicationOrganization> organizationTerminalProperty() { return organizationTerminal; }
    public ApplicationOrganization getOrganizationTerminal() { return organizationTerminal.getValue(); }
    public void setOrganizationTerminal(ApplicationOrganization value) { organizationTerminalProperty().setValue(value); }

    /**
     * Null until set; the mappers fill it.
     */
    private final Property<List<ApplicationTerminal>> roleTerminals = new SimpleObjectProperty<>();
    public Property<List<ApplicationTerminal>> roleTerminalsProperty() { return roleTerminals; }
    public List<ApplicationTerminal> getRoleTerminals() { return roleTerminals.getValue(); }
    /**
     * Replaces the whole list; adding to or removing from the list in place does not notify
     * listeners on roleTerminalsProperty.
     */
    public void setRoleTerminals(List<ApplicationTerminal> value) { roleTerminalsProperty().setValue(value); }

    /**
     * The role the user works under. The mappers do not set it, so until one is chosen the first
     * role terminal is taken (null while the user has none).
     */
    private final Property<ApplicationTerminal> selectedRole = new SimpleObjectProperty<>();
    /**
     * Exposes only the stored value, so a binding on it sees null while getSelectedRole returns
     * the fallback role.
     */
    public Property<ApplicationTerminal> selectedRoleProperty() { return selectedRole; }
    public ApplicationTerminal getSelectedRole() {
        // Example: roles [A, B] with nothing selected give A; after setSelectedRole(B) they give
        // B; an empty or null list with nothing selected gives null.
        if (selectedRole.getValue() == null && getRoleTerminals() != null && !getRoleTerminals().isEmpty()) {
            return getRoleTerminals().get(0);
        }
        return selectedRole.getValue();
    }
    public void setSelectedRole(ApplicationTerminal value) { selectedRoleProperty().setValue(value); }

    /**
     * Null until set; like roleTerminals, only setHoldings notifies listeners, not changes inside
     * the list.
     */
    private final Property<List<HoldingStructure>> holdings = new SimpleObjectProperty<>();
    public Property<List<HoldingStructure>> holdingsProperty() { return holdings; }
    public List<HoldingStructure> getHoldings() { return holdings.getValue(); }
    public void setHoldings(List<HoldingStructure> value) { holdingsProperty().setValue(value); }
}
