/*
 * Gson payload for creating a group from a name and a list of participant ids, written as Name and
 * Participants.
 */
package com.selnenia.goodmanagement.api.requests.groups;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CreateGroupRequest {
    @SerializedName(value = "Name", alternate = "name")
    private String name;

    /**
     * Integer ids; the setter stores the caller's list without copying it.
     */
    @SerializedName(value = "Participants", alternate = "participants")
    private List<Integer> participants;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Integer> getParticipants() {
        return participants;
    }

    public void setParticipants(List<Integer> participants) {
        this.participants = participants;
    }
}
