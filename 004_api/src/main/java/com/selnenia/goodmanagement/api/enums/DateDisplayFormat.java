/*
 * Selects date-only or date-and-time display, each constant carrying a Display label.
 */
package com.selnenia.goodmanagement.api.enums;

import com.selnenia.goodmanagement.api.enums.annotations.Display;

public enum DateDisplayFormat {
    @Display (name = "Дата") Date,
    @Display (name = "Дата и время") DateAndTime
}
