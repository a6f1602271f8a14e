/*
 * Carries the full set of editable terminal fields for Gson: the terminal's Id, names, parent and
 * level, display settings, a UserId, the two free-text strings, a vacancy flag and the two
 * permission maps. Gson reads and writes the fields directly under their annotated PascalCase keys
 * and also accepts camelCase on input. Compared with AddTerminalRequest it adds Id, UserId and
 * IsVacant and leaves out State. All its other keys match.
 */
package com.selnenia.goodmanagement.api.requests.terminal;

import com.google.gson.annotations.SerializedName;
import com.selnenia.goodmanagement.api.contracts.permissions.HoldingPermissionDtoOld;
import com.selnenia.goodmanagement.api.enums.DisplayRelationships;
import com.selnenia.goodmanagement.api.enums.HoldingPermission;
import com.selnenia.goodmanagement.api.enums.Permission;
import com.selnenia.goodmanagement.api.enums.SubjectsPosition;

import java.util.HashMap;
import java.util.Map;

public class EditTerminalRequest {
    @SerializedName(value = "Id", alternate = "id")
    private int Id;
    @SerializedName(value = "Name", alternate = "name")
    private String name;
    @SerializedName(value = "ShortName", alternate = "shortName")
    private String shortName;
    @SerializedName(value = "ShortSubUnitName", alternate = "shortSubUnitName")
    private String shortSubUnitName;
    @SerializedName(value = "SubUnitName", alternate = "subUnitName")
    private String subUnitName;
    /**
     * Boxed, like level, userId and showSubject, so each of them stays null when its key is
     * absent. Unboxing one of them then throws NullPointerException.
     */
    @SerializedName(value = "ParentId", alternate = "parentId")
    private Integer parentId;
    @SerializedName(value = "Color", alternate = "color")
    private String color;
    /**
     * Sent and read as ShowSubjects (plural), not showSubject. Gson skips a key that is spelled
     * like the field.
     */
    @SerializedName(value = "ShowSubjects", alternate = "showSubjects")
    private Boolean showSubject;
    @SerializedName(value = "SubjectPosition", alternate = "subjectPosition")
    private SubjectsPosition subjectPosition;
    @SerializedName(value = "Level", alternate = "level")
    private Integer level;
    @SerializedName(value = "UserId", alternate = "userId")
    private Integer userId;
    @SerializedName(value = "PerfectPicture", alternate = "perfectPicture")
    private String perfectPicture;
    @SerializedName(value = "ValuableEndProduct", alternate = "valuableEndProduct")
    private String valuableEndProduct;
    /**
     * Primitive boolean, so an absent IsVacant reads as false and cannot be told apart from an
     * explicit false. The accessors are named getIsVacant and setIsVacant; this naming matters
     * only to bean-style tools, not to Gson.
     */
    @SerializedName(value = "IsVacant", alternate = "isVacant")
    private boolean isVacant;
    @SerializedName(value = "DisplayRelationships", alternate = "displayRelationships")
    private DisplayRelationships displayRelationships;
    /**
     * Empty by default, so getPermissions returns an empty map rather than null when the body
     * omits the key. The setter will still store null if it is passed null.
     */
    @SerializedName(value = "Permissions", alternate = "permissions")
    private Map<Permission, String> permissions = new HashMap<>();
    /**
     * Holds at most one HoldingPermissionDtoOld per HoldingPermission key and, like permissions,
     * defaults to an empty map.
     */
    @SerializedName(value = "HoldingPermissions", alternate = "holdingPermissions")
    private Map<HoldingPermission, HoldingPermissionDtoOld> holdingPermissions = new HashMap<>();

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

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

    public boolean getIsVacant() {
        return isVacant;
    }

    public void setIsVacant(boolean vacant) {
        isVacant = vacant;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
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

    /**
     * Returns the stored map itself, so edits made through it change this request.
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

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }
}
