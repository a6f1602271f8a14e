package com.selnenia.goodmanagement.classes.models;

/**
 * A communication time limit given in minutes, split into whole days, hours and minutes for
 * display. A new span is empty (all parts zero).
 */
public class CommunicationTimeSpan {
    private int days;
    private int hours;
    private int minutes;

    public CommunicationTimeSpan() {
    }

    /**
     * Splits a minute count the way the settings are saved: days × 1440 + hours × 60 + minutes, so
     * 1590 gives 1 day, 2 hours and 30 minutes.
     */
    public static CommunicationTimeSpan fromMinutes(int totalMinutes) {
        CommunicationTimeSpan span = new CommunicationTimeSpan();
        // Negative input gives negative parts, since Java division and remainder truncate toward
        // zero: -90 gives 0 days, -1 hour and -30 minutes.
        span.days = totalMinutes / (60 * 24);
        span.hours = totalMinutes % (60 * 24) / 60;
        // 1440 is a multiple of 60, so this is the remainder within the hour.
        span.minutes = totalMinutes % 60;
        return span;
    }

    public int getDays() {
        return days;
    }

    public int getHours() {
        return hours;
    }

    public int getMinutes() {
        return minutes;
    }
}
