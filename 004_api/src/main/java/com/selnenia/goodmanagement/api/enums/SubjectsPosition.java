/*
 * Layout direction for subjects: horizontal or vertical.
 */
package com.selnenia.goodmanagement.api.enums;

public enum SubjectsPosition
{
	Horizontal,
	Vertical
}
