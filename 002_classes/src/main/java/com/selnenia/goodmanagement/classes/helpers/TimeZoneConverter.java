/*
 * Converts date-times between the system default time zone and UTC, passing null through
 * unchanged.
 */
package com.selnenia.goodmanagement.classes.helpers;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;

public class TimeZoneConverter
{
	/**
	 * Keeps the instant and rewrites it as wall-clock time in the JVM default zone, then drops the
	 * zone.
	 */
	public static LocalDateTime toLocalTimeZone(ZonedDateTime time)
	{
		return time != null
			? time
				.withZoneSameInstant(ZoneId.systemDefault())
				.toLocalDateTime()
			: null;
	}

	/**
	 * Reads the value as wall-clock time in the default zone; a time inside a daylight-saving gap
	 * is moved forward by atZone before the shift to UTC.
	 */
	public static LocalDateTime toUTC(LocalDateTime time)
	{
		return time != null
			? time
				.atZone(ZoneId.systemDefault())
				.withZoneSameInstant(ZoneId.of("UTC"))
				.toLocalDateTime()
			: null;
	}
}
