/*
 * How terminals are chosen by a rule: all of them, filtered or selected.
 */
package com.selnenia.goodmanagement.api.enums;

public enum TerminalRuleType {
	All,
	Filtered,
	Selected
}
