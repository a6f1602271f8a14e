/*
 * Three orderings for directives: by name, by date or by number.
 */
package com.selnenia.goodmanagement.app.enums;

public enum  DirectiveSortMode {
	Name,
	Date,
	Number
}
