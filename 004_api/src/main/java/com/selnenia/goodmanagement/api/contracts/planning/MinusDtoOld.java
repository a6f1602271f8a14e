/*
 * Gson data carrier with a single description string, read from "Description" or "description" and
 * written as "Description".
 */
package com.selnenia.goodmanagement.api.contracts.planning;

import com.google.gson.annotations.SerializedName;

@Deprecated
public class MinusDtoOld {
    @SerializedName(value = "Description", alternate = "description")
    private String description;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
