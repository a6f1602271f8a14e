/*
 * Mirrors a GMTextArea in a second TextArea. It first copies the source's prompt, text, font,
 * editability, column count, selection, caret position and wrapping. It then keeps the text synced
 * both ways and has the other visual properties follow the source. Its skin lets the caret blink
 * only while the source reports a visible caret, listening through a weak listener, and dispose
 * drops the source so the caret stops animating.
 */
package com.selnenia.goodmanagement.controls;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.InvalidationListener;
import javafx.beans.WeakInvalidationListener;
import javafx.beans.binding.StringBinding;
import javafx.scene.Node;
import javafx.scene.control.Skin;
import javafx.scene.control.TextArea;
import javafx.scene.control.skin.TextAreaSkin;
import javafx.scene.text.Text;

public class BoundTextArea extends TextArea {

    private GMTextArea textArea;

    /**
     * Selection and caret position are copied once here and never bound afterwards; text is bound
     * both ways so edits in either area reach the other, while prompt, font, editable, column
     * count and wrap only follow the source.
     */
    public BoundTextArea(GMTextArea textArea) {
        this.textArea = textArea;

        getStyleClass().add("bound-text-area");

        setPromptText(textArea.getPromptText());
        setText(textArea.getText());
        setFont(textArea.getFont());
        setEditable(textArea.isEditable());
        setPrefColumnCount(textArea.getPrefColumnCount());
        selectRange(textArea.getSelection().getStart(), textArea.getSelection().getEnd());
        positionCaret(textArea.getCaretPosition());
        setWrapText(textArea.isWrapText());

        promptTextProperty().bind(textArea.promptTextProperty());
        textProperty().bindBidirectional(textArea.textProperty());
        fontProperty().bind(textArea.fontProperty());
        editableProperty().bind(textArea.editableProperty());
        prefColumnCountProperty().bind(textArea.prefColumnCountProperty());
        wrapTextProperty().bind(textArea.wrapTextProperty());
    }

    @Override
    protected Skin<?> createDefaultSkin() {
        return new CustomTextFieldSkin(this);
    }

    /**
     * Skin that gates caret animation on the source area's caret visibility.
     */
    private class CustomTextFieldSkin extends TextAreaSkin {

        private final StringBinding textBinding;

        /**
         * Kept in a field so it lives as long as the skin; the source holds it only through a
         * WeakInvalidationListener, which would otherwise let it be collected.
         */
        private final InvalidationListener caretVisibleListener = (observable) -> {
            setCaretAnimating(isSourceCaretVisible());
        };

        public CustomTextFieldSkin(TextArea field) {
            super(field);
            Text textNode;

            if (!field.getPromptText().isEmpty()) {
                try {
                    List<Node> textNodes = new ArrayList<>(BoundTextArea.this.lookupAll(".text"));
                    textNode = (Text) textNodes.get(textNodes.size() - 1);
                }
                catch (Exception ex) {
                    textNode = (Text) BoundTextArea.this.lookup(".text");
                }
            }
            else {
                textNode = (Text) BoundTextArea.this.lookup(".text");
            }

            textBinding = new StringBinding() {
                {
                    bind(field.textProperty());
                }
                @Override
                protected String computeValue() {
                    return maskText(field.textProperty().getValueSafe());
                }
            };
            // Applies the source's current caret state right away, since the listener only fires
            // on later changes.
            setCaretAnimating(isSourceCaretVisible());

            BoundTextArea.this.textArea.caretVisibleProperty().addListener(
                    new WeakInvalidationListener(caretVisibleListener));
        }

        /**
         * Identity mapping that feeds textBinding, so the bound value equals the field's text with
         * null read as an empty string.
         */
        protected String maskText(String txt) {
            return txt;
        }

        @Override
        public void setCaretAnimating(boolean value) {
            // Every request is ANDed with the source's caret visibility, so this caret never
            // blinks while the source's caret is hidden.
            super.setCaretAnimating(value && isSourceCaretVisible());
        }
    }

    /**
     * Drops the reference to the source area. The bindings and the caret listener hold this
     * mirror only weakly, so they do not keep it alive.
     */
    public void dispose() {
        this.textArea = null;
    }

    /**
     * Returns false after dispose, so the mirror's caret stops animating once the source is
     * dropped.
     */
    private boolean isSourceCaretVisible() {
        GMTextArea source = this.textArea;
        return source != null && source.getCaretVisible();
    }
}
