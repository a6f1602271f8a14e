package com.selnenia.goodmanagement.api.enums;

/**
 * Kind of task entry, from personal task to program task.
 */
public enum TaskLevel
{
	PersonalTask,

	Program,

	// Обычная задача
	RegularTask,

	// Задача на ознакомление с директивой
	ReadDirectiveTask,

	ProgramTask
}
