/*
 * Converts numbers to and from text with one shared DecimalFormat. The format uses the default
 * locale, a space as the grouping separator and up to ten fraction digits. Formatting and parsing
 * share that instance, so text from valueOf parses back with parseDouble.
 */
package com.selnenia.goodmanagement.classes.tools;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

public class CustomNumberConverter {
    private static final DecimalFormat formatter = init_formatter();
    private static final DecimalFormatSymbols symbols = formatter.getDecimalFormatSymbols();

    public static String valueOf(double num) {
        // In a locale that groups by three, 1234567.25 gives "1 234 567", then the locale's
        // decimal separator, then "25". Digits past the tenth fraction digit are rounded away.
        return formatter.format(num);        // Conversion from double to string
    }

    public static double parseDouble(String text) throws ParseException {
        // Parsing starts at the beginning of the text and stops at the first character it cannot
        // use, so "12abc" gives 12. Text that does not start with a number throws ParseException.
        return formatter.parse(text).doubleValue(); // Conversion from string to double
    }

    public static String valueOf(int num) {
        return formatter.format(num);
    }

    public static double parseInteger(String text) throws ParseException {
        return formatter.parse(text).intValue();
    }

    public static char getDecimalSeparator() {
        return symbols.getDecimalSeparator();
    }

    private static DecimalFormat init_formatter() {
        DecimalFormat f = (DecimalFormat) NumberFormat.getInstance(Locale.getDefault());
        f.setDecimalFormatSymbols(symbols);
        f.setMaximumFractionDigits(10);

        // getDecimalFormatSymbols returns a copy, so the space separator only takes effect once
        // the copy is set back on the formatter.
        DecimalFormatSymbols custom = f.getDecimalFormatSymbols();
        custom.setGroupingSeparator(' ');
        f.setDecimalFormatSymbols(custom);

        return f;
    }
}
