/*
 * Severity levels for logged events, from Information up to Fatal.
 */
package com.selnenia.goodmanagement.api.enums;

public enum LogEventLevel {
    Information,
    Warning,
    Error,
    Fatal
}
