/*
 * Describes a node of an organization-scheme template as a Gson-mapped bean whose children list
 * holds nodes of the same type, so a whole template tree nests in one JSON value. Fields are
 * written under capitalized keys and read from either capitalized or camel-case keys, and the
 * setters neither validate nor copy their input.
 */
package com.selnenia.goodmanagement.api.contracts.organizationschema;

import com.google.gson.annotations.SerializedName;
import com.selnenia.goodmanagement.api.enums.SubjectsPosition;

import java.util.List;

@Deprecated
public class OrgschemeTemplateTerminalDtoOld {
    @SerializedName(value = "Name", alternate = "name")
    private String name;

    @SerializedName(value = "SubUnitName", alternate = "subUnitName")
    private String subUnitName;

    /**
     * Held as raw text; nothing here checks its format.
     */
    @SerializedName(value = "Color", alternate = "color")
    private String color;

    /**
     * Primitive, so an absent Level key leaves 0 rather than null, and the same holds for order.
     */
    @SerializedName(value = "Level", alternate = "level")
    private int level;

    @SerializedName(value = "SubjectsPosition", alternate = "subjectsPosition")
    private SubjectsPosition subjectsPosition;

    @SerializedName(value = "Order", alternate = "order")
    private int order;

    /**
     * Null when the key is absent, as distinct from an empty list, so code walking the tree must
     * handle both cases at every level.
     */
    @SerializedName(value = "Children", alternate = "children")
    private List<OrgschemeTemplateTerminalDtoOld> children;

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

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public SubjectsPosition getSubjectsPosition() {
        return subjectsPosition;
    }

    public void setSubjectsPosition(SubjectsPosition subjectsPosition) {
        this.subjectsPosition = subjectsPosition;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public List<OrgschemeTemplateTerminalDtoOld> getChildren() {
        return children;
    }

    public void setChildren(List<OrgschemeTemplateTerminalDtoOld> children) {
        this.children = children;
    }
}
