package com.selnenia.goodmanagement.server.state;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in server (replaces the outside GoodManagement server for local runs and tests).
 * An organisation of a tenant's holding; parentId links it into the holding tree (null at the top).
 */
public class Organization extends Entity {
    public int tenantId;
    public String name;
    public String subUnitName;
    public Integer parentId;
    /** The terminal (position) heading the organisation; 0 when none. */
    public int headTerminalId;
    public boolean archived;
    /** Place among its sibling organisations in the holding (orgscheme/organizations/ordinal). */
    public int ordinal;
    /** IntegrationSource name -> value. */
    public Map<String, String> integrationSettings = new HashMap<>();
}
