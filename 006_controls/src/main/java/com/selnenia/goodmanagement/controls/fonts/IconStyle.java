/*
 * Chooses which of the four Material Icons families MaterialIcon draws with.
 */
package com.selnenia.goodmanagement.controls.fonts;

public enum IconStyle {
    Regular,
    Outlined,
    Round,
    Sharp,
}
