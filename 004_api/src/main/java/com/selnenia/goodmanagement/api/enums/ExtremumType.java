/*
 * Selects whether the minimum or the maximum is meant.
 */
package com.selnenia.goodmanagement.api.enums;

public enum ExtremumType {
    Minimum,
    Maximum
}
