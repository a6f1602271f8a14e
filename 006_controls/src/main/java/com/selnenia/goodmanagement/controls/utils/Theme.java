/*
 * Holds one process-wide theme type and a fixed palette of colors that callers read through static
 * getters. The type can be set and read at any time, but none of the color getters reads it, so
 * each getter returns the same constant whatever type is stored.
 */
package com.selnenia.goodmanagement.controls.utils;

import com.selnenia.goodmanagement.controls.enums.ThemeType;

import javafx.scene.paint.Color;

public class Theme {

	/**
	 * Starts as LIGHT and is shared by all callers because it is static; the setter stores
	 * whatever it is given, including null.
	 */
	private static ThemeType type = ThemeType.LIGHT;

	public static ThemeType getType() {
		return type;
	}
	
	public static void setType(ThemeType type) {
		Theme.type = type;
	}
	
	private static final Color PRIMARY_DEFAULT_COLOR = Color.web("#005475");
	private static final Color PRIMARY_LIGHT_COLOR = Color.web("#4480a4");
	private static final Color PRIMARY_DARK_COLOR = Color.web("#002b49");

	private static final Color SECONDARY_DEFAULT_COLOR = Color.web("#ba8400");
	private static final Color SECONDARY_LIGHT_COLOR = Color.web("#f1b340");
	private static final Color SECONDARY_DARK_COLOR = Color.web("#855800");

	/**
	 * Text colors are black with falling opacity: alpha 0.87, 0.6 and 0.38 for high, medium and
	 * disabled emphasis.
	 */
	private static final Color TEXT_HIGH_EMPHASIS = Color.rgb(0, 0, 0, 0.87);
	private static final Color TEXT_MEDIUM_EMPHASIS = Color.rgb(0, 0, 0, 0.6);
	private static final Color TEXT_DISABLED_EMPHASIS = Color.rgb(0, 0, 0, 0.38);

	private static final Color BORDER_COLOR = Color.web("#b3b3b3");
	
	public static Color PRIMARY_DEFAULT() {
		return PRIMARY_DEFAULT_COLOR;
	}
	public static Color PRIMARY_LIGHT() {
		return PRIMARY_LIGHT_COLOR;
	}
	public static Color PRIMARY_DARK() {
		return PRIMARY_DARK_COLOR;
	}
	
	public static Color SECONDARY_DEFAULT() {
		return SECONDARY_DEFAULT_COLOR;
	}
	public static Color SECONDARY_LIGHT() {
		return SECONDARY_LIGHT_COLOR;
	}
	public static Color SECONDARY_DARK() {
		return SECONDARY_DARK_COLOR;
	}
	
	public static Color TEXT_HIGH() {
		return TEXT_HIGH_EMPHASIS;
	}
	public static Color TEXT_MEDIUM() {
		return TEXT_MEDIUM_EMPHASIS;
	}
	public static Color TEXT_DISABLED() {
		return TEXT_DISABLED_EMPHASIS;
	}
	
	public static Color BORDER() {
		return BORDER_COLOR;
	}
}
