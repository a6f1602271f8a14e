/*
 * Gson-mapped announcement payload: fields are written under the PascalCase names, and the
 * camelCase alternates are also accepted when reading JSON back in.
 */
package com.selnenia.goodmanagement.api.requests.announcement;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CreateAnnouncementRequest {
    @SerializedName(value = "Title", alternate = "title")
    private String title;

    @SerializedName(value = "Body", alternate = "body")
    private String body;

    /**
     * Integer, so with Gson's default settings a null creator is left out of the JSON rather than
     * sent as 0.
     */
    @SerializedName(value = "CreatorId", alternate = "creatorId")
    private Integer creatorId;

    /**
     * Terminal and channel ids; the setters store the caller's list without copying, so later
     * edits to that list show up when the request is serialized.
     */
    @SerializedName(value = "Terminals", alternate = "terminals")
    private List<Integer> terminals;

    @SerializedName(value = "Channels", alternate = "channels")
    private List<Integer> channels;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public Integer getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(Integer creatorId) {
        this.creatorId = creatorId;
    }

    public List<Integer> getTerminals() {
        return terminals;
    }

    public void setTerminals(List<Integer> terminals) {
        this.terminals = terminals;
    }

    public List<Integer> getChannels() {
        return channels;
    }

    public void setChannels(List<Integer> channels) {
        this.channels = channels;
    }
}
