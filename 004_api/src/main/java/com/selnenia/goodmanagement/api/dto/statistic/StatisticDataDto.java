/*
 * Holds a series as three lists under the keys actual, quota and labels, with Double values and
 * LocalDate labels.
 */
package com.selnenia.goodmanagement.api.dto.statistic;

import com.google.gson.annotations.SerializedName;

import java.time.LocalDate;
import java.util.List;

public class StatisticDataDto {
    /**
     * These are lists of boxed Double, so single entries may be null; the class does not check
     * that the three lists have matching lengths.
     */
    @SerializedName("actual")
    private List<Double> actual;

    @SerializedName("quota")
    private List<Double> quota;

    @SerializedName("labels")
    private List<LocalDate> labels;

    public List<Double> getActual() {
        return actual;
    }

    public void setActual(List<Double> actual) {
        this.actual = actual;
    }

    public List<Double> getQuota() {
        return quota;
    }

    public void setQuota(List<Double> quota) {
        this.quota = quota;
    }

    public List<LocalDate> getLabels() {
        return labels;
    }

    public void setLabels(List<LocalDate> labels) {
        this.labels = labels;
    }
}
