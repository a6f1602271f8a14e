package com.selnenia.goodmanagement.controls.enums;

/**
 * Two themes, LIGHT and DARK.
 */
public enum ThemeType {
    LIGHT,
    DARK,
}
