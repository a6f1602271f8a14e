/*
 * Describes a terminal by its id, full and short names, subunit name, an organization id and a
 * nested user. Each field is bound to a JSON key by its SerializedName annotation, and the
 * accessors store and return values with no checks.
 */
package com.selnenia.goodmanagement.api.dto.terminal;

import com.google.gson.annotations.SerializedName;
import com.selnenia.goodmanagement.api.dto.user.UserShortDto;

public class TerminalAnnouncementDto {
    /**
     * Declared as Integer rather than int, so a missing organizationId key leaves it null instead
     * of 0; callers must check for null before unboxing it.
     */
    @SerializedName("organizationId")
    private Integer organizationId;

    @SerializedName("id")
    private int id;

    @SerializedName("name")
    private String name;

    @SerializedName("shortName")
    private String shortName;

    @SerializedName("subUnitName")
    private String subUnitName;

    @SerializedName("user")
    private UserShortDto user;

    public Integer getOrganizationId() {
        return organizationId;
    }

    public void setOrganizationId(Integer organizationId) {
        this.organizationId = organizationId;
    }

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

    public UserShortDto getUser() {
        return user;
    }

    public void setUser(UserShortDto user) {
        this.user = user;
    }
}
