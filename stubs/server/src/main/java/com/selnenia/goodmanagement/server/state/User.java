package com.selnenia.goodmanagement.server.state;

/**
 * Stand-in server (replaces the outside GoodManagement server for local runs and tests).
 * A user account of a tenant, with its password (plain: this is a local stand-in).
 */
public class User extends Entity {
    public int tenantId;
    /** The organisation the account belongs to (the login window lists accounts by organisation). */
    public int organizationId;
    public String login;
    public String password;
    public String firstName;
    public String lastName;
    public String middleName;
    public String avatar;
    public boolean active = true;
}
