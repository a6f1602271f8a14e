/*
 * Base for wizard steps; validate decides whether next proceeds.
 */
package com.selnenia.goodmanagement.controls;

import javafx.scene.layout.VBox;

public abstract class WizardPane extends VBox {

    public abstract boolean validate();
}
