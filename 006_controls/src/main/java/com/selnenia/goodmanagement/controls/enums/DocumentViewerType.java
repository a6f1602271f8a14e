/*
 * Five document viewer kinds, INBOX through ARCHIVE.
 */
package com.selnenia.goodmanagement.controls.enums;

public enum DocumentViewerType {
    INBOX, POSTPONED, INFO, OUTGOING, ARCHIVE
}
