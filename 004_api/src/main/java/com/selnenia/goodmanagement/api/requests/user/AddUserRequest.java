/*
 * Request body for adding a user: first and last name plus the login and password, mapped by Gson.
 * Each field is written under its capitalized key and read from either that key or its camel-case
 * form, and a key missing from the JSON leaves its field null.
 */
package com.selnenia.goodmanagement.api.requests.user;

import com.google.gson.annotations.SerializedName;

public class AddUserRequest {
    @SerializedName(value = "FirstName", alternate = "firstName")
    private String firstName;

    @SerializedName(value = "LastName", alternate = "lastName")
    private String lastName;

    @SerializedName(value = "Login", alternate = "login")
    private String login;

    @SerializedName(value = "Password", alternate = "password")
    private String password;

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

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
