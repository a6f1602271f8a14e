/*
 * Holds only the two permission maps that also appear on the terminal requests. Each starts as an
 * empty HashMap, so an absent key leaves an empty map after Gson deserialization rather than null.
 * Keys are written in PascalCase and read in either PascalCase or camelCase. The setters store the
 * caller's map reference exactly as given.
 */
package com.selnenia.goodmanagement.api.requests.terminal;

import com.google.gson.annotations.SerializedName;
import com.selnenia.goodmanagement.api.contracts.permissions.HoldingPermissionDtoOld;
import com.selnenia.goodmanagement.api.enums.HoldingPermission;
import com.selnenia.goodmanagement.api.enums.Permission;

import java.util.HashMap;
import java.util.Map;

public class EditTerminalLevelRequest {
    @SerializedName(value = "Permissions", alternate = "permissions")
    private Map<Permission, String> permissions = new HashMap<>();
    @SerializedName(value = "HoldingPermissions", alternate = "holdingPermissions")
    private Map<HoldingPermission, HoldingPermissionDtoOld> holdingPermissions = new HashMap<>();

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
