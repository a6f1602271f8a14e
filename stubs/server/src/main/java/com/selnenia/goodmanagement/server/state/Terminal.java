package com.selnenia.goodmanagement.server.state;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in server (replaces the outside GoodManagement server for local runs and tests).
 * A terminal (position) of an organisation: its level, its parent position and the user holding it
 * (null when vacant). A user's roles are the terminals they hold.
 */
public class Terminal extends Entity {
    public int organizationId;
    public int levelId;
    public Integer parentId;
    public String name;
    public Integer userId;
    public boolean archived;
    /** Place among its sibling terminals in the chart (orgscheme/terminals/ordinal). */
    public int ordinal;
    /** Permission name -> value ("true", a HierarchyAccess or ConfidentialityLevel name...). */
    public Map<String, String> permissions = new HashMap<>();
    /** HoldingPermission name -> value (a HoldingPermissionValues list such as "Holding"). */
    public Map<String, String> holdingPermissions = new HashMap<>();
}
