/*
 * Lets Gson store a WindowLocation as a single JSON string produced by WindowLocation.toJson and
 * rebuilt by fromJson. A null value is written as JSON null and read back as null. Any other token
 * is read with nextString, so the stored value must be in that string form.
 */
package com.selnenia.goodmanagement.controls.adapters;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.selnenia.goodmanagement.controls.records.WindowLocation;

import java.io.IOException;

public class WindowLocationAdapter extends TypeAdapter<WindowLocation> {

    @Override
    public void write(JsonWriter out, WindowLocation value) throws IOException {
        if (value == null) {
            out.nullValue();
            return;
        }
        out.value(WindowLocation.toJson(value));
    }

    @Override
    public WindowLocation read(JsonReader in) throws IOException {
        if(in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        return WindowLocation.fromJson(in.nextString());
    }
}
