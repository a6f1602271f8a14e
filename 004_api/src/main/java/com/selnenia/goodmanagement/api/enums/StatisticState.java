/*
 * Levels a statistic can be in, listed from Plenty down to NonExistence.
 */
package com.selnenia.goodmanagement.api.enums;

public enum StatisticState
{
	Plenty,
	Norm,
	Emergency,
	Danger,
	NonExistence
}
