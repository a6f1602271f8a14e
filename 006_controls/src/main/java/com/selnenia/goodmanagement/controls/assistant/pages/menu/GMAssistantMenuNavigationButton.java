/*
 * Gives menu navigation buttons their own MFXButton type, passing the label text straight through.
 */
package com.selnenia.goodmanagement.controls.assistant.pages.menu;

import io.github.palexdev.materialfx.controls.MFXButton;

public class GMAssistantMenuNavigationButton extends MFXButton {
    public GMAssistantMenuNavigationButton(String text) {
        super(text);
    }
}
