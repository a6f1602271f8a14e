/*
 * Holds a chart series as three lists (actual values, quota values and date labels), with a
 * factory that makes a zero-filled one-week series.
 */
package com.selnenia.goodmanagement.api.contracts.statistics;

import com.google.gson.annotations.SerializedName;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

@Deprecated
public class StatisticsDataDtoOld {
    @SerializedName(value = "Actual", alternate = {"actual"})
    private List<Double> actual;

    @SerializedName(value = "Quota", alternate = {"quota"})
    private List<Double> quota;

    @SerializedName(value = "Labels", alternate = {"labels"})
    private List<LocalDate> labels;

    public List<Double> getActual() {
        return actual;
    }

    public void setActual(final List<Double> actual) {
        this.actual = actual;
    }

    public List<Double> getQuota() {
        return quota;
    }

    public void setQuota(final List<Double> quota) {
        this.quota = quota;
    }

    public List<LocalDate> getLabels() {
        return labels;
    }

    public void setLabels(final List<LocalDate> labels) {
        this.labels = labels;
    }

    /**
     * Builds a series with seven 0.0 entries in both actual and quota, at indexes 0 to 6, filled
     * through the getters; labels stays null, so a caller reading labels gets null unless it sets
     * them.
     */
    public static StatisticsDataDtoOld createEmptyWeek() {
        StatisticsDataDtoOld statisticsData = new StatisticsDataDtoOld();
        statisticsData.setActual(new ArrayList<>());
        statisticsData.setQuota(new ArrayList<>());

        for (int i = 0; i < 7; i++) {
            // Quota and actual are appended in the same pass, so both lists have the same length
            // after every iteration.
            statisticsData.getQuota().add(0.0);
            statisticsData.getActual().add(0.0);
        }

        return statisticsData;
    }

}
