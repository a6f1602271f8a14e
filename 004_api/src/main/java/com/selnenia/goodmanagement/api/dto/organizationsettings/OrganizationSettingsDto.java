/*
 * Holds an organization's settings as a Gson-mapped bean. Each private field is bound to a JSON
 * key by @SerializedName and read or written through a plain getter and setter pair. There is no
 * validation and no derived value.
 */
package com.selnenia.goodmanagement.api.dto.organizationsettings;

import com.google.gson.annotations.SerializedName;
import com.selnenia.goodmanagement.api.enums.DateDisplayFormat;
import com.selnenia.goodmanagement.api.enums.WeekDay;

public class OrganizationSettingsDto {
    /**
     * Boxed Integer, so JSON that omits terminalId leaves it null rather than 0; callers must
     * allow for null before unboxing.
     */
    @SerializedName("terminalId")
    private Integer terminalId;

    @SerializedName("endOfWeekDay")
    private WeekDay endOfWeekDay;

    /**
     * Like the other Integer fields, no range is enforced here, so a zero or negative value passes
     * through unchanged.
     */
    @SerializedName("documentBecomesUrgentAfter")
    private Integer documentBecomesUrgentAfter;

    @SerializedName("documentBecomesOutdatedAfter")
    private Integer documentBecomesOutdatedAfter;

    @SerializedName("dateDisplayFormat")
    private DateDisplayFormat dateDisplayFormat;

    /**
     * Primitive boolean: when the key is absent Gson leaves the field at false, so absent and
     * explicitly false cannot be told apart.
     */
    @SerializedName("yandexDiskAttached")
    private boolean yandexDiskAttached;

    /**
     * Kept as raw text; nothing in this class parses or checks its format, so any string,
     * including an empty one, is stored as given.
     */
    @SerializedName("endOfWeekTime")
    private String endOfWeekTime;

    public Integer getTerminalId() {
        return terminalId;
    }

    public void setTerminalId(Integer terminalId) {
        this.terminalId = terminalId;
    }

    public WeekDay getEndOfWeekDay() {
        return endOfWeekDay;
    }

    public void setEndOfWeekDay(WeekDay endOfWeekDay) {
        this.endOfWeekDay = endOfWeekDay;
    }

    public Integer getDocumentBecomesUrgentAfter() {
        return documentBecomesUrgentAfter;
    }

    public void setDocumentBecomesUrgentAfter(Integer documentBecomesUrgentAfter) {
        this.documentBecomesUrgentAfter = documentBecomesUrgentAfter;
    }

    public Integer getDocumentBecomesOutdatedAfter() {
        return documentBecomesOutdatedAfter;
    }

    public void setDocumentBecomesOutdatedAfter(Integer documentBecomesOutdatedAfter) {
        this.documentBecomesOutdatedAfter = documentBecomesOutdatedAfter;
    }

    public DateDisplayFormat getDateDisplayFormat() {
        return dateDisplayFormat;
    }

    public void setDateDisplayFormat(DateDisplayFormat dateDisplayFormat) {
        this.dateDisplayFormat = dateDisplayFormat;
    }

    public boolean isYandexDiskAttached() {
        return yandexDiskAttached;
    }

    public void setYandexDiskAttached(boolean yandexDiskAttached) {
        this.yandexDiskAttached = yandexDiskAttached;
    }

    public String getEndOfWeekTime() {
        return endOfWeekTime;
    }

    public void setEndOfWeekTime(String endOfWeekTime) {
        this.endOfWeekTime = endOfWeekTime;
    }
}
