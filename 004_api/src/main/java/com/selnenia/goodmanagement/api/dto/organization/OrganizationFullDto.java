/*
 * Gson-mapped organization that holds the fields of OrganizationCreatedDto and OrganizationDto
 * together: id, parent id, color, subjects position, name and the archived flag. The accessors
 * only store and return the fields.
 */
package com.selnenia.goodmanagement.api.dto.organization;

import com.google.gson.annotations.SerializedName;
import com.selnenia.goodmanagement.api.enums.SubjectsPosition;

public class OrganizationFullDto {
    @SerializedName("id")
    private int id;

    /**
     * Null when there is no parent or the key is missing; using Integer keeps that case apart from
     * a real id of 0.
     */
    @SerializedName("parentId")
    private Integer parentId;

    @SerializedName("color")
    private String color;

    @SerializedName("subjectsPosition")
    private SubjectsPosition subjectsPosition;

    @SerializedName("name")
    private String name;

    /**
     * Primitive boolean, so a missing key reads as false, the same as not archived.
     */
    @SerializedName("archived")
    private boolean archived;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Integer getParentId() {
        return parentId;
    }

    public void setParentId(Integer parentId) {
        this.parentId = parentId;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public SubjectsPosition getSubjectsPosition() {
        return subjectsPosition;
    }

    public void setSubjectsPosition(SubjectsPosition subjectsPosition) {
        this.subjectsPosition = subjectsPosition;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isArchived() {
        return archived;
    }

    public void setArchived(boolean archived) {
        this.archived = archived;
    }
}
