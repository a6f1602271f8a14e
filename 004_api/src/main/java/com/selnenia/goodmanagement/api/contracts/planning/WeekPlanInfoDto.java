/*
 * Gson data carrier holding a terminal id, a list of integer statistics and an optional order.
 * Keys are read capitalized or lowercase and written capitalized.
 */
package com.selnenia.goodmanagement.api.contracts.planning;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WeekPlanInfoDto {
    @SerializedName(value = "TerminalId", alternate = "terminalId")
    private int terminalId;

    @SerializedName(value = "Statistics", alternate = "statistics")
    private List<Integer> statistics;

    /**
     * An Integer that is null when its key is absent, whereas terminalId falls back to 0.
     */
    @SerializedName(value = "Order", alternate = "order")
    private Integer order;

    public int getTerminalId() {
        return terminalId;
    }

    public void setTerminalId(int terminalId) {
        this.terminalId = terminalId;
    }

    public List<Integer> getStatistics() {
        return statistics;
    }

    public void setStatistics(List<Integer> statistics) {
        this.statistics = statistics;
    }

    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }
}
