/*
 * Describes one terminal of an organization as a Gson data object: its sub-unit name, the id of
 * its head terminal, and one string setting per integration source. Keys are read in PascalCase or
 * camelCase and written in PascalCase.
 */
package com.selnenia.goodmanagement.api.contracts.application;

import com.google.gson.annotations.SerializedName;
import com.selnenia.goodmanagement.api.enums.IntegrationSource;

import java.util.HashMap;

@Deprecated
public class ApplicationOrganizationTerminalDtoOld {
    @SerializedName(value="Id", alternate="id")
    private int id;

    @SerializedName(value="SubUnitName", alternate="subUnitName")
    private String subUnitName;

    /**
     * Has no initializer, so it stays null when the payload omits it. Gson turns the JSON object's
     * property names into IntegrationSource keys.
     */
    @SerializedName(value="IntegrationSettings", alternate="integrationSettings")
    private HashMap<IntegrationSource,String> integrationSettings;

    /**
     * An int, so a missing value reads as 0.
     */
    @SerializedName(value="HeadTerminalId", alternate="headTerminalId")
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
