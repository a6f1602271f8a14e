package com.selnenia.goodmanagement.controls.enums;

/**
 * Two header positions for a terminal tree item, LEFT or CENTER.
 */
public enum TerminalTreeItemHeaderPosition {
    LEFT, CENTER
}
