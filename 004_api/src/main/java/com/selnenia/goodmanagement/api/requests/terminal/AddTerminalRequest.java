/*
 * Collects the data for a new terminal: names and short names, an optional parent id and level,
 * color and subject display settings, two free-text strings, a TerminalState, a
 * DisplayRelationships choice and two permission maps. Gson fills and writes the fields directly
 * by their annotated keys, using PascalCase on output and accepting camelCase on input. Unlike
 * EditTerminalRequest it carries no Id, UserId or IsVacant. It is the only request shown with a
 * State.
 */
package com.selnenia.goodmanagement.api.requests.terminal;

import com.google.gson.annotations.SerializedName;
import com.selnenia.goodmanagement.api.contracts.permissions.HoldingPermissionDtoOld;
import com.selnenia.goodmanagement.api.enums.DisplayRelationships;
import com.selnenia.goodmanagement.api.enums.HoldingPermission;
import com.selnenia.goodmanagement.api.enums.Permission;
import com.selnenia.goodmanagement.api.enums.SubjectsPosition;
import com.selnenia.goodmanagement.api.enums.TerminalState;

import java.util.HashMap;
import java.util.Map;

public class AddTerminalRequest {
    @SerializedName(value = "Name", alternate = "name")
    private String name;
    @SerializedName(value = "ShortName", alternate = "shortName")
    private String shortName;
    @SerializedName(value = "ShortSubUnitName", alternate = "shortSubUnitName")
    private String shortSubUnitName;
    @SerializedName(value = "SubUnitName", alternate = "subUnitName")
    private String subUnitName;
    /**
     * Boxed, so a missing ParentId stays null instead of 0. Callers that unbox it without a null
     * check will throw NullPointerException.
     */
    @SerializedName(value = "ParentId", alternate = "parentId")
    private Integer parentId;
    @SerializedName(value = "Color", alternate = "color")
    private String color;
    /**
     * The JSON key is plural (ShowSubjects) while the field and accessors are singular. Clients
     * must send ShowSubjects or showSubjects, because Gson skips a key spelled showSubject as
     * unknown.
     */
    @SerializedName(value = "ShowSubjects", alternate = "showSubjects")
    private Boolean showSubject;
    @SerializedName(value = "SubjectPosition", alternate = "subjectPosition")
    private SubjectsPosition subjectPosition;
    /**
     * Like parentId, level is boxed and is null when its key is absent.
     */
    @SerializedName(value = "Level", alternate = "level")
    private Integer level;
    @SerializedName(value = "PerfectPicture", alternate = "perfectPicture")
    private String perfectPicture;
    @SerializedName(value = "ValuableEndProduct", alternate = "valuableEndProduct")
    private String valuableEndProduct;
    @SerializedName(value = "State", alternate = "state")
    private TerminalState state;
    @SerializedName(value = "DisplayRelationships", alternate = "displayRelationships")
    private DisplayRelationships displayRelationships;
    /**
     * Starts as an empty HashMap. When Gson builds the object through the implicit no-argument
     * constructor and the key is absent, the getter therefore returns an empty map rather than
     * null. The setter replaces the whole map reference.
     */
    @SerializedName(value = "Permissions", alternate = "permissions")
    private Map<Permission, String> permissions = new HashMap<>();
    /**
     * Has the same empty-map default as permissions. Each HoldingPermission key maps to exactly
     * one HoldingPermissionDtoOld, so a repeated key cannot hold two values.
     */
    @SerializedName(value = "HoldingPermissions", alternate = "holdingPermissions")
    private Map<HoldingPermission, HoldingPermissionDtoOld> holdingPermissions = new HashMap<>();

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


    public String getSubUnitName() {
        return subUnitName;
    }

    public void setSubUnitName(String subUnitName) {
        this.subUnitName = subUnitName;
    }

    public Integer getLevel() {
        return level;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public Boolean getShowSubject() {
        return showSubject;
    }

    public void setShowSubject(Boolean showSubject) {
        this.showSubject = showSubject;
    }

    public SubjectsPosition getSubjectPosition() {
        return subjectPosition;
    }

    public void setSubjectPosition(SubjectsPosition subjectPosition) {
        this.subjectPosition = subjectPosition;
    }

    public DisplayRelationships getDisplayRelationships() {
        return displayRelationships;
    }

    public void setDisplayRelationships(DisplayRelationships displayRelationships) {
        this.displayRelationships = displayRelationships;
    }

    public String getShortSubUnitName() {
        return shortSubUnitName;
    }

    public void setShortSubUnitName(String shortSubUnitName) {
        this.shortSubUnitName = shortSubUnitName;
    }

    public TerminalState getState() {
        return state;
    }

    public void setState(TerminalState state) {
        this.state = state;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public String getPerfectPicture() {
        return perfectPicture;
    }

    public void setPerfectPicture(String perfectPicture) {
        this.perfectPicture = perfectPicture;
    }

    public String getValuableEndProduct() {
        return valuableEndProduct;
    }

    public void setValuableEndProduct(String valuableEndProduct) {
        this.valuableEndProduct = valuableEndProduct;
    }

    /**
     * Returns the live map, so any change made through it alters this request.
     */
    public Map<Permission, String> getPermissions() {
        return permissions;
    }

    public void setPermissions(Map<Permission, String> permissions) {
        this.permissions = permissions;
    }

    public Map<HoldingPermission, HoldingPermissionDtoOld> getHoldingPermissions() {
        return holdingPermissions;
    }

    public void setHoldingPermissions(Map<HoldingPermission, HoldingPermissionDtoOld> holdingPermissions) {
        this.holdingPermissions = holdingPermissions;
    }
}
