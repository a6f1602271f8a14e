/*
 * Enumerates the two relationship display choices, Block and Scheme.
 */
package com.selnenia.goodmanagement.api.enums;

public enum DisplayRelationships {
    Block,
    Scheme
}
