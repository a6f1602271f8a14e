/*
 * Carries one day's actual and quota figures, tagged with an id and a day of the week, as a
 * Gson-mapped record; WeeklyStatisticsDtoOld uses it as the element type of its daily list.
 */
package com.selnenia.goodmanagement.api.contracts.statistics;

import com.google.gson.annotations.SerializedName;

import java.time.DayOfWeek;

@Deprecated
public class DailyStatisticsDto {
    /**
     * Gson writes the capitalized name and reads either spelling; a missing key leaves the
     * primitive id at 0.
     */
    @SerializedName(value = "Id", alternate = {"id"})
    private int id;

    @SerializedName(value = "Actual", alternate = {"actual"})
    private Double actual;

    @SerializedName(value = "Quota", alternate = {"quota"})
    private Double quota;

    @SerializedName(value = "Day", alternate = {"day"})
    private DayOfWeek day;

    public int getId() {
        return id;
    }

    public void setId(final int id) {
        this.id = id;
    }

    public Double getActual() {
        return actual;
    }

    public void setActual(final Double actual) {
        this.actual = actual;
    }

    public Double getQuota() {
        return quota;
    }

    public void setQuota(final Double quota) {
        this.quota = quota;
    }

    public DayOfWeek getDay() {
        return day;
    }

    public void setDay(final DayOfWeek day) {
        this.day = day;
    }
}
