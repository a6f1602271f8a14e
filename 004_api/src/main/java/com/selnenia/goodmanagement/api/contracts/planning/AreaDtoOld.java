/*
 * Names an area and lists its minuses as a Gson-mapped bean nested inside an idea; both keys are
 * accepted capitalized or in camel case, and missing keys leave null.
 */
package com.selnenia.goodmanagement.api.contracts.planning;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@Deprecated
public class AreaDtoOld {
    @SerializedName(value = "Name", alternate = "name")
    private String name;

    @SerializedName(value = "Minuses", alternate = "minuses")
    private List<MinusDtoOld> minuses;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<MinusDtoOld> getMinuses() {
        return minuses;
    }

    public void setMinuses(List<MinusDtoOld> minuses) {
        this.minuses = minuses;
    }
}
