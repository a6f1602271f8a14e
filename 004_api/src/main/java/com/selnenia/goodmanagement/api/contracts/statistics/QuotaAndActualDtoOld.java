/*
 * Holds a single actual and quota pair as boxed doubles, read and written under lowercase keys
 * only; an absent key leaves the value null rather than zero.
 */
package com.selnenia.goodmanagement.api.contracts.statistics;

import com.google.gson.annotations.SerializedName;

@Deprecated
public class QuotaAndActualDtoOld {
    @SerializedName("actual")
    private Double actual;
    @SerializedName("quota")
    private Double quota;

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
}
