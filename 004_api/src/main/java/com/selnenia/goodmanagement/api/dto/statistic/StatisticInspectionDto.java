package com.selnenia.goodmanagement.api.dto.statistic;

/** The inspection of a position carries the same fields as a responsible statistic. */
public class StatisticInspectionDto extends StatisticResponsibleDto {
}
