package com.selnenia.goodmanagement.server.http;

import com.selnenia.goodmanagement.server.Json;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in server (replaces the outside GoodManagement server for local runs and tests).
 * What a handler answers: status, content type, body bytes and extra headers.
 */
public class Response {
    private final int status;
    private final String contentType;
    private final byte[] body;
    private final Map<String, String> headers = new LinkedHashMap<>();

    public Response(int status, String contentType, byte[] body) {
        this.status = status;
        this.contentType = contentType;
        this.body = body;
    }

    /** 200 with the object written by the api's Gson (a null object gives the JSON literal null). */
    public static Response json(Object value) {
        return json(200, value);
    }

    public static Response json(int status, Object value) {
        return new Response(status, "application/json; charset=utf-8",
                Json.GSON.toJson(value).getBytes(StandardCharsets.UTF_8));
    }

    /** 200 without a body (Call&lt;Void&gt;). */
    public static Response ok() {
        return new Response(200, null, new byte[0]);
    }

    /** 204: Retrofit hands the caller a null body. */
    public static Response noContent() {
        return new Response(204, null, new byte[0]);
    }

    public static Response text(int status, String text) {
        return new Response(status, "text/plain; charset=utf-8",
                (text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
    }

    /** An error answer: the status and a plain-text message (what errorBody().string() reads). */
    public static Response error(int status, String message) {
        return text(status, message);
    }

    public static Response bytes(String contentType, byte[] data) {
        return new Response(200, contentType, data);
    }

    public Response header(String name, String value) {
        headers.put(name, value);
        return this;
    }

    public int getStatus() {
        return status;
    }

    public String getContentType() {
        return contentType;
    }

    public byte[] getBody() {
        return body;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }
}
