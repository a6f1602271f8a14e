/*
 * Represents one week of a statistic: its totals as actual and quota, the week number and end
 * date, a per-day breakdown as DailyStatisticsDto entries, the parent statistic and a state. It is
 * a Gson-mapped holder with no logic, and each key is written capitalized and read in either
 * casing. The id and the week number are primitives, so an absent key reads as 0, while the boxed
 * totals read as null.
 */
package com.selnenia.goodmanagement.api.contracts.statistics;

import com.google.gson.annotations.SerializedName;
import com.selnenia.goodmanagement.api.enums.StatisticState;

import java.time.LocalDate;
import java.util.List;

@Deprecated
public class WeeklyStatisticsDtoOld {
    @SerializedName(value = "Id", alternate = {"id"})
    private int id;

    @SerializedName(value = "Actual", alternate = {"actual"})
    private Double actual;

    @SerializedName(value = "Quota", alternate = {"quota"})
    private Double quota;

    @SerializedName(value = "WeekNumber", alternate = {"weekNumber"})
    private int weekNumber;

    @SerializedName(value = "WeekEnd", alternate = {"weekEnd"})
    private LocalDate weekEnd;

    /**
     * Nothing here ties the length or order of this list to the days of the week; each entry
     * carries its own day field.
     */
    @SerializedName(value = "DailyStatistics", alternate = {"dailyStatistics"})
    private List<DailyStatisticsDto> dailyStatistics;

    /**
     * This singular field holds a whole StatisticDtoOld, which itself contains weekly and daily
     * series, so one week can carry the full statistic definition.
     */
    @SerializedName(value = "Statistics", alternate = {"statistics"})
    private StatisticDtoOld statistics;

    @SerializedName(value = "State", alternate = {"state"})
    private StatisticState state;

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

    public int getWeekNumber() {
        return weekNumber;
    }

    public void setWeekNumber(final int weekNumber) {
        this.weekNumber = weekNumber;
    }

    public LocalDate getWeekEnd() {
        return weekEnd;
    }

    public void setWeekEnd(final LocalDate weekEnd) {
        this.weekEnd = weekEnd;
    }

    public List<DailyStatisticsDto> getDailyStatistics() {
        return dailyStatistics;
    }

    public void setDailyStatistics(final List<DailyStatisticsDto> dailyStatistics) {
        this.dailyStatistics = dailyStatistics;
    }

    public StatisticDtoOld getStatistics() {
        return statistics;
    }

    public void setStatistics(final StatisticDtoOld statistics) {
        this.statistics = statistics;
    }

    public StatisticState getState() {
        return state;
    }

    public void setState(final StatisticState state) {
        this.state = state;
    }
}
