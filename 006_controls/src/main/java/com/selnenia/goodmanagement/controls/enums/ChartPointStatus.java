/*
 * Four status values a chart point can be given.
 */
package com.selnenia.goodmanagement.controls.enums;

public enum ChartPointStatus {
    INCLINE,
    DECLINE,
    DAILY_ACTUAL,
    DAILY_QUOTA
}
