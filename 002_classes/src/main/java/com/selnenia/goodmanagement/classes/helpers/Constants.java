package com.selnenia.goodmanagement.classes.helpers;

/**
 * Week counts for statistics ranges, same values as StatisticSpan.
 */
public class Constants {

    private static final int WeeklyStatisticsQuarterRange = 13;
    private static final int WeeklyStatisticsHalfYearRange = 26;
    private static final int WeeklyStatisticsFullYearRange = 52;

    // ----------------------------------//
    // W e e k l y s t a t i s t i c s   //
    public static int getWeeklyStatisticsQuarterRange() {
        return Constants.WeeklyStatisticsQuarterRange;
    }

    public static int getWeeklyStatisticsHalfYearRange() {
        return Constants.WeeklyStatisticsHalfYearRange;
    }

    public static int getWeeklyStatisticsFullYearRange() {
        return Constants.WeeklyStatisticsFullYearRange;
    }

}
