// Stand-in for the SignalR Java client (not served by the registry here): only what the api module calls.
package com.microsoft.signalr;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.subjects.CompletableSubject;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Connection to a hub over HTTP long polling, as described in tools/HUB.md:
 * POST {hub}/negotiate gives a connection id, GET {hub}/poll?id= returns the pushed messages as
 * [{"target":..., "arguments":[...]}], DELETE {hub}?id= ends the connection.
 * start() and stop() begin their work at once (callers do not have to subscribe); the returned
 * Completable tells when it is done. Handlers and onClosed callbacks run on the polling thread.
 */
public class HubConnection {
    private static final OkHttpClient BASE_CLIENT = new OkHttpClient();

    private final HttpUrl hubUrl;
    private final Single<String> accessTokenProvider;
    private final long handshakeResponseTimeout;
    private final Gson gson = new Gson();
    private final Map<String, List<Handler>> handlers = new ConcurrentHashMap<>();
    private final List<OnClosedCallback> onClosedCallbacks = new CopyOnWriteArrayList<>();
    private volatile long serverTimeout = 30000;
    // Long polling needs no pings: every poll shows the server that the client is alive.
    private volatile long keepAliveInterval = 15000;

    // State of the current run; a run is one start() until its close.
    private HubConnectionState connectionState = HubConnectionState.DISCONNECTED;
    private Object currentRun;
    private String connectionId;
    private Call currentCall;
    private CompletableSubject startTask;

    HubConnection(String url, Single<String> accessTokenProvider, long handshakeResponseTimeout) {
        this.hubUrl = HttpUrl.get(url);
        this.accessTokenProvider = accessTokenProvider;
        this.handshakeResponseTimeout = handshakeResponseTimeout;
    }

    /**
     * Time in milliseconds a poll may stay without answer before the connection counts as lost.
     */
    public void setServerTimeout(long serverTimeoutInMilliseconds) {
        this.serverTimeout = serverTimeoutInMilliseconds;
    }

    /**
     * The interval is stored but never read: this stub sends no pings, unlike the SignalR client,
     * which pings the server at this interval.
     */
    public void setKeepAliveInterval(long intervalInMilliseconds) {
        this.keepAliveInterval = intervalInMilliseconds;
    }

    public synchronized HubConnectionState getConnectionState() {
        return connectionState;
    }

    /**
     * Both on() methods return nothing here, unlike the SignalR client, whose on() returns a
     * Subscription for removing the handler.
     */
    public void on(String target, Action callback) {
        handlers.computeIfAbsent(target, k -> new CopyOnWriteArrayList<>()).add(new Handler(null, arg -> callback.invoke()));
    }

    /**
     * The handler gets the first argument of the message, converted to param1 (null when the message has none).
     */
    @SuppressWarnings("unchecked")
    public <T1> void on(String target, Action1<T1> callback, Class<T1> param1) {
        handlers.computeIfAbsent(target, k -> new CopyOnWriteArrayList<>()).add(new Handler(param1, (Action1<Object>) callback));
    }

    public void onClosed(OnClosedCallback callback) {
        onClosedCallbacks.add(callback);
    }

    /**
     * Negotiates and starts polling. When this fails the Completable ends with the error and the
     * onClosed callbacks get it too, e.g. "Unexpected response code 401." for an unknown token.
     */
    public synchronized Completable start() {
        if (connectionState != HubConnectionState.DISCONNECTED) {
            return startTask;
        }
        final Object run = new Object();
        final CompletableSubject started = CompletableSubject.create();
        currentRun = run;
        connectionId = null;
        startTask = started;
        connectionState = HubConnectionState.CONNECTING;
        final Thread thread = new Thread(() -> connectAndPoll(run, started), "signalr-long-polling");
        thread.setDaemon(true);
        thread.start();
        return started;
    }

    /**
     * Ends the polling, tells the server (DELETE) and fires the onClosed callbacks with null.
     */
    public Completable stop() {
        final Object run;
        final String id;
        synchronized (this) {
            run = currentRun;
            id = connectionId;
        }
        if (run == null) {
            return Completable.complete();
        }
        final CompletableSubject stopped = CompletableSubject.create();
        final Thread thread = new Thread(() -> {
            close(run, null);
            if (id == null) {
                stopped.onComplete();
                return;
            }
            final Request delete = request(hubUrl.newBuilder().addQueryParameter("id", id).build()).delete().build();
            try (Response response = BASE_CLIENT.newCall(delete).execute()) {
                checkResponse(response);
                stopped.onComplete();
            } catch (Exception e) {
                stopped.onError(e);
            }
        }, "signalr-stop");
        thread.setDaemon(true);
        thread.start();
        return stopped;
    }

    private void connectAndPoll(Object run, CompletableSubject started) {
        final String id;
        try {
            final OkHttpClient negotiateClient = BASE_CLIENT.newBuilder()
                    .callTimeout(handshakeResponseTimeout, TimeUnit.MILLISECONDS).build();
            final Request negotiate = request(hubUrl.newBuilder().addPathSegment("negotiate").build())
                    .post(RequestBody.create(new byte[0], null)).build();
            id = JsonParser.parseString(execute(negotiateClient, negotiate, run))
                    .getAsJsonObject().get("connectionId").getAsString();
            synchronized (this) {
                if (currentRun != run) {
                    throw new IOException("Connection stopped while starting.");
                }
                connectionId = id;
                connectionState = HubConnectionState.CONNECTED;
            }
        } catch (Exception e) {
            started.onError(e);
            close(run, e);
            return;
        }
        started.onComplete();

        try {
            final OkHttpClient pollClient = BASE_CLIENT.newBuilder()
                    .readTimeout(serverTimeout, TimeUnit.MILLISECONDS).build();
            final HttpUrl pollUrl = hubUrl.newBuilder().addPathSegment("poll").addQueryParameter("id", id).build();
            while (true) {
                final JsonArray messages = JsonParser.parseString(execute(pollClient, request(pollUrl).get().build(), run))
                        .getAsJsonArray();
                for (JsonElement message : messages) {
                    synchronized (this) {
                        if (currentRun != run) {
                            return;
                        }
                    }
                    dispatch(message.getAsJsonObject());
                }
            }
        } catch (Exception e) {
            close(run, e);
        }
    }

    private void dispatch(JsonObject message) {
        final List<Handler> targetHandlers = handlers.get(message.get("target").getAsString());
        if (targetHandlers == null) {
            return;
        }
        final JsonArray arguments = message.has("arguments") ? message.getAsJsonArray("arguments") : new JsonArray();
        for (Handler handler : targetHandlers) {
            try {
                final Object argument = handler.type == null || arguments.isEmpty()
                        ? null : gson.fromJson(arguments.get(0), handler.type);
                handler.callback.invoke(argument);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Ends the given run once: state DISCONNECTED, the running request cancelled, onClosed fired.
     */
    private void close(Object run, Exception exception) {
        final Call call;
        synchronized (this) {
            if (currentRun != run) {
                return;
            }
            currentRun = null;
            connectionId = null;
            connectionState = HubConnectionState.DISCONNECTED;
            call = currentCall;
            currentCall = null;
        }
        if (call != null) {
            call.cancel();
        }
        for (OnClosedCallback callback : onClosedCallbacks) {
            callback.invoke(exception);
        }
    }

    private Request.Builder request(HttpUrl url) {
        return new Request.Builder().url(url).header("Authorization", "Bearer " + accessTokenProvider.blockingGet());
    }

    /**
     * Runs the call as the current one of the run (so close can cancel it) and returns the body.
     */
    private String execute(OkHttpClient client, Request request, Object run) throws IOException {
        final Call call = client.newCall(request);
        synchronized (this) {
            if (currentRun != run) {
                throw new IOException("Connection stopped.");
            }
            currentCall = call;
        }
        try (Response response = call.execute()) {
            checkResponse(response);
            return response.body().string();
        }
    }

    private static void checkResponse(Response response) throws IOException {
        if (!response.isSuccessful()) {
            throw new IOException("Unexpected response code " + response.code() + ".");
        }
    }

    private static final class Handler {
        private final Class<?> type;
        private final Action1<Object> callback;

        private Handler(Class<?> type, Action1<Object> callback) {
            this.type = type;
            this.callback = callback;
        }
    }
}
