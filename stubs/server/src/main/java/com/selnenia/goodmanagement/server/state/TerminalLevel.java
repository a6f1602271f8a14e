package com.selnenia.goodmanagement.server.state;

/**
 * Stand-in server (replaces the outside GoodManagement server for local runs and tests).
 * A level of an organisation's chart; terminals (positions) sit on one level.
 */
public class TerminalLevel extends Entity {
    public int organizationId;
    public String name;
    /** Place of the level in the chart, from the top. */
    public int ordinal;
}
