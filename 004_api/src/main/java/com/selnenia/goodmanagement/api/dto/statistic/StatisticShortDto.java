/*
 * Reduces a statistic to its id and name under the JSON keys id and name; the int id reads 0 when
 * absent.
 */
package com.selnenia.goodmanagement.api.dto.statistic;

import com.google.gson.annotations.SerializedName;

public class StatisticShortDto {
    @SerializedName("id")
    private int id;

    @SerializedName("name")
    private String name;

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
