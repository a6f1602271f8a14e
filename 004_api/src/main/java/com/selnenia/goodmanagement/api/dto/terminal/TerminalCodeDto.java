/*
 * Groups a terminal's id and subunit name with a list of TerminalCodeChildDto entries read from
 * the JSON key children.
 */
package com.selnenia.goodmanagement.api.dto.terminal;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TerminalCodeDto {
    @SerializedName("children")
    private List<TerminalCodeChildDto> children;

    @SerializedName("id")
    private int id;

    @SerializedName("subUnitName")
    private String subUnitName;

    /**
     * Returns the stored list itself, not a copy; it is null, not empty, when children is absent
     * from the JSON.
     */
    public List<TerminalCodeChildDto> getChildren() {
        return children;
    }

    public void setChildren(List<TerminalCodeChildDto> children) {
        this.children = children;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSubUnitName() {
        return subUnitName;
    }

    public void setSubUnitName(String subUnitName) {
        this.subUnitName = subUnitName;
    }
}
