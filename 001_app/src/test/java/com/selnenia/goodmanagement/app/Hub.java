/*
 * Logs a second user in over plain HTTP to the server on localhost:5000 and negotiates a
 * notifications hub connection for that user. A test can then read the messages queued for that
 * user and send requests as that user. The constructor must finish first: send uses the token it
 * extracts, and poll uses both the token and the connection id. JSON fields are read with a
 * regular expression, not a parser.
 */
package com.selnenia.goodmanagement.app;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.jupiter.api.Assertions.assertTrue;

/** Another user's program as the stand-in sees it: its own token and its own hub connection. */
public final class Hub {
    /**
     * Every request this class makes goes to this base URL.
     */
    private static final String SERVER = "http://localhost:5000";

    private final HttpClient http = HttpClient.newHttpClient();
    private final String token;
    private final String id;

    public Hub(int userId, String password) throws Exception {
        // The login request carries the tenant from StandIn.TENANT. Its body is built by
        // formatting the user id and password into a JSON object.
        String auth = http.send(HttpRequest.newBuilder(URI.create(SERVER + "/api/v2/auth"))
                .header("TenantId", StandIn.TENANT).header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(String.format("{\"userId\":%d,\"password\":\"%s\"}", userId, password)))
                .build(), HttpResponse.BodyHandlers.ofString()).body();
        // The token is read from the AuthToken string field; a refused login without that field
        // fails the assertion in field.
        token = field(auth, "AuthToken");
        // Negotiate is posted with no body under the new token; the returned connectionId is what
        // poll later addresses.
        id = field(http.send(HttpRequest.newBuilder(URI.create(SERVER + "/hubs/notifications/negotiate"))
                .header("Authorization", "Bearer " + token).POST(HttpRequest.BodyPublishers.noBody()).build(),
                HttpResponse.BodyHandlers.ofString()).body(), "connectionId");
    }

    /** The messages waiting for this user (the hub answers at once when some are queued). */
    public String poll() throws Exception {
        // The connection id is put into the query string as returned, without encoding.
        return http.send(HttpRequest.newBuilder(URI.create(SERVER + "/hubs/notifications/poll?id=" + id))
                .header("Authorization", "Bearer " + token).GET().build(), HttpResponse.BodyHandlers.ofString()).body();
    }

    /** A request of this user's (PATCH, POST, ...), made from the given position. */
    public HttpResponse<String> send(String method, String path, int terminalId, String json) throws Exception {
        // The terminal id travels in the selected-terminal-id header, so the request counts as
        // made from that position. The whole response is returned so callers can check its status
        // as well as its body.
        return http.send(HttpRequest.newBuilder(URI.create(SERVER + path)).header("Authorization", "Bearer " + token)
                .header("selected-terminal-id", String.valueOf(terminalId)).header("Content-Type", "application/json")
                .method(method, HttpRequest.BodyPublishers.ofString(json)).build(), HttpResponse.BodyHandlers.ofString());
    }

    private static String field(String json, String name) {
        // Matches only a string value: the quoted name, optional whitespace around the colon, then
        // a non-empty quoted value without quotes inside. For example, "AuthToken": "abc" yields
        // abc, while a numeric or null value does not match.
        Matcher matcher = Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"]+)\"").matcher(json);
        // On no match the assertion message is the whole body, which shows what the server
        // answered instead.
        assertTrue(matcher.find(), json);
        return matcher.group(1);
    }
}
