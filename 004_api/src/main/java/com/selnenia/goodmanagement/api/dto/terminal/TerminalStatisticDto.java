/*
 * Pairs a terminal's id and name with a nested UserShortDto under the key "user", all bound by
 * Gson field annotations.
 */
package com.selnenia.goodmanagement.api.dto.terminal;

import com.google.gson.annotations.SerializedName;
import com.selnenia.goodmanagement.api.dto.user.UserShortDto;

public class TerminalStatisticDto {
    /**
     * Null when the JSON has no "user" key or sends null, so callers must check before reading the
     * user's fields.
     */
    @SerializedName("user")
    private UserShortDto user;

    @SerializedName("id")
    private int id;

    @SerializedName("name")
    private String name;

    public UserShortDto getUser() {
        return user;
    }

    public void setUser(UserShortDto user) {
        this.user = user;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
