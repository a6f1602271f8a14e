package com.selnenia.goodmanagement.server.state;

import com.selnenia.goodmanagement.api.contracts.organizationschema.OrgschemeTemplateTerminalDtoOld;

/**
 * Stand-in server (replaces the outside GoodManagement server for local runs and tests).
 * A chart template of an organisation: a tree of positions (name, sub-unit, colour, level by its
 * order, place among siblings) that can be attached under a terminal to create them.
 */
public class OrgschemeTemplate extends Entity {
    public int tenantId;
    public int organizationId;
    public String name;
    public OrgschemeTemplateTerminalDtoOld schema;
}
