/*
 * Gson-mapped terminal level with every field of TerminalLevelDetailedDto plus two permission
 * maps: one from Permission to a String, and one from HoldingPermission to a HoldingPermissionDto.
 * Each field is bound to the JSON key in its annotation, and nested values are filled in the same
 * Gson pass. The accessors only store and return fields.
 */
package com.selnenia.goodmanagement.api.dto.organizationschema;

import com.google.gson.annotations.SerializedName;
import com.selnenia.goodmanagement.api.dto.permissions.HoldingPermissionDto;
import com.selnenia.goodmanagement.api.enums.HoldingPermission;
import com.selnenia.goodmanagement.api.enums.Permission;

import java.util.Map;

public class TerminalLevelFullDto {
    @SerializedName("id")
    private int id;

    @SerializedName("order")
    private int order;

    @SerializedName("name")
    private String name;

    @SerializedName("showPerfectPicture")
    private boolean showPerfectPicture;

    @SerializedName("showCKP")
    private boolean showCKP;

    /**
     * Gson writes the enum keys as JSON member names and reads them back into constants. A
     * permissions key missing from the JSON leaves the map null, and a Permission absent from the
     * map gives null from get.
     */
    @SerializedName("permissions")
    private Map<Permission, String> permissions;

    /**
     * Same map shape, with HoldingPermissionDto values. Both maps are shared with the caller, so
     * changes made after setHoldingPermissions show in this object.
     */
    @SerializedName("holdingPermissions")
    private Map<HoldingPermission, HoldingPermissionDto> holdingPermissions;

    @SerializedName("chartAlignTerminals")
    private boolean chartAlignTerminals;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isShowPerfectPicture() {
        return showPerfectPicture;
    }

    public void setShowPerfectPicture(boolean showPerfectPicture) {
        this.showPerfectPicture = showPerfectPicture;
    }

    public boolean isShowCKP() {
        return showCKP;
    }

    public void setShowCKP(boolean showCKP) {
        this.showCKP = showCKP;
    }

    public Map<Permission, String> getPermissions() {
        return permissions;
    }

    public void setPermissions(Map<Permission, String> permissions) {
        this.permissions = permissions;
    }

    public Map<HoldingPermission, HoldingPermissionDto> getHoldingPermissions() {
        return holdingPermissions;
    }

    public void setHoldingPermissions(Map<HoldingPermission, HoldingPermissionDto> holdingPermissions) {
        this.holdingPermissions = holdingPermissions;
    }

    public boolean isChartAlignTerminals() {
        return chartAlignTerminals;
    }

    public void setChartAlignTerminals(boolean chartAlignTerminals) {
        this.chartAlignTerminals = chartAlignTerminals;
    }
}
