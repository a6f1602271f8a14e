package com.selnenia.goodmanagement.server.http;

import com.selnenia.goodmanagement.server.state.Store;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in server (replaces the outside GoodManagement server for local runs and tests).
 * Routes "METHOD /path/with/{params}" to handlers. Paths are full paths as the client sends them:
 * V2 + "users/{id}" for IGoodManagementService, V3 + ... for IGoodManagementV3Service, UPDATER + ...
 * for IUpdaterService. A literal segment wins over a {param} at the same place (users/app-user
 * before users/{id}). Handlers run one at a time under Store.LOCK, except those added with
 * unlocked (long polls). An HttpError becomes its status with a plain-text message; any other
 * exception a 500.
 */
public class Router implements HttpHandler {
    /** Base path of IGoodManagementService and ILogService (ApiHelper base + "api/v2/"). */
    public static final String V2 = "/api/v2/";
    /** Base path of IGoodManagementV3Service (ApiHelper base + "api/v3/"). */
    public static final String V3 = "/api/v3/";
    /** Base path of IUpdaterService (ApiHelper updater endpoint + "api/"). */
    public static final String UPDATER = "/api/";

    private static final boolean QUIET = Boolean.getBoolean("stub.quiet");

    private final List<Route> routes = new ArrayList<>();

    private static final class Route {
        final String method;
        final String pattern;
        final String[] segments;
        final Handler handler;
        final boolean locked;

        Route(String method, String pattern, Handler handler, boolean locked) {
            this.method = method;
            this.pattern = pattern;
            this.segments = split(pattern);
            this.handler = handler;
            this.locked = locked;
        }

        /** The path parameters when the path matches, else null. */
        Map<String, String> match(String[] path) {
            if (path.length != segments.length) {
                return null;
            }
            Map<String, String> params = new HashMap<>();
            for (int i = 0; i < segments.length; i++) {
                String segment = segments[i];
                if (segment.startsWith("{") && segment.endsWith("}")) {
                    if (path[i].isEmpty()) {
                        return null;
                    }
                    params.put(segment.substring(1, segment.length() - 1), Request.decode(path[i]));
                } else if (!segment.equals(path[i])) {
                    return null;
                }
            }
            return params;
        }

        /** Later literal segments count less: compares left to right, literal before {param}. */
        boolean moreSpecificThan(Route other) {
            for (int i = 0; i < segments.length; i++) {
                boolean mine = !segments[i].startsWith("{");
                boolean theirs = !other.segments[i].startsWith("{");
                if (mine != theirs) {
                    return mine;
                }
            }
            return false;
        }
    }

    private static String[] split(String path) {
        String trimmed = path.startsWith("/") ? path.substring(1) : path;
        if (trimmed.endsWith("/")) {
            trimmed = trimmed.substring(0, trimmed.length() - 1);
        }
        return trimmed.split("/", -1);
    }

    // region registration

    public Router add(String method, String pattern, Handler handler) {
        return add(method, pattern, handler, true);
    }

    /** For handlers that wait (long polls): they run without Store.LOCK and must lock by themselves. */
    public Router unlocked(String method, String pattern, Handler handler) {
        return add(method, pattern, handler, false);
    }

    private synchronized Router add(String method, String pattern, Handler handler, boolean locked) {
        for (Route route : routes) {
            if (route.method.equals(method) && route.pattern.equals(pattern)) {
                throw new IllegalStateException("Route registered twice: " + method + " " + pattern);
            }
        }
        routes.add(new Route(method, pattern, handler, locked));
        return this;
    }

    public Router get(String pattern, Handler handler) {
        return add("GET", pattern, handler);
    }

    public Router post(String pattern, Handler handler) {
        return add("POST", pattern, handler);
    }

    public Router put(String pattern, Handler handler) {
        return add("PUT", pattern, handler);
    }

    public Router patch(String pattern, Handler handler) {
        return add("PATCH", pattern, handler);
    }

    public Router delete(String pattern, Handler handler) {
        return add("DELETE", pattern, handler);
    }

    public synchronized List<String> describe() {
        List<String> lines = new ArrayList<>();
        routes.forEach(r -> lines.add(r.method + " " + r.pattern));
        return lines;
    }

    // endregion

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod().toUpperCase();
        String path = exchange.getRequestURI().getRawPath();
        Response response;
        try {
            byte[] body;
            try (InputStream input = exchange.getRequestBody()) {
                body = input.readAllBytes();
            }
            response = dispatch(method, path, exchange, body);
        } catch (HttpError e) {
            response = Response.error(e.getStatus(), e.getMessage());
        } catch (Exception | LinkageError e) {
            e.printStackTrace();
            response = Response.error(500, "Ошибка сервера: " + e);
        }
        if (!QUIET) {
            System.out.printf("%s %s -> %d%n", method, exchange.getRequestURI(), response.getStatus());
        }
        write(exchange, response);
    }

    private Response dispatch(String method, String path, HttpExchange exchange, byte[] body) throws Exception {
        String[] segments = split(path);
        Route best = null;
        Map<String, String> bestParams = null;
        boolean pathKnown = false;
        synchronized (this) {
            for (Route route : routes) {
                Map<String, String> params = route.match(segments);
                if (params == null) {
                    continue;
                }
                pathKnown = true;
                if (route.method.equals(method) && (best == null || route.moreSpecificThan(best))) {
                    best = route;
                    bestParams = params;
                }
            }
        }
        if (best == null) {
            if (pathKnown) {
                throw new HttpError(405, "Метод " + method + " не поддерживается для " + path);
            }
            throw HttpError.notFound("Нет такого адреса в заглушке сервера: " + method + " " + path);
        }
        Request request = new Request(method, path, bestParams, exchange.getRequestURI().getRawQuery(),
                exchange.getRequestHeaders(), body);
        if (!best.locked) {
            return best.handler.handle(request);
        }
        synchronized (Store.LOCK) {
            return best.handler.handle(request);
        }
    }

    private static void write(HttpExchange exchange, Response response) throws IOException {
        response.getHeaders().forEach((k, v) -> exchange.getResponseHeaders().set(k, v));
        if (response.getContentType() != null) {
            exchange.getResponseHeaders().set("Content-Type", response.getContentType());
        }
        byte[] data = response.getBody();
        boolean empty = data == null || data.length == 0;
        // -1: no body at all (204 must not have one); otherwise a fixed length
        exchange.sendResponseHeaders(response.getStatus(), empty ? -1 : data.length);
        if (!empty) {
            try (OutputStream output = exchange.getResponseBody()) {
                output.write(data);
            }
        }
        exchange.close();
    }
}
