/*
 * Subscription kinds: the default one or a limited trial.
 */
package com.selnenia.goodmanagement.api.enums;

public enum SubscriptionType
{
	Default,
	LimitedTrial
}
