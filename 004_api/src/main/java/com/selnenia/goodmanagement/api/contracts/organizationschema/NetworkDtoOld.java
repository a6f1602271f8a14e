/*
 * Gson data carrier for a network's id, name and a list of integer terminal values. Keys are read
 * capitalized or lowercase and written capitalized.
 */
package com.selnenia.goodmanagement.api.contracts.organizationschema;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@Deprecated
public class NetworkDtoOld {
    @SerializedName(value = "Id", alternate = "id")
    private int id;

    @SerializedName(value = "Name", alternate = "name")
    private String name;

    /**
     * Gson builds this list from a JSON array of numbers, and it is null when the key is absent.
     * The getter returns the stored list itself.
     */
    @SerializedName(value = "Terminals", alternate = "terminals")
    private List<Integer> terminals;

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

    public List<Integer> getTerminals() {
        return terminals;
    }

    public void setTerminals(List<Integer> terminals) {
        this.terminals = terminals;
    }
}
