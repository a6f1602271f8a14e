/*
 * Two constants that tell a dialog whether it creates or edits.
 */
package com.selnenia.goodmanagement.app.enums;

public enum DialogMode {
    CREATE,
    EDIT
}
