package com.selnenia.goodmanagement.controls;

import com.selnenia.goodmanagement.classes.tools.CustomNumberConverter;
import com.selnenia.goodmanagement.classes.tools.LogManager;

import java.text.ParseException;

import javafx.scene.control.TextField;

public class NumberField extends TextField {

    public NumberField() {
        init_events();
    }

    private void init_events() {
        this.setOnKeyTyped(event -> {
            // Reformatting is skipped when the decimal separator is typed, or when the fractional part
            // ends with a zero, so a trailing separator such as "12," or a trailing fractional zero
            // such as "12,0" is not removed by the round trip. After reformatting, the caret moves
            // by the change in text length.
            if (!event.getCharacter().equals(String.valueOf(CustomNumberConverter.getDecimalSeparator())) && !this.getText().isBlank()
                    && !(this.getText().indexOf(CustomNumberConverter.getDecimalSeparator()) >= 0 && this.getText().endsWith("0"))) {
                try {
                    int pos = this.getCaretPosition();
                    int oldSize = this.getText().length();
                    String text = CustomNumberConverter.valueOf(CustomNumberConverter.parseDouble(this.getText()));
                    this.setText(text);
                    int newSize = this.getText().length();
                    this.positionCaret(pos + (newSize - oldSize));
                } catch (ParseException e) {
                    // On a parse failure the typed text is kept unchanged.
                    LogManager.error(e);
                }
            }
        });
    }
}
