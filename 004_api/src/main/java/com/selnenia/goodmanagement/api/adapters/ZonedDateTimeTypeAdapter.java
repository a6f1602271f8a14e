package com.selnenia.goodmanagement.api.adapters;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAccessor;

/**
 * Writes a ZonedDateTime as an ISO date-time with its offset ("2024-01-31T10:15:30+03:00") and
 * reads it back. A value sent without an offset is taken as UTC. JSON null maps to null both ways.
 */
public class ZonedDateTimeTypeAdapter extends TypeAdapter<ZonedDateTime> {

    /**
     * Only the offset is written, so a region zone goes out as its offset and is read back as a
     * fixed-offset zone.
     */
    private static final DateTimeFormatter FORMATTER = DateTimeFormatter.ISO_OFFSET_DATE_TIME;

    @Override
    public void write(JsonWriter out, ZonedDateTime value) throws IOException {
        if (value == null) {
            out.nullValue();
            return;
        }
        out.value(FORMATTER.format(value));
    }

    @Override
    public ZonedDateTime read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        String text = in.nextString();
        if (text.isBlank()) {
            return null;
        }
        // ZonedDateTime is tried first, so text with an offset or zone id keeps it. Only text with
        // neither falls back to LocalDateTime.
        TemporalAccessor parsed = DateTimeFormatter.ISO_DATE_TIME.parseBest(text, ZonedDateTime::from, LocalDateTime::from);
        if (parsed instanceof ZonedDateTime zonedDateTime) {
            return zonedDateTime;
        }
        return ((LocalDateTime) parsed).atZone(ZoneOffset.UTC);
    }
}
