/*
 * Carries two of the organization settings fields, terminalId and endOfWeekDay, under the same
 * JSON keys as OrganizationSettingsDto, with plain accessors and no checks.
 */
package com.selnenia.goodmanagement.api.dto.organizationsettings;

import com.google.gson.annotations.SerializedName;
import com.selnenia.goodmanagement.api.enums.WeekDay;

public class OrganizationSettingsStatisticsDto {
    /**
     * Boxed, so it is null when the key is missing.
     */
    @SerializedName("terminalId")
    private Integer terminalId;

    @SerializedName("endOfWeekDay")
    private WeekDay endOfWeekDay;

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
}
