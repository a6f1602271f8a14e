package com.selnenia.goodmanagement.controls.enums;

/**
 * Three planning date ranges: DAY, WEEK or ALL.
 */
public enum PlanningDateRange {
    DAY,
    WEEK,
    ALL,
}
