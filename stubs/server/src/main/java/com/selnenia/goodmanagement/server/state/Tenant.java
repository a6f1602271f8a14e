package com.selnenia.goodmanagement.server.state;

import java.time.ZonedDateTime;

/**
 * Stand-in server (replaces the outside GoodManagement server for local runs and tests).
 * A tenant (holding) chosen on the login window by its slug. The subscription fields stay null
 * until a test sets them (TestHandlers): no paid subscription by default.
 */
public class Tenant extends Entity {
    public String slug;
    public String name;

    public ZonedDateTime subscriptionStarts;
    public ZonedDateTime subscriptionEnds;
    public ZonedDateTime subscriptionLimitedAccessEnds;
    public String subscriptionType;
}
