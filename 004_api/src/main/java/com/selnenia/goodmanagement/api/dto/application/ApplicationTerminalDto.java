/*
 * Describes one terminal by its id and name, with two permission maps, as a Gson-bound bean with
 * no logic.
 */
package com.selnenia.goodmanagement.api.dto.application;

import com.google.gson.annotations.SerializedName;
import com.selnenia.goodmanagement.api.dto.permissions.HoldingPermissionDto;
import com.selnenia.goodmanagement.api.enums.HoldingPermission;
import com.selnenia.goodmanagement.api.enums.Permission;

import java.util.Map;

public class ApplicationTerminalDto {
    @SerializedName("id")
    private int id;

    @SerializedName("name")
    private String name;

    /**
     * Gson reads each JSON object key as a Permission constant by its name. A name that matches no
     * constant reads as null, and two such keys in one object make Gson fail with a duplicate-key
     * error.
     */
    @SerializedName("permissions")
    private Map<Permission, String> permissions;

    /**
     * Keyed by HoldingPermission constants read the same way. Each value is parsed as a nested
     * HoldingPermissionDto object.
     */
    @SerializedName("holdingPermissions")
    private Map<HoldingPermission, HoldingPermissionDto> holdingPermissions;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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
}
