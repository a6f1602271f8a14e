package com.selnenia.goodmanagement.server.state;

/**
 * Stand-in server (replaces the outside GoodManagement server for local runs and tests).
 * One week of a statistic: its totals and its seven days. The days are held as the client sends
 * and reads them: index 0 is Sunday, 1 Monday ... 6 Saturday. A null value was never entered.
 */
public class StatisticWeek {
    public Double actual;
    public Double quota;
    public final Double[] dailyActual = new Double[7];
    public final Double[] dailyQuota = new Double[7];
}
