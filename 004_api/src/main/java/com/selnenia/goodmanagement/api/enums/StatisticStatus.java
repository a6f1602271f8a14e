/*
 * Whether a statistic is archived or active.
 */
package com.selnenia.goodmanagement.api.enums;

public enum StatisticStatus
{
	// Архивная
	Archived,

	// Действующая
	Active
}
