/*
 * Names the eight sections documents are sorted into, Inbox through Policy.
 */
package com.selnenia.goodmanagement.api.enums;

public enum DocumentSection {
    Inbox,
    Outgoing,
    Postponed,
    Draft,
    Info,
    Templates,
    Archived,
    Policy
}
