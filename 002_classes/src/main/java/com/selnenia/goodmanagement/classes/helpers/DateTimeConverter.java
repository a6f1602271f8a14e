/*
 * Parses and formats java.time dates as strings. Each method catches any exception, logs it
 * through LogManager and returns null for a parse or an empty string for a format. The forms
 * without a pattern use yyyy-MM-dd for dates and ISO instants for date-times, and text patterns
 * follow the default locale. fromStringToString chains a parse into a format, so a bad input ends
 * as an empty string rather than an exception.
 */
package com.selnenia.goodmanagement.classes.helpers;

import com.selnenia.goodmanagement.classes.tools.LogManager;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

public class DateTimeConverter {
    /**
     * Expects exactly yyyy-MM-dd; a null or malformed string is logged and yields null, so callers
     * must check the result.
     */
    public static LocalDate toLocalDate(String date) {
        try
        {
            var formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd", Locale.getDefault())
                    .withZone(ZoneId.of("UTC"));
            return LocalDate.parse(date, formatter);
        }
        catch (Exception ex)
        {
            LogManager.error(ex);
            return null;
        }
    }
    /**
     * Reads an ISO instant ending in Z, and the UTC zone turns that instant into UTC wall-clock
     * time; a bare date with no time part fails and returns null.
     */
    public static LocalDateTime toLocalDateTime(String date) {
        try
        {
            var formatter = DateTimeFormatter.ISO_INSTANT
                    .withZone(ZoneId.of("UTC"));
            return LocalDateTime.parse(date, formatter);
        }
        catch (Exception ex)
        {
            LogManager.error(ex);
            return null;
        }
    }
    /**
     * The pattern must resolve a full date, so a month-and-year pattern like MM/yyyy fails and
     * returns null, as does an invalid pattern.
     */
    public static LocalDate toLocalDate(String date, String format) {
        try
        {
            var formatter = DateTimeFormatter.ofPattern(format, Locale.getDefault())
                    .withZone(ZoneId.of("UTC"));
            return LocalDate.parse(date, formatter);
        }
        catch (Exception ex)
        {
            LogManager.error(ex);
            return null;
        }
    }

    public static LocalDateTime toLocalDateTime(String date, String format) {
        try
        {
            var formatter = DateTimeFormatter.ofPattern(format, Locale.getDefault())
                    .withZone(ZoneId.of("UTC"));
            return LocalDateTime.parse(date, formatter);
        }
        catch (Exception ex)
        {
            LogManager.error(ex);
            return null;
        }
    }

    public static String toString(LocalDate date) {
        try
        {
            var formatter = DateTimeFormatter
                    .ofPattern("yyyy-MM-dd", Locale.getDefault())
                    .withZone(ZoneId.of("UTC"));
            return formatter.format(date);
        }
        catch (Exception ex)
        {
            LogManager.error(ex);
            return "";
        }
    }

    /**
     * Writes a space-separated form, not the ISO instant that toLocalDateTime(String) reads, so
     * that method cannot parse this output back.
     */
    public static String toString(LocalDateTime date) {
        try
        {
            var formatter = DateTimeFormatter
                    .ofPattern("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            return formatter.format(date);
        }
        catch (Exception ex)
        {
            LogManager.error(ex);
            return "";
        }
    }

    /**
     * A pattern with time fields such as HH cannot format a LocalDate and gives an empty string,
     * as does a null date.
     */
    public static String toString(LocalDate date, String format) {
        try
        {
            var formatter = DateTimeFormatter
                    .ofPattern(format, Locale.getDefault());
            return formatter.format(date);
        }
        catch (Exception ex)
        {
            LogManager.error(ex);
            return "";
        }
    }

    public static String toString(LocalDateTime date, String format) {
        try
        {
            var formatter = DateTimeFormatter
                    .ofPattern(format, Locale.getDefault());
            return formatter.format(date);
        }
        catch (Exception ex)
        {
            LogManager.error(ex);
            return "";
        }
    }

    public static String fromStringToString(String date, String outputFormat) {
        try
        {
            // Length 10 matches yyyy-MM-dd and picks the date form, and any other length is read
            // as an ISO instant; a null date throws here and ends as "".
            if (date.length() == 10)
            {
                // If the parse fails, the null it returns makes the format overload throw, log and
                // return "", so one bad input is logged twice.
                LocalDate dateValue = toLocalDate(date);
                return toString(dateValue, outputFormat);
            }
            else
            {
                // outputFormat may use time fields here, for example dd.MM.yyyy HH:mm.
                LocalDateTime dateTimeValue = toLocalDateTime(date);
                return toString(dateTimeValue, outputFormat);
            }
        }
        catch (Exception ex)
        {
            LogManager.error(ex);
            return "";
        }
    }

    public static String fromStringToString(String date, String inputFormat, String outputFormat) {
        try
        {
            // Always parses into a LocalDate, so inputFormat must cover the whole string and
            // resolve a full date, and outputFormat can use only date fields.
            LocalDate dateValue = toLocalDate(date, inputFormat);
            return toString(dateValue, outputFormat);
        }
        catch (Exception ex)
        {
            LogManager.error(ex);
            return "";
        }
    }
}
