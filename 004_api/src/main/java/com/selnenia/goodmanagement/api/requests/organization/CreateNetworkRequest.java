/*
 * Gson payload with a single network name, written as Name and read from either Name or name.
 */
package com.selnenia.goodmanagement.api.requests.organization;

import com.google.gson.annotations.SerializedName;

public class CreateNetworkRequest {
    @SerializedName(value = "Name", alternate = "name")
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
