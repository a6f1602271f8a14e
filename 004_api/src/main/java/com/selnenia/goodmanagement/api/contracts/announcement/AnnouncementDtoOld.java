/*
 * Gson data carrier for an announcement: its id, title, body, read flag, creating terminal and
 * creation time. Each field is read from the capitalized JSON key or its lowercase alternate and
 * written under the capitalized key. When a key is missing, id stays at 0 and read stays false.
 */
package com.selnenia.goodmanagement.api.contracts.announcement;

import com.google.gson.annotations.SerializedName;
import com.selnenia.goodmanagement.api.contracts.terminal.TerminalDtoOld;

import java.time.ZonedDateTime;
import java.util.List;

@Deprecated
public class AnnouncementDtoOld {
    @SerializedName(value = "Id", alternate = "id")
    private int id;

    @SerializedName(value = "Read", alternate = "read")
    private boolean read;

    @SerializedName(value = "Title", alternate = "title")
    private String title;

    @SerializedName(value = "Body", alternate = "body")
    private String body;

    /**
     * A nested terminal object that stays null when the key is absent.
     */
    @SerializedName(value = "Creator", alternate = "creator")
    private TerminalDtoOld creator;

    /**
     * When ZonedDateTimeTypeAdapter is registered with Gson, this field is read as an ISO
     * date-time, and a value without an offset is taken as UTC.
     */
    @SerializedName(value = "Created", alternate = "created")
    private ZonedDateTime created;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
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

    public TerminalDtoOld getCreator() {
        return creator;
    }

    public void setCreator(TerminalDtoOld creator) {
        this.creator = creator;
    }

    public ZonedDateTime getCreated() {
        return created;
    }

    public void setCreated(ZonedDateTime created) {
        this.created = created;
    }
}
