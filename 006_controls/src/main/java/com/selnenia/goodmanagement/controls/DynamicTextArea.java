/*
 * Hosts a wrap-enabled TextArea that sizes its own height to fit its wrapped text and carries a
 * MaterialFX validator. The constructor applies the stylesheet, tracks the vertical padding and
 * registers listeners, then starts a per-frame timer. The timer stores the skin's Text node in
 * textNode, and the listener on textNode binds the preferred and minimum height to that node's
 * measured bounds plus the stored padding. Losing focus also clears any selection.
 */
package com.selnenia.goodmanagement.controls;

import com.selnenia.goodmanagement.classes.tools.WeakListenerManager;

import io.github.palexdev.materialfx.validation.MFXValidator;
import io.github.palexdev.materialfx.validation.Validated;

import java.util.Objects;

import javafx.animation.AnimationTimer;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.DoubleBinding;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.geometry.Insets;
import javafx.scene.control.TextArea;
import javafx.scene.text.Text;

public class DynamicTextArea extends TextArea implements Validated {
    private final MFXValidator validator = new MFXValidator();

    /**
     * Copies of the top and bottom padding insets, kept as properties so the height binding can
     * read them.
     */
    private final DoubleProperty topPadding = new SimpleDoubleProperty(0);
    private final DoubleProperty bottomPadding = new SimpleDoubleProperty(0);

    private final Property<Text> textNode = new SimpleObjectProperty<>(null);

    private final WeakListenerManager listenerManager = new WeakListenerManager();

    public Text getTextNode() {
        return textNode.getValue();
    }

    public DynamicTextArea() {
        initialize();
        startSearch();
        setWrapText(true);
    }

    public DynamicTextArea(String text) {
        super(text);
        initialize();
        startSearch();
        setWrapText(true);
    }

    /**
     * Runs before startSearch, so the textNode listener is already in place when the timer first
     * stores a node.
     */
    private void initialize() {
        topPadding.set(getPadding().getTop());
        bottomPadding.set(getPadding().getBottom());

        getStylesheets().add(Objects.requireNonNull(getClass().getResource("css/DynamicTextArea.css")).toExternalForm());
        getStyleClass().setAll("dynamic-text-area");

        listenerManager.addChangeListener(paddingProperty(), (observable, oldValue, newValue) -> updatePaddings(newValue));
        // Without this listener the found Text node is never measured, and the area keeps its
        // default height.
        listenerManager.addChangeListener(textNode, (observable, oldValue, newValue) -> initializeTextNode(newValue));
        listenerManager.addChangeListener(focusedProperty(), (observable, oldValue, newValue) -> updateSelectionOnFocus(newValue));
    }

    // Polls every frame until the skin has created its Text node, then stops
    private void startSearch() {
        new AnimationTimer() {
            @Override
            public void handle(long now) {
                Object[] texts = lookupAll(".text").toArray();

                if (texts.length > 0) {
                    // When several nodes match, the second is used; with a single match it is the
                    // first.
                    Text text = texts.length > 1 ? (Text) texts[1] : (Text) texts[0];
                    textNode.setValue(text);
                    stop();
                }
            }
        }.start();
    }

    /**
     * A null padding counts as zero on both sides.
     */
    private void updatePaddings(Insets insets) {
        if (insets == null) {
            topPadding.set(0);
            bottomPadding.set(0);
        } else {
            topPadding.set(insets.getTop());
            bottomPadding.set(insets.getBottom());
        }
    }

    private void updateSelectionOnFocus(boolean hasFocus) {
        if (!hasFocus) {
            deselect();
        }
    }

    private void initializeTextNode(Text text) {
        if (text == null) {
            return;
        }

        text.setSmooth(true);
        // Height is baseline offset + layoutY + text bounds height + both paddings. For example 12
        // + 5 + 40 + 4 + 4 gives 65. It is recomputed when the text's local bounds change.
        DoubleBinding heightBinding = Bindings.createDoubleBinding(() -> {
            text.getBoundsInLocal();
            return text.getBaselineOffset() + text.getLayoutY() + text.getBoundsInLocal().getHeight() + topPadding.get() + bottomPadding.get();
        }, text.boundsInLocalProperty());
        // Once bound, prefHeight can't be set directly, because JavaFX throws when a bound
        // property is set.
        prefHeightProperty().bind(heightBinding);
        // The minimum follows the fitted height but never exceeds maxHeight.
        minHeightProperty().bind(Bindings.min(heightBinding, maxHeightProperty()));

        // Forces a CSS and layout pass so the new height takes effect without waiting for the next
        // pulse.
        applyCss();
        layout();
    }

    @Override
    public MFXValidator getValidator() {
        return validator;
    }
}
