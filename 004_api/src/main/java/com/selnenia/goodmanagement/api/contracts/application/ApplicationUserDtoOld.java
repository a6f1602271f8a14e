/*
 * Gson data carrier for an application user: id, first, last and middle name, one organization
 * terminal, a list of role terminals and a list of holding structures. Keys are read capitalized
 * or lowercase and written capitalized. Lists and nested objects stay null when their key is
 * absent, so a caller has to check for null before iterating instead of expecting an empty list.
 */
package com.selnenia.goodmanagement.api.contracts.application;

import com.google.gson.annotations.SerializedName;
import com.selnenia.goodmanagement.api.contracts.organizationschema.HoldingStructureDtoOld;

import java.util.List;

@Deprecated
public class ApplicationUserDtoOld {
    @SerializedName(value = "Id", alternate = "id")
    private int id;

    @SerializedName(value = "FirstName", alternate = "firstName")
    private String firstName;

    @SerializedName(value = "LastName", alternate = "lastName")
    private String lastName;

    @SerializedName(value = "MiddleName", alternate = "middleName")
    private String middleName;

    /**
     * A single nested object, while the role terminals arrive as a list of a different DTO type.
     */
    @SerializedName(value = "OrganizationTerminal", alternate = "organizationTerminal")
    private ApplicationOrganizationTerminalDtoOld organizationTerminal;

    /**
     * Gson builds this list while reading, as an ArrayList by default. The getter hands out that
     * same list, so any change made through it changes this object.
     */
    @SerializedName(value = "RoleTerminals", alternate = "roleTerminals")
    private List<ApplicationTerminalDtoOld> roleTerminals;

    @SerializedName(value = "Holdings", alternate = "holdings")
    private List<HoldingStructureDtoOld> holdings;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public ApplicationOrganizationTerminalDtoOld getOrganizationTerminal() {
        return organizationTerminal;
    }

    public void setOrganizationTerminal(ApplicationOrganizationTerminalDtoOld organizationTerminal) {
        this.organizationTerminal = organizationTerminal;
    }

    public List<ApplicationTerminalDtoOld> getRoleTerminals() {
        return roleTerminals;
    }

    public void setRoleTerminals(List<ApplicationTerminalDtoOld> roleTerminals) {
        this.roleTerminals = roleTerminals;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public List<HoldingStructureDtoOld> getHoldings() {
        return holdings;
    }

    public void setHoldings(List<HoldingStructureDtoOld> holdings) {
        this.holdings = holdings;
    }
}
