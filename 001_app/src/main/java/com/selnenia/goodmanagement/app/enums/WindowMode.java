/*
 * Two window states, one for creation and one for editing.
 */
package com.selnenia.goodmanagement.app.enums;

public enum WindowMode {
	Creation,
	Editing
}
