package com.selnenia.goodmanagement.server.hub;

import com.selnenia.goodmanagement.server.http.HandlerGroup;
import com.selnenia.goodmanagement.server.http.HttpError;
import com.selnenia.goodmanagement.server.http.Request;
import com.selnenia.goodmanagement.server.http.Response;
import com.selnenia.goodmanagement.server.http.Router;
import com.selnenia.goodmanagement.server.state.User;

import java.util.Map;

/**
 * Stand-in server (replaces the outside SignalR notifications hub).
 * The long-polling transport that stubs/signalr speaks, at ApiHelper base endpoint + "hubs/notifications":
 * POST .../negotiate, GET .../poll?id=, DELETE ...?id=.
 */
public class HubHandlers implements HandlerGroup {
    public static final String HUB = "/hubs/notifications";

    @Override
    public void register(Router router) {
        router.post(HUB + "/negotiate", this::negotiate);
        router.unlocked("GET", HUB + "/poll", this::poll);
        router.delete(HUB, this::close);
    }

    private Response negotiate(Request request) {
        User user = request.user();
        Hub.Connection connection = Hub.open(user.id);
        // Only connectionId; SignalR's negotiate also returns availableTransports and a
        // connectionToken.
        return Response.json(Map.of("connectionId", connection.id));
    }

    private Response poll(Request request) throws InterruptedException {
        Hub.Connection connection = Hub.find(request.query("id"));
        if (connection == null) {
            throw HttpError.notFound("Подключение не найдено");
        }
        return Response.json(Hub.poll(connection));
    }

    private Response close(Request request) {
        Hub.close(request.query("id"));
        return Response.ok();
    }
}
