/*
 * Converts between the api WeekDay enum, java.time DayOfWeek and a Sunday-first day index, and
 * does week arithmetic where a week ends on a configurable day. The WeekDay overloads route
 * through convertToDayOfWeek, and week ends are found with nextOrSame, so a date that falls on the
 * end day stays in its own week.
 */
package com.selnenia.goodmanagement.classes.helpers;

import com.selnenia.goodmanagement.api.enums.WeekDay;

import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;

public class DateHelper {
    /**
     * Index 0 is Sunday and 6 is Saturday, unlike DayOfWeek.getValue where Monday is 1; any other
     * index throws IllegalArgumentException.
     */
    public static DayOfWeek getDayOfWeek(int index) {
        return switch (index) {
            case 0 -> DayOfWeek.SUNDAY;
            case 1 -> DayOfWeek.MONDAY;
            case 2 -> DayOfWeek.TUESDAY;
            case 3 -> DayOfWeek.WEDNESDAY;
            case 4 -> DayOfWeek.THURSDAY;
            case 5 -> DayOfWeek.FRIDAY;
            case 6 -> DayOfWeek.SATURDAY;
            default -> throw new IllegalArgumentException("Illegal Day index passed.");
        };
    }

    /**
     * nextOrSame keeps a date already on the end day: a Wednesday with SUNDAY gives the Sunday
     * four days later, while a Sunday gives itself.
     */
    public static LocalDate getCurrentWeekEnd(LocalDate date, DayOfWeek weekend) {
        return date.with(TemporalAdjusters.nextOrSame(weekend));
    }

    public static LocalDate getCurrentWeekEnd(LocalDate date, WeekDay weekend) {
        return date.with(TemporalAdjusters.nextOrSame(convertToDayOfWeek(weekend)));
    }

    /**
     * Counts weeks that end on the given day, and week 1 is the one ending on January's first such
     * day. Example with Sunday in a year whose 1 January is a Monday, for 10 January: the first
     * Sunday is 7 January (diff 6), the current week ends on the 14th, totalDiff 7 gives 1, and
     * diff >= 4 adds one, giving 2.
     */
    public static int getWeekNumber(LocalDate date, WeekDay weekend) {
        // Adjust day to be the first day of the year
        LocalDate _firstDay = date.with(TemporalAdjusters.firstDayOfYear());
        // Adjust day to be the first weekend day of the year
        LocalDate _firstWeekend = _firstDay.with(TemporalAdjusters.firstInMonth(convertToDayOfWeek(weekend)));
        // Adjust day to be the weekend day of the current week
        LocalDate _currentWeekend = date.with(TemporalAdjusters.nextOrSame(convertToDayOfWeek(weekend)));

        // Both ends of totalDiff fall on the same weekday and the current week end is never before
        // the first one, so totalDiff is a non-negative multiple of seven.
        long diff = Duration.between(_firstDay.atStartOfDay(), _firstWeekend.atStartOfDay()).toDays();
        long totalDiff = Duration.between(_firstWeekend.atStartOfDay(), _currentWeekend.atStartOfDay()).toDays();

        int weekCount = (int) (totalDiff / 7);

        // totalDiff of 0 means the date lies in the year's first week. When that week ends within
        // four days of 1 January, it is counted from the previous year. Example with Sunday, a
        // year starting on a Sunday after one starting on a Saturday: diff is 0, so counting
        // restarts from the previous 2 January, and 364 days give week 52.
        if (diff < 4 && totalDiff < 1)
        {
            _firstDay = _firstDay.withYear(_firstDay.getYear() - 1);
            _firstWeekend = _firstDay.with(TemporalAdjusters.firstInMonth(convertToDayOfWeek(weekend)));

            diff = Duration.between(_firstDay.atStartOfDay(), _firstWeekend.atStartOfDay()).toDays();
            totalDiff = Duration.between(_firstWeekend.atStartOfDay(), _currentWeekend.atStartOfDay()).toDays();
            weekCount = (int) (totalDiff / 7);

            if (diff >= 4) weekCount += 1;

            return weekCount;
        }

        if (diff >= 4) weekCount += 1;

        return weekCount;
    }

    /**
     * The switch covers every WeekDay, so it needs no default; a null value makes it throw
     * NullPointerException.
     */
    public static DayOfWeek convertToDayOfWeek(WeekDay value) {
        return switch (value)
        {
            case Monday -> DayOfWeek.MONDAY;
            case Tuesday -> DayOfWeek.TUESDAY;
            case Wednesday -> DayOfWeek.WEDNESDAY;
            case Thursday -> DayOfWeek.THURSDAY;
            case Friday -> DayOfWeek.FRIDAY;
            case Saturday -> DayOfWeek.SATURDAY;
            case Sunday -> DayOfWeek.SUNDAY;
        };
    }

    /**
     * Inverse of convertToDayOfWeek, so converting a value there and back returns it unchanged.
     */
    public static WeekDay convertToWeekDay(DayOfWeek value) {
        return switch (value)
        {
            case MONDAY     -> WeekDay.Monday;
            case TUESDAY    -> WeekDay.Tuesday;
            case WEDNESDAY  -> WeekDay.Wednesday;
            case THURSDAY   -> WeekDay.Thursday;
            case FRIDAY     -> WeekDay.Friday;
            case SATURDAY   -> WeekDay.Saturday;
            case SUNDAY     -> WeekDay.Sunday;
        };
    }

}
