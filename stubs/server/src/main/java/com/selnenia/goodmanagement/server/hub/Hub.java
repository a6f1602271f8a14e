package com.selnenia.goodmanagement.server.hub;

import com.selnenia.goodmanagement.server.Json;
import com.selnenia.goodmanagement.server.state.Store;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

/**
 * Stand-in server (replaces the outside SignalR notifications hub, hubs/notifications).
 * Long-polling connections of the stubs/signalr client; handlers call
 * Hub.push(target, payload, userIds) to send a named message to every connection of those users.
 * The payload object is written with the api's Gson into the single string argument; a String
 * payload is sent as it is (already text), a null payload sends no argument (e.g. OnMailUpdated).
 */
public final class Hub {
    /** How long a poll waits for a message before answering an empty array. */
    static final long POLL_SECONDS = Long.getLong("stub.pollSeconds", 20);
    /** A connection nobody polled for this long is dropped. */
    private static final long IDLE_MILLIS = 120_000;

    private static final Map<String, Connection> connections = new ConcurrentHashMap<>();

    /** One message as the client reads it: {"target":"...","arguments":["..."]}. */
    public static final class Message {
        /**
         * Holds no hub-protocol type or invocation id, unlike SignalR's invocation message, which
         * has type 1.
         */
        final String target;
        final List<String> arguments;

        Message(String target, List<String> arguments) {
            this.target = target;
            this.arguments = arguments;
        }
    }

    static final class Connection {
        final String id;
        final int userId;
        final LinkedBlockingQueue<Message> queue = new LinkedBlockingQueue<>();
        volatile long lastSeen = System.currentTimeMillis();
        final AtomicInteger polling = new AtomicInteger();

        Connection(String id, int userId) {
            this.id = id;
            this.userId = userId;
        }
    }

    private Hub() {
    }

    // region pushing (for handlers)

    /** Sends target(payload) to every open connection of the given users. */
    public static void push(String target, Object payload, Collection<Integer> userIds) {
        List<String> arguments = new ArrayList<>();
        if (payload instanceof String) {
            arguments.add((String) payload);
        } else if (payload != null) {
            arguments.add(Json.GSON.toJson(payload));
        }
        dropIdle();
        for (Connection connection : connections.values()) {
            if (userIds.contains(connection.userId)) {
                connection.queue.add(new Message(target, arguments));
            }
        }
    }

    public static void push(String target, Object payload, int... userIds) {
        push(target, payload, Arrays.stream(userIds).boxed().collect(Collectors.toSet()));
    }

    /** Sends target(payload) to every connected user of the tenant (e.g. OrganizationEdited). */
    public static void pushToTenant(String target, Object payload, int tenantId) {
        push(target, payload, Store.users().where(u -> u.tenantId == tenantId).stream()
                .map(u -> u.id).collect(Collectors.toSet()));
    }

    /** The users with an open connection (e.g. to push to everyone of a tenant). */
    public static List<Integer> connectedUserIds() {
        return connections.values().stream().map(c -> c.userId).distinct().collect(Collectors.toList());
    }

    // endregion

    // region connections (for HubHandlers)

    static Connection open(int userId) {
        dropIdle();
        Connection connection = new Connection(UUID.randomUUID().toString(), userId);
        connections.put(connection.id, connection);
        return connection;
    }

    static Connection find(String id) {
        return id == null ? null : connections.get(id);
    }

    static boolean close(String id) {
        return id != null && connections.remove(id) != null;
    }

    /** Waits up to POLL_SECONDS for messages, then takes all that are queued (maybe none). */
    static List<Message> poll(Connection connection) throws InterruptedException {
        connection.polling.incrementAndGet();
        try {
            List<Message> messages = new ArrayList<>();
            Message first = connection.queue.poll(POLL_SECONDS, TimeUnit.SECONDS);
            if (first != null) {
                messages.add(first);
                connection.queue.drainTo(messages);
            }
            return messages;
        } finally {
            connection.polling.decrementAndGet();
            connection.lastSeen = System.currentTimeMillis();
        }
    }

    private static void dropIdle() {
        long now = System.currentTimeMillis();
        connections.values().removeIf(c -> c.polling.get() == 0 && now - c.lastSeen > IDLE_MILLIS);
    }

    // endregion
}
