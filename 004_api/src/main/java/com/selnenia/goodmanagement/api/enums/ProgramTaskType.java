/*
 * Kinds of task that a program can contain.
 */
package com.selnenia.goodmanagement.api.enums;

public enum ProgramTaskType
{
	FirstPriority,
	WorkingTask,
	Vital,
	Production,
}
