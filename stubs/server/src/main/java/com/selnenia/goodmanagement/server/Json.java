package com.selnenia.goodmanagement.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.selnenia.goodmanagement.api.adapters.LocalDateTypeAdapter;
import com.selnenia.goodmanagement.api.adapters.ZonedDateTimeTypeAdapter;

import java.time.LocalDate;
import java.time.ZonedDateTime;

/**
 * Stand-in server (replaces the outside GoodManagement server for local runs and tests).
 * The one Gson of the stand-in, built like the api's own (GoodManagementApi): the api's
 * LocalDate and ZonedDateTime adapters, so bodies round-trip with the client's DTO classes.
 */
public final class Json {
    public static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(LocalDate.class, new LocalDateTypeAdapter())
            .registerTypeAdapter(ZonedDateTime.class, new ZonedDateTimeTypeAdapter())
            .disableHtmlEscaping()
            .create();

    private Json() {
    }

    /**
     * An instance of a DTO class made from JSON names and values, for DTOs the client only reads
     * (no setters): Json.build(AuthenticationTokenDto.class, "authToken", token, "expires", time).
     * Names are the JSON keys (@SerializedName value or alternate); values go through this Gson.
     */
    public static <T> T build(Class<T> type, Object... namesAndValues) {
        JsonObject object = new JsonObject();
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
            object.add((String) namesAndValues[i], GSON.toJsonTree(namesAndValues[i + 1]));
        }
        return GSON.fromJson(object, type);
    }
}
