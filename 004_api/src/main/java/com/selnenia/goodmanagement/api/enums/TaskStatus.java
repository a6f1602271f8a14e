/*
 * Stages a task passes through, from draft to done or cancelled.
 */
package com.selnenia.goodmanagement.api.enums;

public enum TaskStatus
{
	// Черновик
	Draft,

	// Входящая
	Published,

	AwaitingConfirmation,

	NeedsWork,

	Done,

	Cancelled
}
