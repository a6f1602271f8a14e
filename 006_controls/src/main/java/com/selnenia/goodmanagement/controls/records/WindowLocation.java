/*
 * Window position, size and fullscreen flag, stored as five comma-separated values that fromJson
 * reads back in the same order toJson writes them.
 */
package com.selnenia.goodmanagement.controls.records;

import java.util.Locale;

public record WindowLocation(double startX, double startY, double width, double height, boolean fullscreen) {
    public static WindowLocation fromJson(String json) {
        String[] values = json.split(",");
        return new WindowLocation(Double.parseDouble(values[0].replace(",", ".")),
                Double.parseDouble(values[1].replace(",", ".")),
                Double.parseDouble(values[2].replace(",", ".")),
                Double.parseDouble(values[3].replace(",", ".")),
                Boolean.parseBoolean(values[4]));
    }

    public static String toJson(WindowLocation location) {
        // Locale.US keeps the decimal point a dot, so it cannot clash with the comma separator;
        // numbers are rounded to two decimals, e.g. a width of 800 becomes 800.00.
        return String.format(Locale.US, "%.2f,%.2f,%.2f,%.2f,%s", location.startX, location.startY, location.width, location.height, location.fullscreen);
    }
}
