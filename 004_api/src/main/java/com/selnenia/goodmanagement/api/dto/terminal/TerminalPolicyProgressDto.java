/*
 * Describes a terminal by its id, full and short names, full and short subunit names, a nested
 * UserEmptyDto, and its organization's id and name. Gson binds each field to its SerializedName
 * key, and the accessors read and replace fields without checks.
 */
package com.selnenia.goodmanagement.api.dto.terminal;

import com.google.gson.annotations.SerializedName;
import com.selnenia.goodmanagement.api.dto.user.UserEmptyDto;

public class TerminalPolicyProgressDto {
    @SerializedName("id")
    private int id;

    @SerializedName("name")
    private String name;

    @SerializedName("shortName")
    private String shortName;

    @SerializedName("subUnitName")
    private String subUnitName;

    /**
     * Stays null when absent; nothing fills it from subUnitName.
     */
    @SerializedName("shortSubUnitName")
    private String shortSubUnitName;

    /**
     * Null when the JSON has no user key.
     */
    @SerializedName("user")
    private UserEmptyDto user;

    /**
     * Declared as int, unlike the Integer organizationId in TerminalAnnouncementDto and
     * TerminalHoldingDto, so a missing key reads as 0 and cannot be told apart from an
     * organization whose id is 0.
     */
    @SerializedName("organizationId")
    private int organizationId;

    @SerializedName("organizationName")
    private String organizationName;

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

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public String getSubUnitName() {
        return subUnitName;
    }

    public void setSubUnitName(String subUnitName) {
        this.subUnitName = subUnitName;
    }

    public String getShortSubUnitName() {
        return shortSubUnitName;
    }

    public void setShortSubUnitName(String shortSubUnitName) {
        this.shortSubUnitName = shortSubUnitName;
    }

    public UserEmptyDto getUser() {
        return user;
    }

    public void setUser(UserEmptyDto user) {
        this.user = user;
    }

    public int getOrganizationId() {
        return organizationId;
    }

    public void setOrganizationId(int organizationId) {
        this.organizationId = organizationId;
    }

    public String getOrganizationName() {
        return organizationName;
    }

    public void setOrganizationName(String organizationName) {
        this.organizationName = organizationName;
    }
}
