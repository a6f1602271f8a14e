package com.selnenia.goodmanagement.controls.assistant.pages.chat;

import io.github.palexdev.materialfx.controls.MFXButton;

/**
 * Represents the button object on whose basis is created button that must be placed at the bottom of the assistant's Chat window.
 */
public class GMAssistantChatLink extends MFXButton {

    public GMAssistantChatLink(String text) {
        super(text);
    }

}
