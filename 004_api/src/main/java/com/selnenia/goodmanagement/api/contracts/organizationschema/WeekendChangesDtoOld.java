/*
 * Pairs a start date with a week day as a Gson-mapped bean, used as one entry in a holding
 * structure's weekend-change list; either field stays null when its key is missing.
 */
package com.selnenia.goodmanagement.api.contracts.organizationschema;

import com.google.gson.annotations.SerializedName;
import com.selnenia.goodmanagement.api.enums.WeekDay;

import java.time.LocalDate;

@Deprecated
public class WeekendChangesDtoOld {

    @SerializedName(value = "From", alternate = "from")
    private LocalDate from;

    @SerializedName(value = "Day", alternate = "day")
    private WeekDay day;

    public LocalDate getFrom() {
        return from;
    }

    public void setFrom(LocalDate from) {
        this.from = from;
    }

    public WeekDay getDay() {
        return day;
    }

    public void setDay(WeekDay day) {
        this.day = day;
    }
}
