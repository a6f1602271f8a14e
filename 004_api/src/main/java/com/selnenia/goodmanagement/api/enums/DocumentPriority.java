/*
 * Marks a document as high or low priority, nothing between.
 */
package com.selnenia.goodmanagement.api.enums;

public enum DocumentPriority {
    HighPriority,
    LowPriority
}
