package com.selnenia.goodmanagement.server.state;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in server (replaces the outside GoodManagement server for local runs and tests).
 * The settings of a chart level that the core TerminalLevel does not hold; its id is the level's id.
 */
public class OrgschemeLevel extends Entity {
    public boolean showPerfectPicture;
    public boolean showCKP;
    public boolean chartAlignTerminals;
    /** Permission name -> value, as the level's terminals get it by default. */
    public Map<String, String> permissions = new HashMap<>();
    /** HoldingPermission name -> value (a HoldingPermissionValues list). */
    public Map<String, String> holdingPermissions = new HashMap<>();

    /** The row of the level, made empty on first use when the seed has none. */
    public static OrgschemeLevel of(TerminalLevel level) {
        Table<OrgschemeLevel> table = Store.table(OrgschemeLevel.class);
        OrgschemeLevel row = table.get(level.id);
        if (row == null) {
            row = new OrgschemeLevel();
            row.id = level.id;
            table.insert(row);
        }
        return row;
    }
}
