/*
 * Double-valued rectangle given by start and end corners, stored as four semicolon-separated
 * numbers that fromJson reads back in the order toJson writes them.
 */
package com.selnenia.goodmanagement.controls.records;

import java.util.Locale;

public record WidgetLocation(double startX, double startY, double endX, double endY) {
    public static WidgetLocation fromJson(String json) {
        String[] values = json.split(";");
        return new WidgetLocation(Double.parseDouble(values[0]), Double.parseDouble(values[1]), Double.parseDouble(values[2]), Double.parseDouble(values[3]));
    }

    public static String toJson(WidgetLocation location) {
        // Locale.US forces a dot as decimal separator, which Double.parseDouble reads back; %f
        // keeps six decimals, so 1.5 is written as 1.500000.
        return String.format(Locale.US, "%f;%f;%f;%f", location.startX, location.startY, location.endX, location.endY);
    }
}
