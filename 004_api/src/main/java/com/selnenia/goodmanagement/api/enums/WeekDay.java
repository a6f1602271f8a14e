/*
 * Lists the days of the week, each with a Russian @Display label, and converts them to
 * java.time.DayOfWeek. The conversion pairs each constant with the java.time day of the same name,
 * so Monday maps to DayOfWeek.MONDAY and Sunday to DayOfWeek.SUNDAY.
 */
package com.selnenia.goodmanagement.api.enums;

import com.selnenia.goodmanagement.api.enums.annotations.Display;

import java.time.DayOfWeek;

public enum WeekDay
{
	@Display(name = "Понедельник")
	Monday,

	@Display(name = "Вторник")
	Tuesday,

	@Display(name = "Среда")
	Wednesday,

	@Display(name = "Четверг")
	Thursday,

	@Display(name = "Пятница")
	Friday,

	@Display(name = "Суббота")
	Saturday,

	@Display(name = "Воскресенье")
	Sunday;

	/**
	 * A null day throws NullPointerException when the switch reads it, because Java switches on an
	 * enum by calling ordinal().
	 */
	public static DayOfWeek convertToDayOfWeek(WeekDay day)
	{
		switch (day)
		{
			case Monday:
				return DayOfWeek.MONDAY;
			case Tuesday:
				return DayOfWeek.TUESDAY;
			case Wednesday:
				return DayOfWeek.WEDNESDAY;
			case Thursday:
				return DayOfWeek.THURSDAY;
			case Friday:
				return DayOfWeek.FRIDAY;
			case Saturday:
				return DayOfWeek.SATURDAY;
			case Sunday:
				return DayOfWeek.SUNDAY;
			// Reached only if a constant has no case above; it throws an Error instead of
			// returning a wrong day.
			default:
				throw new IncompatibleClassChangeError();
		}
	}

}
