/*
 * Holds per-organization settings as a Gson-mapped bean: the terminal they belong to, the end of
 * the working week, two document age thresholds, a date display format and a flag named
 * yandexDiskAttached. Most keys are written capitalized and also accepted in camel case, and the
 * accessors only read and assign fields.
 */
package com.selnenia.goodmanagement.api.contracts.organizationsettings;

import com.google.gson.annotations.SerializedName;
import com.selnenia.goodmanagement.api.enums.DateDisplayFormat;
import com.selnenia.goodmanagement.api.enums.WeekDay;

@Deprecated
public class OrganizationSettingsDtoOld {
    /**
     * Primitive int, so a missing key yields 0 instead of null.
     */
    @SerializedName(value = "TerminalId", alternate = "terminalId")
    private int terminalId;

    @SerializedName(value = "EndOfWeekDay", alternate = "endOfWeekDay")
    private WeekDay endOfWeekDay;

    /**
     * Kept as unparsed text next to endOfWeekDay; no code here checks or converts its format.
     */
    @SerializedName(value = "EndOfWeekTime", alternate = "endOfWeekTime")
    private String endOfWeekTime;

    /**
     * Boxed so that an absent key stays null and can be told apart from an explicit 0;
     * documentBecomesOutdatedAfter follows the same rule.
     */
    @SerializedName(value = "DocumentBecomesUrgentAfter", alternate = "documentBecomesUrgentAfter")
    private Integer documentBecomesUrgentAfter;

    @SerializedName(value = "DocumentBecomesOutdatedAfter", alternate = "documentBecomesOutdatedAfter")
    private Integer documentBecomesOutdatedAfter;

    @SerializedName(value = "DateDisplayFormat", alternate = "dateDisplayFormat")
    private DateDisplayFormat dateDisplayFormat;

    /**
     * Unlike the other fields, this one has no alternate name, so only this exact key is read and
     * written, and a missing key leaves false.
     */
    @SerializedName(value = "yandexDiskAttached")
    private boolean yandexDiskAttached;

    public int getTerminalId() {
        return terminalId;
    }

    public void setTerminalId(int terminalId) {
        this.terminalId = terminalId;
    }

    public WeekDay getEndOfWeekDay() {
        return endOfWeekDay;
    }

    public void setEndOfWeekDay(WeekDay endOfWeekDay) {
        this.endOfWeekDay = endOfWeekDay;
    }

    public Integer getDocumentBecomesOutdatedAfter() {
        return documentBecomesOutdatedAfter;
    }

    public void setDocumentBecomesOutdatedAfter(Integer documentBecomesOutdatedAfter) {
        this.documentBecomesOutdatedAfter = documentBecomesOutdatedAfter;
    }

    public Integer getDocumentBecomesUrgentAfter() {
        return documentBecomesUrgentAfter;
    }

    public void setDocumentBecomesUrgentAfter(Integer documentBecomesUrgentAfter) {
        this.documentBecomesUrgentAfter = documentBecomesUrgentAfter;
    }

    public String getEndOfWeekTime() {
        return endOfWeekTime;
    }

    public void setEndOfWeekTime(String endOfWeekTime) {
        this.endOfWeekTime = endOfWeekTime;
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
}
