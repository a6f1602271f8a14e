/*
 * Extends the JavaFX tooltip so it appears with no show delay and uses a fixed inline font and
 * colour style. Three constructors cover an empty tooltip, plain text, or an arbitrary node shown
 * as the graphic.
 */
package com.selnenia.goodmanagement.controls;

import javafx.scene.Node;
import javafx.util.Duration;

// *** CONTROL
// Расширение JavaFX тултипа
// Расширение позволяет отобразить содержание Node в тултипе и сразу показывает его без задержки
public class Tooltip extends javafx.scene.control.Tooltip {

    public Tooltip() {
        super();
        this.setShowDelay(Duration.millis(0));
        applyStyle();
    }

    public Tooltip(String text) {
        super(text);
        this.setShowDelay(Duration.millis(0));
        applyStyle();
    }

    public Tooltip(Node content) {
        super();
        this.setShowDelay(Duration.millis(0));
        this.setGraphic(content);
        applyStyle();
    }

    /**
     * The inline style is applied after the content is set in every constructor and overrides
     * stylesheet rules for these properties.
     */
    private void applyStyle() {
        this.setStyle("-fx-font-family: \"Montserrat Bold\";" +
                "-fx-background-color:white; " +
                "-fx-text-fill:#424242; " +
                "-fx-font-size:12px;");
    }
}
