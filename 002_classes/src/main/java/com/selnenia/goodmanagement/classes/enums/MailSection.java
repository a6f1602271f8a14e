/*
 * Sections of the mail view, from Inbox through User.
 */
package com.selnenia.goodmanagement.classes.enums;

public enum MailSection {
    Inbox,
    Postponed,
    Info,
    Outgoing,
    Archive,
    DocumentCreation,
    Drafts,
    Templates,
    User
}
