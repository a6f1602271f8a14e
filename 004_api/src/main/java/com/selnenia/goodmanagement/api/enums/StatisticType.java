/*
 * How a statistic's values combine: cumulative, averaged or custom.
 */
package com.selnenia.goodmanagement.api.enums;

public enum StatisticType
{
	// Кумулятивная
	Cumulative,

	// Средневзвешенная
	Averaged,

	// Пользовательская
	Custom
}
