/*
 * Describes an application user as Gson binds it: login, avatar, first, middle and last names, the
 * organization, the role terminals and the holding structures. The class only holds data, and
 * every member is a field with its getter and setter.
 */
package com.selnenia.goodmanagement.api.dto.application;

import com.google.gson.annotations.SerializedName;
import com.selnenia.goodmanagement.api.dto.organizationschema.HoldingStructureDto;

import java.util.List;

/**
 * id is a primitive, so a missing key gives 0, which cannot be told apart from a real id of 0.
 * Every other field stays null when its key is absent.
 */
public class ApplicationUserDto {
    @SerializedName("avatar")
    private String avatar;

    @SerializedName("id")
    private int id;

    @SerializedName("login")
    private String login;

    @SerializedName("firstName")
    private String firstName;

    @SerializedName("lastName")
    private String lastName;

    /**
     * Read from the organizationTerminal key into an ApplicationOrganizationDto, and null when
     * that key is missing or null.
     */
    @SerializedName("organizationTerminal")
    private ApplicationOrganizationDto organizationTerminal;

    /**
     * Each element is a full ApplicationTerminalDto with its own permission maps, so this list
     * carries permissions separately for each terminal.
     */
    @SerializedName("roleTerminals")
    private List<ApplicationTerminalDto> roleTerminals;

    @SerializedName("middleName")
    private String middleName;

    @SerializedName("holdings")
    private List<HoldingStructureDto> holdings;

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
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

    public ApplicationOrganizationDto getOrganizationTerminal() {
        return organizationTerminal;
    }

    public void setOrganizationTerminal(ApplicationOrganizationDto organizationTerminal) {
        this.organizationTerminal = organizationTerminal;
    }

    /**
     * Returns the list held in the field without copying it. Null means the key was absent or null
     * in the JSON.
     */
    public List<ApplicationTerminalDto> getRoleTerminals() {
        return roleTerminals;
    }

    public void setRoleTerminals(List<ApplicationTerminalDto> roleTerminals) {
        this.roleTerminals = roleTerminals;
    }

    public String getMiddleName() {
        return middleName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public List<HoldingStructureDto> getHoldings() {
        return holdings;
    }

    public void setHoldings(List<HoldingStructureDto> holdings) {
        this.holdings = holdings;
    }
}
