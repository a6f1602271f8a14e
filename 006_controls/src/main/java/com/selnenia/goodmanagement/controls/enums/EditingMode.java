/*
 * Two editing modes, VIEW and EDIT.
 */
package com.selnenia.goodmanagement.controls.enums;

public enum EditingMode {
    VIEW,
    EDIT
}
