/*
 * Gson adapter that turns a Location into the single string from Location.toJson on write and
 * rebuilds it with Location.fromJson on read, so the JSON never holds the Location's fields as an
 * object. A null Location is written as JSON null and read back as null.
 */
package com.selnenia.goodmanagement.controls.adapters;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.selnenia.goodmanagement.controls.records.Location;

import java.io.IOException;

/**
 * Stores a Location as one JSON string produced by Location.toJson, not as a JSON object.
 */
public class LocationAdapter extends TypeAdapter<Location> {

    @Override
    public void write(JsonWriter out, Location value) throws IOException {
        if (value == null) {
            out.nullValue();
            return;
        }
        out.value(Location.toJson(value));
    }

    @Override
    public Location read(JsonReader in) throws IOException {
        // Checking for NULL first matters because nextString fails on a JSON null token; nextNull
        // consumes that token so the reader can move on.
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        return Location.fromJson(in.nextString());
    }
}
