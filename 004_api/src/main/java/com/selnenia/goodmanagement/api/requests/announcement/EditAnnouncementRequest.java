/*
 * Gson payload for changing an announcement's title and body; PascalCase names are written, and
 * camelCase alternates are accepted on read.
 */
package com.selnenia.goodmanagement.api.requests.announcement;

import com.google.gson.annotations.SerializedName;

public class EditAnnouncementRequest {
    /**
     * Primitive int: it is always serialized and reads 0 until set.
     */
    @SerializedName(value = "Id", alternate = "id")
    private int id;

    @SerializedName(value = "Title", alternate = "title")
    private String title;

    @SerializedName(value = "Body", alternate = "body")
    private String body;

    /**
     * Also a primitive int, so an unset value is sent as 0 rather than omitted.
     */
    @SerializedName(value = "SelectedTerminalId", alternate = "selectedTerminalId")
    private int selectedTerminalId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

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

    public int getSelectedTerminalId() {
        return selectedTerminalId;
    }

    public void setSelectedTerminalId(int selectedTerminalId) {
        this.selectedTerminalId = selectedTerminalId;
    }
}
