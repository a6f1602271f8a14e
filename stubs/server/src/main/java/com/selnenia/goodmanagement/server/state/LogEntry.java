package com.selnenia.goodmanagement.server.state;

import java.time.ZonedDateTime;

/**
 * Stand-in server (replaces the outside GoodManagement server for local runs and tests).
 * A log event the client posted to logs.
 */
public class LogEntry extends Entity {
    public ZonedDateTime received;
    public String userAgent;
    public String level;
    public String message;
    public String exception;
}
