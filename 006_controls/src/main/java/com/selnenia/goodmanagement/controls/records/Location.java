/*
 * Immutable integer rectangle given by start and end corners, converted to and from a
 * comma-separated text of four whole numbers.
 */
package com.selnenia.goodmanagement.controls.records;

public record Location(int startX, int startY, int endX, int endY) {
    public static Location fromJson(String json) {
        // Only the first four parts are read, so extra parts are ignored; fewer than four throw,
        // and a non-integer part throws a NumberFormatException.
        String[] values = json.split(",");
        return new Location(Integer.parseInt(values[0]), Integer.parseInt(values[1]), Integer.parseInt(values[2]), Integer.parseInt(values[3]));
    }

    public static String toJson(Location location) {
        return String.format("%d,%d,%d,%d", location.startX, location.startY, location.endX, location.endY);
    }
}
