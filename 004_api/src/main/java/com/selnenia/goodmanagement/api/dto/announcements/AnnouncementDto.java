/*
 * Holds one announcement as Gson reads and writes it. Each field is bound to the JSON key named in
 * its @SerializedName, and the class has only getters and setters, with no logic or checks.
 */
package com.selnenia.goodmanagement.api.dto.announcements;

import com.google.gson.annotations.SerializedName;
import com.selnenia.goodmanagement.api.dto.terminal.TerminalAnnouncementDto;

import java.time.ZonedDateTime;
import java.util.List;

/**
 * Fields missing from the JSON keep Java defaults: id becomes 0 and read becomes false. The lists,
 * created, creator, title and body stay null, so callers must check them for null.
 */
public class AnnouncementDto {
    @SerializedName("terminals")
    private List<Integer> terminals;

    @SerializedName("channels")
    private List<Integer> channels;

    @SerializedName("id")
    private int id;

    /**
     * Gson has no built-in adapter for ZonedDateTime, so reading or writing this field needs one
     * registered on the Gson instance in use.
     */
    @SerializedName("created")
    private ZonedDateTime created;

    @SerializedName("creator")
    private TerminalAnnouncementDto creator;

    @SerializedName("read")
    private boolean read;

    @SerializedName("title")
    private String title;

    @SerializedName("body")
    private String body;

    /**
     * Returns the stored list itself, not a copy, so changes made through it show in this object.
     */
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

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public ZonedDateTime getCreated() {
        return created;
    }

    public void setCreated(ZonedDateTime created) {
        this.created = created;
    }

    public TerminalAnnouncementDto getCreator() {
        return creator;
    }

    public void setCreator(TerminalAnnouncementDto creator) {
        this.creator = creator;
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
}
