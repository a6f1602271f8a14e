package com.selnenia.goodmanagement.server.state;

/**
 * Stand-in server (replaces the outside GoodManagement server for local runs and tests).
 * A user's confirmation that they read a policy document, and the terminal they read it as.
 */
public class OrgpolicyRead extends Entity {
    public int directiveId;
    public int userId;
    public int terminalId;
}
