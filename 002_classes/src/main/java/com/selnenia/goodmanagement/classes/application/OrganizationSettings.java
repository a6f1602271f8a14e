/*
 * Plain holder for organization-wide settings: the terminal id, the day and time a week ends, the
 * urgency and outdated thresholds for documents, the date display format, the holding's terminals
 * and whether an external disk is attached. Fields are filled through setters only, and every one
 * starts as null, or false for the flag.
 */
package com.selnenia.goodmanagement.classes.application;

import com.selnenia.goodmanagement.api.enums.DateDisplayFormat;
import com.selnenia.goodmanagement.api.enums.WeekDay;
import com.selnenia.goodmanagement.classes.models.TerminalViewModel;

import java.util.List;

public class OrganizationSettings {

    public Integer getTerminalId() {
        return terminalId;
    }

    public void setTerminalId(Integer value) {
        terminalId = value;
    }

    /**
     * Boxed, so null can stand for a value never set; unboxing a null into an int throws
     * NullPointerException, which applies to all three Integer fields here.
     */
    private Integer terminalId;

    public WeekDay getEndOfWeekDay() {
        return endOfWeekDay;
    }

    public void setEndOfWeekDay(WeekDay value) {
        endOfWeekDay = value;
    }

    /**
     * DateHelper.getCurrentWeekEnd and getWeekNumber take a WeekDay like this one as the last day
     * of a week.
     */
    private WeekDay endOfWeekDay;

    public String getEndOfWeekTime() {
        return endOfWeekTime;
    }

    public void setEndOfWeekTime(String value) {
        endOfWeekTime = value;
    }

    /**
     * Kept as a raw string; nothing here checks its format.
     */
    private String endOfWeekTime;

    public Integer getDocumentBecomesUrgentAfter() {
        return documentBecomesUrgentAfter;
    }

    public void setDocumentBecomesUrgentAfter(Integer value) {
        documentBecomesUrgentAfter = value;
    }

    private Integer documentBecomesUrgentAfter;

    public Integer getDocumentBecomesOutdatedAfter() {
        return documentBecomesOutdatedAfter;
    }

    public void setDocumentBecomesOutdatedAfter(Integer value) {
        documentBecomesOutdatedAfter = value;
    }

    private Integer documentBecomesOutdatedAfter;

    public DateDisplayFormat getDateDisplayFormat() {
        return dateDisplayFormat;
    }

    public void setDateDisplayFormat(DateDisplayFormat value) {
        dateDisplayFormat = value;
    }

    private DateDisplayFormat dateDisplayFormat;

    public List<TerminalViewModel> getHolding() {
        return holding;
    }

    public void setHolding(List<TerminalViewModel> value) {
        holding = value;
    }

    /**
     * Stored as the list given, not copied, and null until setHolding is called.
     */
    private List<TerminalViewModel> holding;

    public boolean isYandexDiskAttached() {
        return yandexDiskAttached;
    }

    public void setYandexDiskAttached(boolean value) {
        yandexDiskAttached = value;
    }

    private boolean yandexDiskAttached;

}
