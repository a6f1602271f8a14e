/*
 * Describes one node of a terminal tree template. Each node carries a name, subunit name, color,
 * subject position, level and order, and its children list holds more nodes of the same type, so
 * one object can hold a whole nested tree read from nested JSON. It has no id field, unlike the
 * other terminal DTOs.
 */
package com.selnenia.goodmanagement.api.dto.terminal;

import com.google.gson.annotations.SerializedName;
import com.selnenia.goodmanagement.api.enums.SubjectsPosition;

import java.util.List;

public class TerminalOrgschemeTemplateDto {
    /**
     * Recursive: Gson descends into each child in turn, so the tree's depth follows the nesting of
     * the JSON; a leaf has a null or empty children list.
     */
    @SerializedName("children")
    private List<TerminalOrgschemeTemplateDto> children;

    @SerializedName("name")
    private String name;

    @SerializedName("subUnitName")
    private String subUnitName;

    @SerializedName("color")
    private String color;

    @SerializedName("subjectPosition")
    private SubjectsPosition subjectPosition;

    @SerializedName("level")
    private Integer level;

    @SerializedName("order")
    private Integer order;

    public List<TerminalOrgschemeTemplateDto> getChildren() {
        return children;
    }

    public void setChildren(List<TerminalOrgschemeTemplateDto> children) {
        this.children = children;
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

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public SubjectsPosition getSubjectPosition() {
        return subjectPosition;
    }

    public void setSubjectPosition(SubjectsPosition subjectPosition) {
        this.subjectPosition = subjectPosition;
    }

    public Integer getLevel() {
        return level;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }

    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }
}
