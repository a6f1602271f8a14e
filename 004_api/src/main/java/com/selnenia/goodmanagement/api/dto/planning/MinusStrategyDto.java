/*
 * Wraps a single description string under the JSON key description; AreaStrategyDto and
 * IdeaDetailsDto hold it in lists.
 */
package com.selnenia.goodmanagement.api.dto.planning;

import com.google.gson.annotations.SerializedName;

public class MinusStrategyDto {
    @SerializedName("description")
    private String description;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
