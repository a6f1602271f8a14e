package com.selnenia.goodmanagement.controls.skins;

import com.selnenia.goodmanagement.controls.GMDatePicker;

import io.github.palexdev.materialfx.controls.BoundTextField;
import io.github.palexdev.materialfx.skins.MFXDatePickerSkin;

import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;

/**
 * Date picker skin whose popup also opens on a click in the text field, not only on the calendar
 * icon, like the combo boxes made clickable by ControlsUtility.
 */
public class GMDatePickerSkin extends MFXDatePickerSkin {

    public GMDatePickerSkin(GMDatePicker datePicker, BoundTextField boundField) {
        super(datePicker, boundField);

        boundField.addEventHandler(MouseEvent.MOUSE_CLICKED, event -> {
            // Only a primary click opens the popup, and only while it is hidden. A click while it
            // is already open leaves it as it is.
            if (event.getButton() == MouseButton.PRIMARY && !datePicker.isShowing()) {
                datePicker.show();
            }
        });
    }
}
