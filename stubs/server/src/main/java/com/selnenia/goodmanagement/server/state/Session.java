package com.selnenia.goodmanagement.server.state;

import java.time.ZonedDateTime;

/**
 * Stand-in server (replaces the outside GoodManagement server for local runs and tests).
 * A login: the access token (sent as Bearer), its expiry and the refresh token.
 */
public class Session {
    public String token;
    public String refreshToken;
    public int userId;
    public int tenantId;
    public ZonedDateTime expires;

    public boolean isExpired() {
        return !expires.isAfter(ZonedDateTime.now());
    }
}
