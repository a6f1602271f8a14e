/*
 * Gson payload carrying an authentication token together with a refresh token, both as plain
 * strings under PascalCase JSON names, with camelCase alternates accepted on read.
 */
package com.selnenia.goodmanagement.api.requests.authentication;

import com.google.gson.annotations.SerializedName;

public class RefreshTokenRequest {
    @SerializedName(value = "AuthenticationToken", alternate = "authenticationToken")
    private String authenticationToken;

    /**
     * With Gson's default settings, a null token is dropped from the JSON.
     */
    @SerializedName(value = "RefreshToken", alternate = "refreshToken")
    private String refreshToken;

    public String getAuthenticationToken() {
        return authenticationToken;
    }

    public void setAuthenticationToken(String authenticationToken) {
        this.authenticationToken = authenticationToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }
}
