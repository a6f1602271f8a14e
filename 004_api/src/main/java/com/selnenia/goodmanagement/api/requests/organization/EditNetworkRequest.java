/*
 * Gson payload carrying a network name and a list of terminal ids, under Name and Terminals.
 */
package com.selnenia.goodmanagement.api.requests.organization;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EditNetworkRequest {
    @SerializedName(value = "Name", alternate = "name")
    private String name;

    /**
     * With Gson's default settings, a null list is omitted rather than sent as an empty array.
     */
    @SerializedName(value = "Terminals", alternate = "terminals")
    private List<Integer> terminals;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Integer> getTerminals() {
        return terminals;
    }

    public void setTerminals(List<Integer> terminals) {
        this.terminals = terminals;
    }
}
