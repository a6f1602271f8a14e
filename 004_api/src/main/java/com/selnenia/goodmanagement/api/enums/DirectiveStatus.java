/*
 * States a directive can be in: draft, published, archived, cancelled.
 */
package com.selnenia.goodmanagement.api.enums;

public enum DirectiveStatus {
    Draft,
    Published,
    Archived,
    Cancelled
}
