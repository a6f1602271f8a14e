/*
 * Gson request body holding a new login and password, written under "Login" and "Password" and
 * read from either those keys or "login" and "password".
 */
package com.selnenia.goodmanagement.api.requests.user;

import com.google.gson.annotations.SerializedName;

public class ChangeUserCredentialsRequest {
    @SerializedName(value = "Login", alternate = "login")
    private String login;

    @SerializedName(value = "Password", alternate = "password")
    private String password;

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
