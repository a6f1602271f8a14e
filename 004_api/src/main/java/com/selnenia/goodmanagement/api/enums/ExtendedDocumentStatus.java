/*
 * Pairs incoming, postponed, urgent and outdated states per creator or recipient, plus Archived.
 */
package com.selnenia.goodmanagement.api.enums;

public enum ExtendedDocumentStatus {
    IncomingForCreator,
    IncomingForRecipient,
    PostponedForCreator,
    PostponedForRecipient,
    UrgentForCreator,
    UrgentForRecipient,
    OutdatedByCreator,
    OutdatedByRecipient,
    Archived
}
