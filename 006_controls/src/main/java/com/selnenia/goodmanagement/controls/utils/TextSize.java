package com.selnenia.goodmanagement.controls.utils;

import javafx.scene.Group;
import javafx.scene.Scene;
import javafx.scene.control.Label;

public class TextSize {
	
	private static final Label test = new Label();
	// Keeps the test label inside a scene so that CSS can be applied to it
	private static final Scene scene = new Scene(new Group(test));
	
	/**
	 * Measures the label's width by copying its text, font, padding, alignment and wrapping onto
	 * one shared hidden label.
	 */
	public static double getWidth(Label source) {
		// Resolves stylesheet values on the source first, so the copied font and padding match
		// what is drawn.
		source.applyCss();
		test.setMaxWidth(Double.MAX_VALUE);
		test.setText(source.getText());
		test.setFont(source.getFont());
		test.setPadding(source.getPadding());
		test.setAlignment(source.getAlignment());
		test.setWrapText(source.isWrapText());
		test.applyCss();
		return test.prefWidth(-1);
	}
}
