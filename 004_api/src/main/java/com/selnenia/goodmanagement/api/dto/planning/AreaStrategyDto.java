/*
 * Pairs a name with a list of MinusStrategyDto entries, mapped to the JSON keys name and minuses.
 */
package com.selnenia.goodmanagement.api.dto.planning;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AreaStrategyDto {
    @SerializedName("name")
    private String name;

    @SerializedName("minuses")
    private List<MinusStrategyDto> minuses;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the stored list itself, so changes made through it alter this object.
     */
    public List<MinusStrategyDto> getMinuses() {
        return minuses;
    }

    public void setMinuses(List<MinusStrategyDto> minuses) {
        this.minuses = minuses;
    }
}
