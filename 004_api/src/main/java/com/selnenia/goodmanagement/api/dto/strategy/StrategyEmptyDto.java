/*
 * Carries only a strategy id under the JSON key id; when that key is absent Gson leaves it at 0.
 */
package com.selnenia.goodmanagement.api.dto.strategy;

import com.google.gson.annotations.SerializedName;

public class StrategyEmptyDto {
    @SerializedName("id")
    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
