/*
 * Lets Gson store a WidgetLocation as a single JSON string produced by WidgetLocation.toJson and
 * rebuilt by fromJson. A null value is written as JSON null and read back as null. Any other token
 * is read with nextString, so the stored value must be in that string form.
 */
package com.selnenia.goodmanagement.controls.adapters;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.selnenia.goodmanagement.controls.records.WidgetLocation;

import java.io.IOException;

public class WidgetLocationAdapter extends TypeAdapter<WidgetLocation> {

    @Override
    public void write(JsonWriter out, WidgetLocation value) throws IOException {
        if (value == null) {
            out.nullValue();
            return;
        }
        out.value(WidgetLocation.toJson(value));
    }

    @Override
    public WidgetLocation read(JsonReader in) throws IOException {
        if(in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        return WidgetLocation.fromJson(in.nextString());
    }
}
