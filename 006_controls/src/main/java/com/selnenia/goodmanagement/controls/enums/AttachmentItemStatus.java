/*
 * Five states an attachment list item can be in, IDLE through DONE.
 */
package com.selnenia.goodmanagement.controls.enums;

public enum AttachmentItemStatus {
    IDLE,
    IN_PROGRESS,
    ERROR,
    READY,
    DONE
}
