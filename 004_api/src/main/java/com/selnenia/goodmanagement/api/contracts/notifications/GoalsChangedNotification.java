/*
 * Gson payload that carries only an organization id, read from "OrganizationId" or
 * "organizationId". It stays 0 when neither key is present.
 */
package com.selnenia.goodmanagement.api.contracts.notifications;

import com.google.gson.annotations.SerializedName;

public class GoalsChangedNotification {
    @SerializedName(value = "OrganizationId", alternate = "organizationId")
    private int organizationId;

    public int getOrganizationId() {
        return organizationId;
    }

    public void setOrganizationId(int organizationId) {
        this.organizationId = organizationId;
    }
}
