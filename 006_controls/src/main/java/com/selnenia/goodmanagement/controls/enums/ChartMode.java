/*
 * Two chart modes, DAILY and WEEKLY, with ordinals 0 and 1.
 */
package com.selnenia.goodmanagement.controls.enums;

public enum ChartMode {
    DAILY,
    WEEKLY
}
