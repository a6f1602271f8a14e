package com.selnenia.goodmanagement.server.http;

import com.selnenia.goodmanagement.server.Json;
import com.selnenia.goodmanagement.server.state.Session;
import com.selnenia.goodmanagement.server.state.Store;
import com.selnenia.goodmanagement.server.state.Terminal;
import com.selnenia.goodmanagement.server.state.Tenant;
import com.selnenia.goodmanagement.server.state.User;
import com.sun.net.httpserver.Headers;

import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Stand-in server (replaces the outside GoodManagement server for local runs and tests).
 * One call as a handler sees it: path parameters ({id} of the route), query parameters (a List
 * query repeats its key), headers, body (read through the api's Gson) and the calling user,
 * found from the Bearer token.
 */
public class Request {
    public static final String TERMINAL_HEADER = "selected-terminal-id";
    public static final String TENANT_HEADER = "TenantId";

    private final String method;
    private final String path;
    private final Map<String, String> pathParams;
    private final Map<String, List<String>> query;
    private final Headers headers;
    private final byte[] body;

    public Request(String method, String path, Map<String, String> pathParams, String rawQuery, Headers headers, byte[] body) {
        this.method = method;
        this.path = path;
        this.pathParams = pathParams;
        this.query = parseQuery(rawQuery);
        this.headers = headers;
        this.body = body;
    }

    private static Map<String, List<String>> parseQuery(String rawQuery) {
        Map<String, List<String>> result = new LinkedHashMap<>();
        if (rawQuery == null || rawQuery.isEmpty()) {
            return result;
        }
        for (String pair : rawQuery.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            result.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }
        return result;
    }

    static String decode(String text) {
        return URLDecoder.decode(text.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    public String method() {
        return method;
    }

    public String path() {
        return path;
    }

    // region path parameters

    public String param(String name) {
        String value = pathParams.get(name);
        if (value == null) {
            throw new IllegalStateException("No path parameter {" + name + "} in the route of " + path);
        }
        return value;
    }

    public int intParam(String name) {
        String value = param(name);
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw HttpError.badRequest(String.format("Некорректный параметр %s: %s", name, value));
        }
    }

    public LocalDate dateParam(String name) {
        return parseDate(name, param(name));
    }

    // endregion

    // region query parameters

    /** The first value, or null when the key is absent. */
    public String query(String name) {
        List<String> values = query.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    /** Every value of a repeated key (senders=3&senders=7); empty when absent. */
    public List<String> queries(String name) {
        return query.getOrDefault(name, Collections.emptyList());
    }

    public boolean hasQuery(String name) {
        return query.containsKey(name);
    }

    public Integer queryInt(String name) {
        String value = query(name);
        if (value == null || value.isEmpty()) {
            return null;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw HttpError.badRequest(String.format("Некорректный параметр %s: %s", name, value));
        }
    }

    public int queryInt(String name, int defaultValue) {
        Integer value = queryInt(name);
        return value == null ? defaultValue : value;
    }

    public List<Integer> queryInts(String name) {
        try {
            return queries(name).stream().map(Integer::parseInt).collect(Collectors.toList());
        } catch (NumberFormatException e) {
            throw HttpError.badRequest("Некорректный параметр " + name);
        }
    }

    public Boolean queryBool(String name) {
        String value = query(name);
        return value == null || value.isEmpty() ? null : Boolean.parseBoolean(value);
    }

    public boolean queryBool(String name, boolean defaultValue) {
        Boolean value = queryBool(name);
        return value == null ? defaultValue : value;
    }

    public LocalDate queryDate(String name) {
        String value = query(name);
        return value == null || value.isEmpty() ? null : parseDate(name, value);
    }

    /** An enum query sent by Retrofit as the constant's name; null when absent. */
    public <E extends Enum<E>> E queryEnum(String name, Class<E> type) {
        String value = query(name);
        if (value == null || value.isEmpty()) {
            return null;
        }
        try {
            return Enum.valueOf(type, value);
        } catch (IllegalArgumentException e) {
            throw HttpError.badRequest(String.format("Некорректный параметр %s: %s", name, value));
        }
    }

    private static LocalDate parseDate(String name, String value) {
        try {
            return LocalDate.parse(value.length() > 10 ? value.substring(0, 10) : value);
        } catch (RuntimeException e) {
            throw HttpError.badRequest(String.format("Некорректная дата %s: %s", name, value));
        }
    }

    // endregion

    // region headers and body

    public String header(String name) {
        return headers.getFirst(name);
    }

    public Headers headers() {
        return headers;
    }

    public byte[] bodyBytes() {
        return body;
    }

    public String bodyText() {
        return new String(body, StandardCharsets.UTF_8);
    }

    /** The JSON body as the given class (a DTO/request class of the api, Integer, String...). */
    public <T> T body(Class<T> type) {
        return body((Type) type);
    }

    /** The JSON body as a generic type, e.g. new TypeToken&lt;List&lt;BlockDto&gt;&gt;(){}.getType(). */
    public <T> T body(Type type) {
        try {
            return Json.GSON.fromJson(bodyText(), type);
        } catch (RuntimeException e) {
            throw HttpError.badRequest("Некорректное тело запроса: " + e.getMessage());
        }
    }

    /** One part of a multipart/form-data body (@Multipart calls such as an avatar upload). */
    public static final class Part {
        public final String name;
        public final String fileName;
        public final String contentType;
        public final byte[] data;

        Part(String name, String fileName, String contentType, byte[] data) {
            this.name = name;
            this.fileName = fileName;
            this.contentType = contentType;
            this.data = data;
        }
    }

    /** The parts of a multipart body, or a 400 answer when the body is not multipart. */
    public List<Part> parts() {
        String type = header("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            throw HttpError.badRequest("Ожидалось тело multipart/form-data");
        }
        String boundary = type.substring(at + 9).split(";")[0].trim().replace("\"", "");
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        List<Part> parts = new ArrayList<>();
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headerStart = start + delimiter.length;
            if (headerStart + 1 < body.length && body[headerStart] == '-' && body[headerStart + 1] == '-') {
                break;
            }
            headerStart += 2; // CRLF after the delimiter
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
            int next = indexOf(body, delimiter, headerStart);
            if (headerEnd < 0 || next < 0) {
                break;
            }
            String partHeaders = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.UTF_8);
            String name = null;
            String fileName = null;
            String contentType = null;
            for (String line : partHeaders.split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    name = attribute(line, "name");
                    fileName = attribute(line, "filename");
                } else if (lower.startsWith("content-type:")) {
                    contentType = line.substring(13).trim();
                }
            }
            int dataStart = headerEnd + 4;
            int dataEnd = Math.max(dataStart, next - 2); // CRLF before the next delimiter
            parts.add(new Part(name, fileName, contentType, java.util.Arrays.copyOfRange(body, dataStart, dataEnd)));
            start = next;
        }
        return parts;
    }

    private static String attribute(String header, String name) {
        for (String piece : header.split(";")) {
            String trimmed = piece.trim();
            if (trimmed.startsWith(name + "=")) {
                return trimmed.substring(name.length() + 1).replace("\"", "");
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // endregion

    // region caller

    /** The access token of the Authorization: Bearer header, or null. */
    public String bearerToken() {
        String value = header("Authorization");
        if (value == null || !value.regionMatches(true, 0, "Bearer ", 0, 7)) {
            return null;
        }
        return value.substring(7).trim();
    }

    /** The live session of the Bearer token, or a 401 answer. */
    public Session session() {
        Session session = Store.sessionByToken(bearerToken());
        if (session == null) {
            throw HttpError.unauthorized("Пользователь не авторизован");
        }
        if (session.isExpired()) {
            throw HttpError.unauthorized("Срок действия токена авторизации истёк");
        }
        return session;
    }

    /** The calling user (Bearer token), or a 401 answer. */
    public User user() {
        Session session = session();
        User user = Store.users().get(session.userId);
        if (user == null || !user.active) {
            throw HttpError.unauthorized("Пользователь не найден или заблокирован");
        }
        return user;
    }

    /** The calling user's tenant (from the token). */
    public Tenant tenant() {
        return Store.tenants().require(session().tenantId);
    }

    /** The tenant named by the TenantId header (calls made before login), or a 404 answer. */
    public Tenant headerTenant() {
        String slug = header(TENANT_HEADER);
        if (slug == null || slug.isBlank() || "null".equals(slug)) {
            throw HttpError.badRequest("Не указан идентификатор тенанта.");
        }
        return Store.tenants().first(t -> t.slug.equalsIgnoreCase(slug.trim()))
                .orElseThrow(() -> HttpError.notFound(String.format("Тенант «%s» не найден", slug)));
    }

    /** The selected-terminal-id header, or null when absent. */
    public Integer terminalId() {
        String value = header(TERMINAL_HEADER);
        if (value == null || value.isBlank()) {
            return null;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw HttpError.badRequest("Некорректный заголовок " + TERMINAL_HEADER + ": " + value);
        }
    }

    /**
     * The terminal (role) the caller acts as, from the selected-terminal-id header: 401 without a
     * valid token, 400 without the header, 403 when the caller does not hold that terminal.
     */
    public Terminal terminal() {
        User user = user();
        Integer id = terminalId();
        if (id == null) {
            throw HttpError.badRequest("Не указан пост (" + TERMINAL_HEADER + ")");
        }
        Terminal terminal = Store.terminals().get(id);
        if (terminal == null || terminal.userId == null || terminal.userId != user.id) {
            throw HttpError.forbidden(String.format("Пост %d не принадлежит пользователю", id));
        }
        return terminal;
    }

    // endregion
}
