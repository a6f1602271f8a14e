/*
 * Holds an organization's id, sub-unit name, head terminal id and integration settings for Gson
 * transfer under camelCase keys, with plain accessors and no logic.
 */
package com.selnenia.goodmanagement.api.dto.application;

import com.google.gson.annotations.SerializedName;
import com.selnenia.goodmanagement.api.enums.IntegrationSource;

import java.util.HashMap;

public class ApplicationOrganizationDto {
    @SerializedName("id")
    private int id;
    @SerializedName("subUnitName")
    private String subUnitName;
    /**
     * Maps each IntegrationSource to one string, so the HashMap keeps at most one entry per
     * source. The getter hands out the map itself, so edits through it change this object.
     */
    @SerializedName("integrationSettings")
    private HashMap<IntegrationSource, String> integrationSettings;
    /**
     * Primitive int, so a missing headTerminalId key reads as 0.
     */
    @SerializedName("headTerminalId")
    private int headTerminalId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSubUnitName() {
        return subUnitName;
    }

    public void setSubUnitName(String subUnitName) {
        this.subUnitName = subUnitName;
    }

    public HashMap<IntegrationSource, String> getIntegrationSettings() {
        return integrationSettings;
    }

    public void setIntegrationSettings(HashMap<IntegrationSource, String> integrationSettings) {
        this.integrationSettings = integrationSettings;
    }

    public int getHeadTerminalId() {
        return headTerminalId;
    }

    public void setHeadTerminalId(int headTerminalId) {
        this.headTerminalId = headTerminalId;
    }
}
