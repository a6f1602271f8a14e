/*
 * Builds MaterialFX constraints and applies their results to input controls and labels. Each
 * factory returns an ERROR-severity constraint. Its condition is a boolean binding that is true
 * while the value is acceptable and is recomputed when the watched property changes. The
 * validateField methods run a Validated node's constraints and show the first failing message in a
 * label made by getValidationLabel. They return false on failure and true otherwise, including for
 * nodes that are not Validated.
 */
package com.selnenia.goodmanagement.controls.utils;

import io.github.palexdev.materialfx.validation.Constraint;
import io.github.palexdev.materialfx.validation.Severity;
import io.github.palexdev.materialfx.validation.Validated;

import java.util.Collection;
import java.util.List;

import javafx.beans.binding.Bindings;
import javafx.beans.property.MapProperty;
import javafx.beans.property.Property;
import javafx.beans.property.ReadOnlyProperty;
import javafx.beans.property.StringProperty;
import javafx.css.PseudoClass;
import javafx.scene.control.Control;
import javafx.scene.control.Label;
import javafx.scene.layout.StackPane;

public class ValidatorUtility {
	
	private static final PseudoClass INVALID_PSEUDO_CLASS = PseudoClass.getPseudoClass("invalid");

	public static PseudoClass getInvalidPseudoClass() {
		return INVALID_PSEUDO_CLASS;
	}

	/**
	 * The condition reads the size of the property's current map, so a map of size 0 fails. A null
	 * map throws when the binding is evaluated.
	 */
	public static Constraint getNotEmptyValidator(MapProperty<?, ?> property, String description) {
		return Constraint.Builder.build().setSeverity(Severity.ERROR)
				.setMessage(description)
				.setCondition(Bindings.createBooleanBinding(() -> property.getValue().size() > 0, property))
				.get();
	}
	
	public static Constraint getNotEmptyValidator(StringProperty property, String description) {
		return Constraint.Builder.build().setSeverity(Severity.ERROR)
				.setMessage(description)
				.setCondition(property.length().greaterThan(0))
				.get();
	}
	
	public static Constraint getNotEmptyValidator(Property<Collection<?>> property, String description) {
		return Constraint.Builder.build().setSeverity(Severity.ERROR)
				.setMessage(description)
				.setCondition(Bindings.createBooleanBinding(() -> property.getValue().size() > 0, property))
				.get();
	}
	
	public static Constraint getNotNullValidator(Property<?> property, String description) {
		return Constraint.Builder.build().setSeverity(Severity.ERROR)
				.setMessage(description)
				.setCondition(Bindings.createBooleanBinding(() -> property.getValue() != null, property))
				.get();
	}
	
	public static Constraint getNotNullValidator(ReadOnlyProperty<?> property, String description) {
		return Constraint.Builder.build().setSeverity(Severity.ERROR)
				.setMessage(description)
				.setCondition(Bindings.createBooleanBinding(() -> property.getValue() != null, property))
				.get();
	}
	
	/**
	 * Performs the same check as the map not-empty validator, but calls the property's own size()
	 * instead of reading its current value.
	 */
	public static Constraint getNotEmptySelectionValidator(MapProperty<?, ?> property, String description) {
		return Constraint.Builder.build().setSeverity(Severity.ERROR)
				.setMessage(description)
				.setCondition(Bindings.createBooleanBinding(() -> property.size() > 0, property))
				.get();
	}
	
	public static Label getValidationLabel() {
		Label label = new Label();
		// Starts hidden; validateField sets its text and makes it visible when a check fails.
		label.setVisible(false);
		label.getStyleClass().add("validation-label");
		return label;
	}
	
	public static boolean validateField(Control control, Label validationLabel) {
		if (control instanceof Validated) {
			Validated field = (Validated)control;
			List<Constraint> constraints = field.validate();
		    // Only the first failing constraint's message is shown. On success neither the
		    // pseudo-class nor the label is reset, so clearing them is left to the caller.
		    if (!constraints.isEmpty()) {
		        control.pseudoClassStateChanged(INVALID_PSEUDO_CLASS, true);
		        validationLabel.setText(constraints.get(0).getMessage());
		        validationLabel.setVisible(true);
		        return false;
		    }
			return true;
		}
		return true;
	}
	
	public static boolean validateField(StackPane region, Label validationLabel) {
		if (region instanceof Validated) {
			Validated field = (Validated) region;
		    List<Constraint> constraints = field.validate();
		    // Unlike the Control version, this one sets no invalid pseudo-class on failure and
		    // only updates the label.
		    if (!constraints.isEmpty()) {
		        validationLabel.setText(constraints.get(0).getMessage());
		        validationLabel.setVisible(true);
		        return false;
		    }
		    return true;
		}
		return true;
	}
}
