package com.selnenia.goodmanagement.server.http;

/**
 * Stand-in server (replaces the outside GoodManagement server for local runs and tests).
 * One endpoint: computes the answer from the in-memory state and the request.
 */
@FunctionalInterface
public interface Handler {
    Response handle(Request request) throws Exception;
}
