/*
 * Two steps a date scroller can move by, DAY or WEEK.
 */
package com.selnenia.goodmanagement.controls.enums;

public enum DateScrollerMode {
    DAY,
    WEEK
}
