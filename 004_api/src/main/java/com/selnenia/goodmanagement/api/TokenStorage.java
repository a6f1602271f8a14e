/*
 * Holds the current access token, its expiry and the refresh token in static fields shared by the
 * whole process. All three start null, and each setter simply replaces the value without checking
 * it.
 */
package com.selnenia.goodmanagement.api;

import java.time.ZonedDateTime;

public class TokenStorage {

    private static String _token;
    private static ZonedDateTime _expirationDate;
    private static String _refreshToken;

    public static String getToken() {
        return _token;
    }

    public static void setToken(String token) {
        _token = token;
    }

    public static String getRefreshToken() {
        return _refreshToken;
    }

    public static void setRefreshToken(String refreshToken) {
        TokenStorage._refreshToken = refreshToken;
    }

    public static ZonedDateTime getExpirationDate() {
        return _expirationDate;
    }

    public static void setExpirationDate(ZonedDateTime expirationDate) {
        TokenStorage._expirationDate = expirationDate;
    }

}
