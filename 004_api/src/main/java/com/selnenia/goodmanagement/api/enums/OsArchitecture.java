/*
 * Processor architectures distinguished: x64 and x32.
 */
package com.selnenia.goodmanagement.api.enums;

public enum OsArchitecture {
    x64,
    x32
}
