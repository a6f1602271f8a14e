package com.selnenia.goodmanagement.controls;

import com.selnenia.goodmanagement.controls.skins.GMTextAreaSkin;

import io.github.palexdev.materialfx.enums.FloatMode;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.control.Skin;
import javafx.scene.control.TextArea;

/**
 * Multi-line counterpart of MFXTextField: a text area with a floating caption. The skin shows the
 * text through a {@link BoundTextArea} that mirrors this control.
 */
public class GMTextArea extends TextArea {
    private final String STYLE_CLASS = "gm-text-area";

    /** Caption shown above or on the border of the area */
    private final StringProperty floatingText = new SimpleStringProperty("");
    /** Where the caption is placed */
    private final ObjectProperty<FloatMode> floatMode = new SimpleObjectProperty<>(FloatMode.INLINE);
    /** Whether the caret of the inner area blinks */
    private final BooleanProperty caretVisible = new SimpleBooleanProperty(true);

    /**
     * Wrapping is switched on here, so lines break at the area's width by default; callers can
     * still turn it off with setWrapText(false).
     */
    public GMTextArea() {
        getStyleClass().add(STYLE_CLASS);
        setWrapText(true);
    }

    @Override
    protected Skin<?> createDefaultSkin() {
        // JavaFX calls this when the control first needs a skin and none was set, so every
        // GMTextArea gets the custom skin instead of the standard text area skin.
        return new GMTextAreaSkin(this);
    }

    public String getFloatingText() {
        return floatingText.get();
    }

    public StringProperty floatingTextProperty() {
        return floatingText;
    }

    public void setFloatingText(String floatingText) {
        this.floatingText.set(floatingText);
    }

    public FloatMode getFloatMode() {
        return floatMode.get();
    }

    public ObjectProperty<FloatMode> floatModeProperty() {
        return floatMode;
    }

    public void setFloatMode(FloatMode floatMode) {
        this.floatMode.set(floatMode);
    }

    public boolean getCaretVisible() {
        return caretVisible.get();
    }

    public BooleanProperty caretVisibleProperty() {
        return caretVisible;
    }

    public void setCaretVisible(boolean caretVisible) {
        this.caretVisible.set(caretVisible);
    }
}
