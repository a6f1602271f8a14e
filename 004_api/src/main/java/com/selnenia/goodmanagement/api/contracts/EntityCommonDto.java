/*
 * Gson data carrier for an entity's id and name. Each field is read from its capitalized JSON key
 * or the lowercase alternate, and is written under the capitalized key.
 */
package com.selnenia.goodmanagement.api.contracts;

import com.google.gson.annotations.SerializedName;

public class EntityCommonDto {
    @SerializedName(value = "Id", alternate = "id")
    private int id;

    @SerializedName(value = "Name", alternate = "name")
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
