/*
 * Three filter choices for directives: all, folders or series.
 */
package com.selnenia.goodmanagement.app.enums;

public enum DirectiveFilterMode {
	All, Folders, Series
}
