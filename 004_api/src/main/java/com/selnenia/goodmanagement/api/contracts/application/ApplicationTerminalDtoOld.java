/*
 * Describes a terminal by id and name, together with its per-Permission string values and
 * per-HoldingPermission detail objects. Gson maps it to and from JSON whose keys may be PascalCase
 * or camelCase.
 */
package com.selnenia.goodmanagement.api.contracts.application;

import com.google.gson.annotations.SerializedName;
import com.selnenia.goodmanagement.api.contracts.permissions.HoldingPermissionDtoOld;
import com.selnenia.goodmanagement.api.enums.HoldingPermission;
import com.selnenia.goodmanagement.api.enums.Permission;

import java.util.HashMap;
import java.util.Map;

@Deprecated
public class ApplicationTerminalDtoOld {

    @SerializedName(value="Id", alternate="id")
    private int id;

    @SerializedName(value="Name", alternate="name")
    private String name;

    /**
     * Starts as an empty map, so a payload without this key leaves it empty rather than null. The
     * getter hands out this same map, so changes made by callers change this object.
     */
    @SerializedName(value="Permissions", alternate="permissions")
    private Map<Permission,String> permissions = new HashMap<>();

    /**
     * Initialized the same way. Each value is a HoldingPermissionDtoOld parsed from the nested
     * JSON object.
     */
    @SerializedName(value="HoldingPermissions", alternate="holdingPermissions")
    private Map<HoldingPermission, HoldingPermissionDtoOld> holdingPermissions = new HashMap<>();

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

    public Map<HoldingPermission, HoldingPermissionDtoOld> getHoldingPermissions() {
        return holdingPermissions;
    }

    public void setHoldingPermissions(Map<HoldingPermission, HoldingPermissionDtoOld> holdingPermissions) {
        this.holdingPermissions = holdingPermissions;
    }
}
