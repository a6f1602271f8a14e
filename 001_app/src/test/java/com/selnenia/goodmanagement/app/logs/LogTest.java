/*
 * Checks that LogManager.error delivers an error event to the server: the test logs an exception
 * with a unique message, then polls the stub log list until that message appears, and checks the
 * event's level, exception text and user agent.
 */
package com.selnenia.goodmanagement.app.logs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selnenia.goodmanagement.app.StandIn;
import com.selnenia.goodmanagement.classes.tools.LogManager;
import org.junit.jupiter.api.Test;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class LogTest {

    @Test
    void anErrorLoggedByTheProgramArrivesAtTheServer() throws Exception {
        StandIn.start();
        // The random UUID makes the message unique, so events from other tests or earlier runs
        // cannot match.
        String text = "log test " + UUID.randomUUID();

        LogManager.error(new IllegalStateException(text));

        JsonObject[] arrived = new JsonObject[1];
        // The one-element array lets the lambda hand the found event out, while await keeps
        // calling find until it returns non-null.
        StandIn.await(() -> (arrived[0] = find(text)) != null);
        assertEquals("Error", arrived[0].get("level").getAsString());
        // startsWith allows for anything the server appends after the class name and message that
        // Throwable.toString produces.
        assertTrue(arrived[0].get("exception").getAsString().startsWith("java.lang.IllegalStateException: " + text));
        assertTrue(arrived[0].get("userAgent").getAsString().length() > 0);
    }

    /** The log event with that message among those the stand-in keeps (GET /stub/logs). */
    private static JsonObject find(String message) {
        try {
            HttpResponse<String> logs = HttpClient.newHttpClient().send(HttpRequest.newBuilder(
                    URI.create("http://localhost:5000/stub/logs")).build(), HttpResponse.BodyHandlers.ofString());
            for (JsonElement log : JsonParser.parseString(logs.body()).getAsJsonArray()) {
                JsonElement logged = log.getAsJsonObject().get("message");
                // Events without a message field are skipped instead of failing on getAsString.
                if (logged != null && message.equals(logged.getAsString())) {
                    return log.getAsJsonObject();
                }
            }
            return null;
        } catch (Exception e) {
            // Request and parse failures are rethrown unchecked so they can leave the lambda
            // passed to await.
            throw new IllegalStateException(e);
        }
    }
}
