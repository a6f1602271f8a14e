/*
 * Defines the states a message can be in and supplies a JavaFX StringConverter that turns each
 * state into its Russian label. The converter works one way only: it shows labels and cannot parse
 * them back.
 */
package com.selnenia.goodmanagement.api.enums;

import javafx.util.StringConverter;

public enum Status
{
	// Черновик
	Draft,

	// Входящее
	Incoming,

	// Отложенное
	Postpone,

	// Архивное
	Archival,

	// Предархивное
	PreArchived,

	// Срочное
	Urgent,

	// Просроченное
	Outdated;

	/**
	 * Each call builds a new anonymous converter; toString gives a placeholder label for null and
	 * one label per constant, while fromString returns null for any input, so edited text never
	 * becomes a Status.
	 */
	public static StringConverter<Status> getConverter()
	{
		return new StringConverter<Status>()
		{
			@Override
			public String toString(Status object)
			{
				if (object == null)
				{
					return "Тип не указан";
				}
				switch (object)
				{
					case Draft:
						return "Черновик";
					case Incoming:
						return "Входящее";
					case Postpone:
						return "Отложенное";
					case Archival:
						return "Архивное";
					case PreArchived:
						return "Предархивное";
					case Urgent:
						return "Срочное";
					case Outdated:
						return "Просроченное";
					// Reached only if a constant has no case above; it throws an Error instead of
					// returning a label.
					default:
						throw new IncompatibleClassChangeError();
				}
			}

			@Override
			public Status fromString(String string)
			{
				return null;
			}
		};
	}
}
