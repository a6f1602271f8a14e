/*
 * Plain mutable holder for the user's organization, as handed out by ApplicationPropertiesHelper:
 * a numeric id, a sub-unit name, one settings string per integration source and the id of the head
 * terminal.
 */
package com.selnenia.goodmanagement.classes.application;

import com.selnenia.goodmanagement.api.enums.IntegrationSource;

import java.util.HashMap;

public class ApplicationOrganization {
    public int getId() {
        return id;
    }

    public void setId(int value) {
        id = value;
    }

    private int id;

    public String getSubUnitName() {
        return subUnitName;
    }

    public void setSubUnitName(String value) {
        subUnitName = value;
    }

    private String subUnitName;


    public HashMap<IntegrationSource, String> getIntegrationSettings() {
        return integrationSettings;
    }

    public void setIntegrationSettings(HashMap<IntegrationSource, String> value) {
        integrationSettings = value;
    }

    /**
     * Null until setIntegrationSettings is called, and the setter keeps the given map itself, so
     * later changes to that map show up here too.
     */
    private HashMap<IntegrationSource, String> integrationSettings;

    public int getHeadTerminalId() {
        return headTerminalId;
    }

    public void setHeadTerminalId(int value) {
        headTerminalId = value;
    }

    private int headTerminalId;

}
