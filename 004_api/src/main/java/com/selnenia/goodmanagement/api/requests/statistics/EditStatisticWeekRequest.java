/*
 * Wraps one StatisticsDataDtoOld with two totals, a quota sum and an actual sum. Gson writes them
 * under PascalCase keys and also accepts camelCase on input.
 */
package com.selnenia.goodmanagement.api.requests.statistics;

import com.google.gson.annotations.SerializedName;
import com.selnenia.goodmanagement.api.contracts.statistics.StatisticsDataDtoOld;

public class EditStatisticWeekRequest {
    @SerializedName(value = "Data", alternate = "data")
    private StatisticsDataDtoOld data;
    /**
     * Both sums are primitive doubles, so a missing key reads as 0.0 and cannot be told apart from
     * a zero that was sent.
     */
    @SerializedName(value = "SumQuota", alternate = "sumQuota")
    private double sumQuota;
    @SerializedName(value = "SumActual", alternate = "sumActual")
    private double sumActual;

    public StatisticsDataDtoOld getData() {
        return data;
    }

    public void setData(StatisticsDataDtoOld data) {
        this.data = data;
    }

    public double getSumQuota() {
        return sumQuota;
    }

    public void setSumQuota(double sumQuota) {
        this.sumQuota = sumQuota;
    }

    public double getSumActual() {
        return sumActual;
    }

    public void setSumActual(double sumActual) {
        this.sumActual = sumActual;
    }
}
