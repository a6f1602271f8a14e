/*
 * States a terminal (post) can be in.
 */
package com.selnenia.goodmanagement.api.enums;

public enum TerminalState
{
	Active,
	Vacant,
	Archived,
	Default
}
