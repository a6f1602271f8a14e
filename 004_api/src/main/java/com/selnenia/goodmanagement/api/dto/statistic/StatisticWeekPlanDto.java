/*
 * Presents a statistic for a week plan: its id, name, reversed flag, created date and a list of
 * WeeklyStatisticsDto, each mapped to a same-named JSON key.
 */
package com.selnenia.goodmanagement.api.dto.statistic;

import com.google.gson.annotations.SerializedName;

import java.time.LocalDate;
import java.util.List;

public class StatisticWeekPlanDto {
    @SerializedName("id")
    private int id;

    @SerializedName("name")
    private String name;

    @SerializedName("reversed")
    private boolean reversed;

    /**
     * Unlike StatisticDto, weekly here is a list of WeeklyStatisticsDto rather than one
     * StatisticDataDto, so the same JSON key holds a different shape in the two classes.
     */
    @SerializedName("weekly")
    private List<WeeklyStatisticsDto> weekly;

    @SerializedName("created")
    private LocalDate created;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isReversed() {
        return reversed;
    }

    public void setReversed(boolean reversed) {
        this.reversed = reversed;
    }

    public List<WeeklyStatisticsDto> getWeekly() {
        return weekly;
    }

    public void setWeekly(List<WeeklyStatisticsDto> weekly) {
        this.weekly = weekly;
    }

    public LocalDate getCreated() {
        return created;
    }

    public void setCreated(LocalDate created) {
        this.created = created;
    }
}
