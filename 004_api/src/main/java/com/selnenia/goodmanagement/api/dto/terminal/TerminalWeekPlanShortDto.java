/*
 * Flat form of a terminal week-plan entry with id, name, sub-unit name and a nested
 * UserWeekPlanDto. It has no objectives, statistics or children, so Gson output stays one level
 * deep apart from the user object.
 */
package com.selnenia.goodmanagement.api.dto.terminal;

import com.google.gson.annotations.SerializedName;
import com.selnenia.goodmanagement.api.dto.user.UserWeekPlanDto;

public class TerminalWeekPlanShortDto {
    @SerializedName("id")
    private int id;

    @SerializedName("name")
    private String name;

    @SerializedName("subUnitName")
    private String subUnitName;

    /**
     * Null whenever the JSON lacks a "user" object.
     */
    @SerializedName("user")
    private UserWeekPlanDto user;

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

    public String getSubUnitName() {
        return subUnitName;
    }

    public void setSubUnitName(String subUnitName) {
        this.subUnitName = subUnitName;
    }

    public UserWeekPlanDto getUser() {
        return user;
    }

    public void setUser(UserWeekPlanDto user) {
        this.user = user;
    }
}
