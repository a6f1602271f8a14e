package com.selnenia.goodmanagement.api.dto.groups;

import com.google.gson.annotations.SerializedName;
import com.selnenia.goodmanagement.api.dto.user.UserShortDto;

/**
 * One member of a group channel: the terminal taking part and the user who holds it.
 */
public class GroupMemberDto {
    /**
     * An absent or null id reads as 0, because Gson does not write null into an int field.
     */
    @SerializedName("id")
    private int id;

    @SerializedName("name")
    private String name;

    /**
     * Stays null when the JSON has no user key.
     */
    @SerializedName("user")
    private UserShortDto user;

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

    public UserShortDto getUser() {
        return user;
    }

    public void setUser(UserShortDto user) {
        this.user = user;
    }
}
