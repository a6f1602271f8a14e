package com.selnenia.goodmanagement.controls.utils;

import io.github.palexdev.materialfx.controls.MFXComboBox;
import io.github.palexdev.materialfx.controls.MFXIconWrapper;

import javafx.scene.Node;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;

/**
 * Helpers applied to controls right after they are created.
 */
public class ControlsUtility {

    private ControlsUtility() {
    }

    /**
     * Lets a click anywhere on the combo box open its popup, not only a click on the caret. The
     * caret keeps toggling the popup itself, so clicks on it are left alone.
     */
    public static void makeClickable(MFXComboBox<?> comboBox) {
        comboBox.addEventHandler(MouseEvent.MOUSE_CLICKED, event -> {
            // Only a primary click on a closed popup opens it; a click while it is showing is left
            // alone.
            if (event.getButton() != MouseButton.PRIMARY || comboBox.isShowing()) {
                return;
            }
            Node node = event.getPickResult().getIntersectedNode();
            // Walk up from the clicked node; meeting an icon wrapper before the combo box means
            // the click was on the caret.
            while (node != null && node != comboBox) {
                if (node instanceof MFXIconWrapper) {
                    return;
                }
                node = node.getParent();
            }
            comboBox.show();
        });
    }
}
