/*
 * Builds the error text for a failed Retrofit response from three sources in turn: a message found
 * in a JSON error body, then the raw body text, then a fixed Russian text picked by HTTP status
 * code. Read and parse failures are caught and only move the lookup on to the next source.
 */
package com.selnenia.goodmanagement.api.helpers;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import okhttp3.ResponseBody;

import retrofit2.Response;

/**
 * Turns an unsuccessful Retrofit response into the text shown to the user. The server's own
 * message is preferred: a JSON body's "message" (or "detail", "title") field, or a plain-text
 * body as is. Without one, the text describes the status code.
 */
public class ResponseMessageHandler {

    /**
     * Keys are checked in this order, and the first one holding a primitive wins, so
     * {"title":"A","detail":"B"} yields "B"; a key whose value is JSON null or an object is
     * skipped.
     */
    private static final String[] MESSAGE_KEYS = {"message", "Message", "detail", "title"};

    public static String getMessage(Response<?> response) {
        String body = readErrorBody(response.errorBody());
        if (body != null && !body.isBlank()) {
            String message = fromJson(body);
            return message != null ? message : body;
        }
        return getStatusMessage(response.code());
    }

    private static String readErrorBody(ResponseBody errorBody) {
        if (errorBody == null) {
            return null;
        }
        try {
            // string() consumes the body, so it can be read only once per response.
            return errorBody.string();
        } catch (Exception e) {
            return null;
        }
    }

    private static String fromJson(String body) {
        try {
            JsonElement element = JsonParser.parseString(body);
            // A bare JSON value such as "\"Not allowed\"" comes back without its quotes. A body
            // Gson cannot parse throws, the exception is caught, and the raw text is used instead.
            if (element.isJsonPrimitive()) {
                return element.getAsString();
            }
            if (!element.isJsonObject()) {
                return null;
            }
            JsonObject object = element.getAsJsonObject();
            for (String key : MESSAGE_KEYS) {
                if (object.has(key) && object.get(key).isJsonPrimitive()) {
                    return object.get(key).getAsString();
                }
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    private static String getStatusMessage(int code) {
        return switch (code) {
            case 400 -> "Некорректный запрос";
            case 401 -> "Требуется авторизация";
            case 403 -> "Недостаточно прав для выполнения операции";
            case 404 -> "Запрашиваемые данные не найдены";
            case 409 -> "Конфликт данных";
            case 500 -> "Внутренняя ошибка сервера";
            case 502, 503, 504 -> "Сервер недоступен";
            // Any other code, for example 418, gets the generic text with the number filled in.
            default -> String.format("Ошибка сервера (код %d)", code);
        };
    }
}
