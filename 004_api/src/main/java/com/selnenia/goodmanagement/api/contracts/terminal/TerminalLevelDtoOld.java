/*
 * Describes a terminal level for Gson transfer: a rank number, a name and color, display switches
 * for transparency, the perfect picture, CKP and chart alignment, the owning organization id, and
 * two permission maps. Each key is written capitalized and also read in camel case. Terminals
 * refer to a level through TerminalDtoOld.level.
 */
package com.selnenia.goodmanagement.api.contracts.terminal;

import com.google.gson.annotations.SerializedName;
import com.selnenia.goodmanagement.api.contracts.permissions.HoldingPermissionDtoOld;
import com.selnenia.goodmanagement.api.enums.HoldingPermission;
import com.selnenia.goodmanagement.api.enums.Permission;

import java.util.HashMap;
import java.util.Map;

@Deprecated
public class TerminalLevelDtoOld {
    /**
     * order and organizationId are primitives, so both read as 0 when their keys are missing; each
     * boolean flag likewise reads as false.
     */
    @SerializedName(value = "Order", alternate = {"order"})
    private int order;

    @SerializedName(value = "Name", alternate = {"name"})
    private String name;

    @SerializedName(value = "Color", alternate = {"color"})
    private String color;

    /**
     * Gson uses the field name, so the key is IsTransparentColor even though the accessors are
     * named isTransparentColor and setTransparentColor.
     */
    @SerializedName(value = "IsTransparentColor", alternate = {"isTransparentColor"})
    private boolean isTransparentColor;

    @SerializedName(value = "ShowPerfectPicture", alternate = {"showPerfectPicture"})
    private boolean showPerfectPicture;

    @SerializedName(value = "ShowCKP", alternate = {"showCKP"})
    private boolean showCKP;

    @SerializedName(value = "ChartAlignTerminals", alternate = {"chartAlignTerminals"})
    private boolean chartAlignTerminals;

    @SerializedName(value = "OrganizationId", alternate = {"organizationId"})
    private int organizationId;

    /**
     * In TerminalDtoOld the permission values are objects with an override flag, but here they are
     * plain strings; the map starts as an empty HashMap, so an absent key gives an empty map.
     */
    @SerializedName(value = "Permissions", alternate = {"permissions"})
    private Map<Permission, String> permissions = new HashMap<>();

    /**
     * Uses the same HoldingPermissionDtoOld value type as TerminalDtoOld and is also empty by
     * default.
     */
    @SerializedName(value = "HoldingPermissions", alternate = {"holdingPermissions"})
    private Map<HoldingPermission, HoldingPermissionDtoOld> holdingPermissions = new HashMap<>();

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public String getColor() {
        return color;
    }

    public void setColor(final String color) {
        this.color = color;
    }

    public boolean isTransparentColor() {
        return isTransparentColor;
    }

    public void setTransparentColor(final boolean transparentColor) {
        isTransparentColor = transparentColor;
    }

    public boolean isShowPerfectPicture() {
        return showPerfectPicture;
    }

    public void setShowPerfectPicture(final boolean showPerfectPicture) {
        this.showPerfectPicture = showPerfectPicture;
    }

    public boolean isShowCKP() {
        return showCKP;
    }

    public void setShowCKP(final boolean showCKP) {
        this.showCKP = showCKP;
    }

    public boolean isChartAlignTerminals() {
        return chartAlignTerminals;
    }

    public void setChartAlignTerminals(final boolean chartAlignTerminals) {
        this.chartAlignTerminals = chartAlignTerminals;
    }

    /**
     * Returns the int organization id; it is the only getter for that field.
     */
    public int isOrganizationId() {
        return organizationId;
    }

    public void setOrganizationId(final int organizationId) {
        this.organizationId = organizationId;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(final int order) {
        this.order = order;
    }

    /**
     * Returns the live map rather than a copy, so edits by the caller affect this level.
     */
    public Map<Permission, String> getPermissions() {
        return permissions;
    }

    public void setPermissions(
            final Map<Permission, String> permissions) {
        this.permissions = permissions;
    }

    public Map<HoldingPermission, HoldingPermissionDtoOld> getHoldingPermissions() {
        return holdingPermissions;
    }

    public void setHoldingPermissions(
            final Map<HoldingPermission, HoldingPermissionDtoOld> holdingPermissions) {
        this.holdingPermissions = holdingPermissions;
    }
}
