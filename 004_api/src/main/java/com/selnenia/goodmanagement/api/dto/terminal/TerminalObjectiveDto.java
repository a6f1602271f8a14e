/*
 * Pairs a terminal's id and name with a nested UserShortDto and OrganizationShortDto, bound to
 * JSON keys by SerializedName; the accessors store whatever they are given, including null.
 */
package com.selnenia.goodmanagement.api.dto.terminal;

import com.google.gson.annotations.SerializedName;
import com.selnenia.goodmanagement.api.dto.organization.OrganizationShortDto;
import com.selnenia.goodmanagement.api.dto.user.UserShortDto;

public class TerminalObjectiveDto {
    /**
     * A missing id reads as 0.
     */
    @SerializedName("id")
    private int id;

    @SerializedName("name")
    private String name;

    /**
     * A missing user or organization key leaves that reference null, so dereference it only after
     * a check.
     */
    @SerializedName("user")
    private UserShortDto user;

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

    public UserShortDto getUser() {
        return user;
    }

    public void setUser(UserShortDto user) {
        this.user = user;
    }

    public OrganizationShortDto getOrganization() {
        return organization;
    }

    public void setOrganization(OrganizationShortDto organization) {
        this.organization = organization;
    }
}
