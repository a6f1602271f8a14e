/*
 * Gson payload for editing an organization's name, parent, color and SubjectsPosition. Keys are
 * PascalCase, and camelCase alternates are accepted on read.
 */
package com.selnenia.goodmanagement.api.requests.organization;

import com.google.gson.annotations.SerializedName;
import com.selnenia.goodmanagement.api.enums.SubjectsPosition;

public class EditOrganizationRequest {
    @SerializedName(value = "Name", alternate = "name")
    private String name;

    /**
     * Integer, so null is a valid value and is omitted from the JSON under Gson's default
     * settings.
     */
    @SerializedName(value = "ParentId", alternate = "parentId")
    private Integer parentId;

    /**
     * Held as free text; this class applies no format check to the color string.
     */
    @SerializedName(value = "Color", alternate = "color")
    private String color;

    /**
     * Enum value serialized under SubjectsPosition.
     */
    @SerializedName(value = "SubjectsPosition", alternate = "subjectsPosition")
    private SubjectsPosition subjectsPosition;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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
}
