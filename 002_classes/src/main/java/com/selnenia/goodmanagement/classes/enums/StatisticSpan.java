/*
 * Statistic periods, each carrying its length in whole weeks: 13, 26 or 52.
 */
package com.selnenia.goodmanagement.classes.enums;

public enum StatisticSpan {
    QUARTER(13),
    HALF_YEAR(26),
    YEAR(52);

    private final int weekCount;

    StatisticSpan(int weekCount) {
        this.weekCount = weekCount;
    }

    public int getWeekCount() {
        return weekCount;
    }
}
