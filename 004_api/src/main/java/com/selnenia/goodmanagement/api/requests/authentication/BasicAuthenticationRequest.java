/*
 * Gson payload pairing a numeric user id with a password, written under UserId and Password, with
 * camelCase alternates accepted on read.
 */
package com.selnenia.goodmanagement.api.requests.authentication;

import com.google.gson.annotations.SerializedName;

public class BasicAuthenticationRequest {
    @SerializedName(value = "UserId", alternate = "userId")
    private int userId;

    @SerializedName(value = "Password", alternate = "password")
    private String password;

    /**
     * Empty constructor for building the object field by field through setters or by
     * deserialization.
     */
    public BasicAuthenticationRequest() {
    }

    public BasicAuthenticationRequest(int userId, String password) {
        this.userId = userId;
        this.password = password;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
