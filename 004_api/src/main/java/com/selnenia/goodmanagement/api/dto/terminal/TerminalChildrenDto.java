/*
 * Describes one child terminal by its id, name, subunit name, nested user and organization. Gson
 * maps every field through its SerializedName key, and the accessors only read or write fields.
 */
package com.selnenia.goodmanagement.api.dto.terminal;

import com.google.gson.annotations.SerializedName;
import com.selnenia.goodmanagement.api.dto.organization.OrganizationShortDto;
import com.selnenia.goodmanagement.api.dto.user.UserTerminalChildDto;

public class TerminalChildrenDto {
    /**
     * Reads as 0 when the id key is missing.
     */
    @SerializedName("id")
    private int id;

    @SerializedName("name")
    private String name;

    @SerializedName("subUnitName")
    private String subUnitName;

    /**
     * The user and organization arrive as nested JSON objects and stay null when their keys are
     * absent, so readers must check them before use.
     */
    @SerializedName("user")
    private UserTerminalChildDto user;

    @SerializedName("organization")
    private OrganizationShortDto organization;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSubUnitName() {
        return subUnitName;
    }

    public void setSubUnitName(String subUnitName) {
        this.subUnitName = subUnitName;
    }

    public UserTerminalChildDto getUser() {
        return user;
    }

    public void setUser(UserTerminalChildDto user) {
        this.user = user;
    }

    public OrganizationShortDto getOrganization() {
        return organization;
    }

    public void setOrganization(OrganizationShortDto organization) {
        this.organization = organization;
    }
}
