/*
 * Describes a terminal by its id, name, subunit name and organization id. Its parent is reduced to
 * a TerminalEmptyDto that holds only the parent's id.
 */
package com.selnenia.goodmanagement.api.dto.terminal;

import com.google.gson.annotations.SerializedName;

public class TerminalHoldingDto {
    @SerializedName("id")
    private int id;

    /**
     * Null when the JSON has no parent key, so check getParent() before asking it for an id.
     */
    @SerializedName("parent")
    private TerminalEmptyDto parent;

    @SerializedName("name")
    private String name;

    @SerializedName("subUnitName")
    private String subUnitName;

    /**
     * An Integer, so a missing organizationId stays null rather than becoming 0.
     */
    @SerializedName("organizationId")
    private Integer organizationId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public TerminalEmptyDto getParent() {
        return parent;
    }

    public void setParent(TerminalEmptyDto parent) {
        this.parent = parent;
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

    public Integer getOrganizationId() {
        return organizationId;
    }

    public void setOrganizationId(Integer organizationId) {
        this.organizationId = organizationId;
    }
}
