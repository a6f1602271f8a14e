package com.selnenia.goodmanagement.api.adapters;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

/**
 * Writes a LocalDate as an ISO date ("2024-01-31") and reads it back. A date sent with a time part
 * ("2024-01-31T00:00:00") is read by its date part alone. JSON null maps to null both ways.
 */
public class LocalDateTypeAdapter extends TypeAdapter<LocalDate> {

    private static final DateTimeFormatter FORMATTER = DateTimeFormatter.ISO_LOCAL_DATE;

    @Override
    public void write(JsonWriter out, LocalDate value) throws IOException {
        if (value == null) {
            out.nullValue();
            return;
        }
        out.value(FORMATTER.format(value));
    }

    @Override
    public LocalDate read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        String text = in.nextString();
        // A blank string maps to null instead of failing the parse.
        if (text.isBlank()) {
            return null;
        }
        int timeStart = text.indexOf('T');
        // The check is > 0 rather than >= 0, so a 'T' at index 0 is left to the parser, which
        // rejects it.
        if (timeStart > 0) {
            text = text.substring(0, timeStart);
        }
        // Any other non-ISO text makes LocalDate.parse throw DateTimeParseException.
        return LocalDate.parse(text, FORMATTER);
    }
}
