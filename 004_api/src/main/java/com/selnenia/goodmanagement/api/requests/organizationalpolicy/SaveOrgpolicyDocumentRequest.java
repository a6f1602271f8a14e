/*
 * Gson payload for saving an organizational-policy document: id, OrgpolicyType, From and To dates,
 * title, body, code and series ids, and a publish flag. Keys are PascalCase, and camelCase
 * alternates are accepted on read.
 */
package com.selnenia.goodmanagement.api.requests.organizationalpolicy;

import com.google.gson.annotations.SerializedName;
import com.selnenia.goodmanagement.api.enums.OrgpolicyType;

import java.time.LocalDate;

public class SaveOrgpolicyDocumentRequest {
    /**
     * Id, CodeId and SeriesId are primitive ints, so each is always sent and is 0 if never set.
     */
    @SerializedName(value = "Id", alternate = "id")
    private int id;

    @SerializedName(value = "Type", alternate = "type")
    private OrgpolicyType type;

    /**
     * Gson ships no adapter for LocalDate, so the wire form of From and To depends on the Gson
     * instance used; null dates are omitted under default settings.
     */
    @SerializedName(value = "From", alternate = "from")
    private LocalDate from;

    /**
     * This class does not require To to fall after From.
     */
    @SerializedName(value = "To", alternate = "to")
    private LocalDate to;

    @SerializedName(value = "Title", alternate = "title")
    private String title;

    @SerializedName(value = "CodeId", alternate = "codeId")
    private int codeId;

    @SerializedName(value = "SeriesId", alternate = "seriesId")
    private int seriesId;

    /**
     * Body text is passed through as given.
     */
    @SerializedName(value = "Body", alternate = "body")
    private String body;

    /**
     * Primitive boolean, written as false when never set.
     */
    @SerializedName(value = "Publish", alternate = "publish")
    private boolean publish;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public OrgpolicyType getType() {
        return type;
    }

    public void setType(OrgpolicyType type) {
        this.type = type;
    }

    public LocalDate getFrom() {
        return from;
    }

    public void setFrom(LocalDate from) {
        this.from = from;
    }

    public LocalDate getTo() {
        return to;
    }

    public void setTo(LocalDate to) {
        this.to = to;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getCodeId() {
        return codeId;
    }

    public void setCodeId(int codeId) {
        this.codeId = codeId;
    }

    public int getSeriesId() {
        return seriesId;
    }

    public void setSeriesId(int seriesId) {
        this.seriesId = seriesId;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public boolean isPublish() {
        return publish;
    }

    public void setPublish(boolean publish) {
        this.publish = publish;
    }
}
