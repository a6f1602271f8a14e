/*
 * Two modes a confirmation dialog can be set to, DIALOG or CONFIRM_ONLY.
 */
package com.selnenia.goodmanagement.controls.enums;

public enum ConfirmationDialogMode {
    DIALOG,
    CONFIRM_ONLY
}
