/*
 * Holds one version of a directive: id, number, title, status, type, validity dates, creation
 * date, ordinal and version number. It is the element type of the versions list in
 * DirectiveFullDto, and it is a Gson-bound bean with no logic.
 */
package com.selnenia.goodmanagement.api.dto.directive;

import com.google.gson.annotations.SerializedName;
import com.selnenia.goodmanagement.api.enums.DirectiveStatus;
import com.selnenia.goodmanagement.api.enums.OrgpolicyType;

import java.time.LocalDate;

public class DirectiveVersionDto {
    @SerializedName("id")
    private int id;

    /**
     * number and ordinal are boxed and may be null. id and version are primitives and read as 0
     * when missing.
     */
    @SerializedName("number")
    private Integer number;

    @SerializedName("title")
    private String title;

    /**
     * The enum fields status and type take the constant whose name matches the JSON string, or
     * null when none matches.
     */
    @SerializedName("status")
    private DirectiveStatus status;

    @SerializedName("type")
    private OrgpolicyType type;

    /**
     * from, to and created need a LocalDate adapter registered on the Gson instance, since Gson
     * ships none.
     */
    @SerializedName("from")
    private LocalDate from;

    @SerializedName("to")
    private LocalDate to;

    @SerializedName("created")
    private LocalDate created;

    @SerializedName("ordinal")
    private Integer ordinal;

    @SerializedName("version")
    private int version;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Integer getNumber() {
        return number;
    }

    public void setNumber(Integer number) {
        this.number = number;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public DirectiveStatus getStatus() {
        return status;
    }

    public void setStatus(DirectiveStatus status) {
        this.status = status;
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

    public LocalDate getCreated() {
        return created;
    }

    public void setCreated(LocalDate created) {
        this.created = created;
    }

    public Integer getOrdinal() {
        return ordinal;
    }

    public void setOrdinal(Integer ordinal) {
        this.ordinal = ordinal;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
