/*
 * Makes GMDatePickerSkin the default skin for an MFXDatePicker, passing along the inherited
 * boundField.
 */
package com.selnenia.goodmanagement.controls;

import com.selnenia.goodmanagement.controls.skins.GMDatePickerSkin;

import io.github.palexdev.materialfx.controls.MFXDatePicker;

import javafx.scene.control.Skin;

public class GMDatePicker extends MFXDatePicker {
    @Override
    protected Skin<?> createDefaultSkin() {
        return new GMDatePickerSkin(this, boundField);
    }
}
