package com.selnenia.goodmanagement.api.dto.statistic;

import com.selnenia.goodmanagement.api.contracts.statistics.WeeklyStatisticsDtoOld;

/**
 * Carries the fields of WeeklyStatisticsDtoOld, which it extends.
 */
public class WeeklyStatisticsDto extends WeeklyStatisticsDtoOld {
}
