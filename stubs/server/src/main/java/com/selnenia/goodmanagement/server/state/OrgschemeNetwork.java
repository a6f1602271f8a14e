package com.selnenia.goodmanagement.server.state;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in server (replaces the outside GoodManagement server for local runs and tests).
 * A network of the holding: a named set of terminals (its members) from any of the tenant's
 * organisations.
 */
public class OrgschemeNetwork extends Entity {
    public int tenantId;
    public String name;
    public List<Integer> terminals = new ArrayList<>();
    public boolean archived;
}
