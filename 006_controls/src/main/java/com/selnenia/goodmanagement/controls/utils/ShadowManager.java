package com.selnenia.goodmanagement.controls.utils;

import javafx.scene.Node;
import javafx.scene.effect.BlurType;
import javafx.scene.effect.DropShadow;
import javafx.scene.paint.Color;

/**
 * Shared shadow effects for raised surfaces.
 */
public class ShadowManager {

    private ShadowManager() {
    }

    /**
     * Raises the node above its background with a soft shadow below it, replacing any effect it
     * had; the same shadow the views set on their panels by hand.
     */
    public static void pop(Node node) {
        // Black at 26% opacity, blur radius 5, spread 0.05, shifted 3 pixels down and not
        // sideways.
        node.setEffect(new DropShadow(BlurType.GAUSSIAN, Color.rgb(0, 0, 0, 0.26), 5, 0.05, 0, 3));
    }
}
