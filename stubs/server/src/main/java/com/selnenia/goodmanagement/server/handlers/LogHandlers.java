package com.selnenia.goodmanagement.server.handlers;

import com.selnenia.goodmanagement.api.requests.logging.LogRequest;
import com.selnenia.goodmanagement.server.http.HandlerGroup;
import com.selnenia.goodmanagement.server.http.HttpError;
import com.selnenia.goodmanagement.server.http.Request;
import com.selnenia.goodmanagement.server.http.Response;
import com.selnenia.goodmanagement.server.http.Router;
import com.selnenia.goodmanagement.server.state.LogEntry;
import com.selnenia.goodmanagement.server.state.Store;

import java.time.ZonedDateTime;

/**
 * Stand-in server (replaces the outside GoodManagement server): ILogService, POST api/v2/logs.
 * Keeps each posted event in the state (TestHandlers lists them) and prints it.
 */
public class LogHandlers implements HandlerGroup {

    @Override
    public void register(Router router) {
        router.post(Router.V2 + "logs", this::sendLog);
    }

    private Response sendLog(Request request) {
        LogRequest log = request.body(LogRequest.class);
        if (log == null) {
            throw HttpError.badRequest("Пустое событие журнала");
        }
        LogEntry entry = new LogEntry();
        entry.received = ZonedDateTime.now();
        entry.userAgent = request.header("User-Agent");
        entry.level = log.getLevel() == null ? null : log.getLevel().name();
        entry.message = log.getMessage();
        entry.exception = log.getException();
        Store.logs().insert(entry);
        System.out.printf("[client log %s] %s%s%n", entry.level, entry.message,
                entry.exception == null ? "" : System.lineSeparator() + entry.exception);
        return Response.ok();
    }
}
