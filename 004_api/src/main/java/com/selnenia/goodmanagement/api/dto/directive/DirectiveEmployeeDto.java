/*
 * A short view of a directive: id, number, title, type, start date and read flag, bound to JSON
 * through Gson with no logic.
 */
package com.selnenia.goodmanagement.api.dto.directive;

import com.google.gson.annotations.SerializedName;
import com.selnenia.goodmanagement.api.enums.OrgpolicyType;

import java.time.LocalDate;

public class DirectiveEmployeeDto {
    @SerializedName("id")
    private int id;

    /**
     * number is a boxed Integer and may be null, while id falls back to 0 when absent.
     */
    @SerializedName("number")
    private Integer number;

    @SerializedName("title")
    private String title;

    /**
     * Gson maps the JSON string to the OrgpolicyType constant of the same name. An unknown name
     * reads as null.
     */
    @SerializedName("type")
    private OrgpolicyType type;

    /**
     * Gson has no built-in adapter for LocalDate, so this field relies on one registered on the
     * Gson instance.
     */
    @SerializedName("from")
    private LocalDate from;

    @SerializedName("read")
    private boolean read;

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

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }
}
