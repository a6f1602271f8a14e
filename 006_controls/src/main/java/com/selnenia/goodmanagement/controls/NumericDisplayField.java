/*
 * Text field tied to a Number value property. While focused it shows the full number formatted by
 * CustomNumberConverter. When unfocused it shows an abbreviated form with one decimal and a
 * magnitude suffix. Typing parses the text into the value, and every value change, whether from
 * typing or setValue, rewrites the text in updateValue according to focus.
 */
package com.selnenia.goodmanagement.controls;

import com.selnenia.goodmanagement.classes.tools.CustomNumberConverter;
import com.selnenia.goodmanagement.classes.tools.LogManager;
import com.selnenia.goodmanagement.classes.tools.WeakListenerManager;

import java.text.ParseException;

import javafx.beans.property.Property;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.TextField;

public class NumericDisplayField extends TextField {
    /* Свойства */
    private final Property<Number> value = new SimpleObjectProperty<>();
    public Property<Number> valueProperty() { return value; }
    /**
     * Null when no value is set; otherwise widened to double.
     */
    public Double getValue() { return value.getValue() != null ? value.getValue().doubleValue() : null; }
    public void setValue(Number value) { valueProperty().setValue(value); }

    /* Листенеры */
    private final WeakListenerManager listenerManager = new WeakListenerManager();

    public NumericDisplayField() {
        this.getStyleClass().add("numeric-display-field");
        init_events();
    }

    private void init_events() {
        this.setOnKeyTyped(event -> {
            // Typing the decimal separator is skipped so that the text can still end with it.
            if (!event.getCharacter().equals(String.valueOf(CustomNumberConverter.getDecimalSeparator())))
            {
                if(this.getText().isBlank())
                    value.setValue(0.0);
                else
                {
                    int pos = this.getCaretPosition();
                    int oldSize = this.getText().length();
                    double newValue;
                    try {
                        newValue = CustomNumberConverter.parseDouble(this.getText());
                    } catch (ParseException e) {
                        LogManager.error(e);
                        return;
                    }
                    value.setValue(newValue);
                    // A trailing fractional zero such as "12,0" is kept, as the round trip below
                    // would remove it.
                    if (this.getText().indexOf(CustomNumberConverter.getDecimalSeparator()) >= 0 && this.getText().endsWith("0"))
                        return;
                    String text = CustomNumberConverter.valueOf(newValue);
                    this.setText(text);
                    int newSize = this.getText().length();
                    // The caret shifts by the change in text length so it stays near where it was
                    // typed.
                    this.positionCaret(pos + (newSize - oldSize));
                }
            }
        });
        listenerManager.addChangeListener(focusedProperty(), (ObservableValue<? extends Boolean> obs, Boolean ov, Boolean nv) -> updateFocused(nv));
        listenerManager.addChangeListener(value, (ObservableValue<? extends Number> obs, Number ov, Number nv) -> updateValue(nv));
    }

    private void updateValue(Number value) {
        if (value != null) {
            if (isFocused()) {
                if(value.doubleValue() == 0 && getText().isBlank()) return;
                setText(CustomNumberConverter.valueOf(value.doubleValue()));
            }
            else
            {
                // Unfocused display uses the abbreviated form; a null value empties the field in
                // either focus state.
                setText(getDisplayText(value.doubleValue()));
            }
        }
        else
            setText(null);
    }

    private void updateFocused(boolean focused) {
        if(this.value.getValue() != null)
        {
            if(focused){
                // On focus gain the full editable form replaces the abbreviated text, and on focus
                // loss the abbreviated form returns.
                this.setText(CustomNumberConverter.valueOf(((Number)this.value.getValue()).doubleValue()));
            }
            else{
                this.setText(getDisplayText(((Number)this.value.getValue()).doubleValue()));
            }
        }
        else
            this.setText(null);
    }

    private String getDisplayText(double value) {
        // Values under 1000 get an empty suffix, which leaves a trailing space, e.g. 5 gives "5.0
        // " with the decimal mark of the default locale.
        return String.format("%s %s", getDisplayValue(value), getNumberText(value));
    }

    private String getNumberText(double value) {
        int digitCount = getDigitCount(value);

        if (digitCount > 12)
            return "трлн.";
        else if (digitCount > 9)
            return "млрд.";
        else if (digitCount > 6)
            return "млн.";
        else if (digitCount > 3)
            return "тыс.";
        else
            return "";
    }

    private String getDisplayValue(double value) {
        long digitSeparator;
        int digitCount = getDigitCount(value);

        if (digitCount > 12)
            digitSeparator = (long) Math.pow(10d, 12d);
        else if (digitCount > 9)
            digitSeparator = (long) Math.pow(10d, 9d);
        else if (digitCount > 6)
            digitSeparator = (long) Math.pow(10d, 6d);
        else if (digitCount > 3)
            digitSeparator = (long) Math.pow(10d, 3d);
        else
            digitSeparator = (long) Math.pow(10d, 0d);

        // For example, 1234567 has 7 digits, so it is divided by 10^6 and formatted as 1.2, and
        // the text becomes "1.2 млн." with the default-locale decimal mark.
        return String.format("%.1f", value / digitSeparator);
    }

    /**
     * Отбрасывает числа после запятой
     */
    private static int getDigitCount(double value) {
        // Digits are counted as ceil(log10(|v| + 0.5)): 999 gives log10(999.5) ≈ 2.9998, so 3, and
        // 1000 gives ≈ 3.0002, so 4. The sign is ignored, and 0 is special-cased as 1.
        return value == 0 ? 1 : (int) Math.ceil(Math.log10(Math.abs(value) + 0.5d));
    }
}
