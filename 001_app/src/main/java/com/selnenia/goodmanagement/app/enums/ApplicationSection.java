/*
 * Lists eight application sections as enum constants, with ordinals in declaration order.
 */
package com.selnenia.goodmanagement.app.enums;

public enum ApplicationSection {
    COMMUNICATION,
    ORGANIZATION_STRUCTURE,
    STAFF,
    STATISTICS,
    ORGANIZATIONAL_POLICY,
    PLANNING,
    SETTINGS,
    HELP
}
