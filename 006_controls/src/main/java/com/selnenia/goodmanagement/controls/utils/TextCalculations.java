/*
 * Text-measurement helpers for JavaFX. They compute a truncation index by hit-testing a shared
 * Text node, check a label's rendered text for an ellipsis, and measure the ink height of a
 * string.
 */
package com.selnenia.goodmanagement.controls.utils;

import javafx.geometry.Bounds;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.control.Labeled;
import javafx.scene.text.Font;
import javafx.scene.text.Text;
import javafx.scene.text.TextBoundsType;

public class TextCalculations {
    /**
     * Shared across calls. computeTruncationIndex restores the wrapping width, line spacing and
     * text captured below after each use.
     */
    private final static Text helper = new Text();

    private final static double DEFAULT_WRAPPING_WIDTH = helper.getWrappingWidth();
    private final static double DEFAULT_LINE_SPACING = helper.getLineSpacing();
    private final static String DEFAULT_TEXT = helper.getText();
    private final static TextBoundsType DEFAULT_BOUNDS_TYPE = helper.getBoundsType();

    /**
     * Возвращает индекс, по которому обрезается текст для подстраивания под ширину компонента.
     * @param font текущий шрифт
     * @param text текущий текст
     * @param width ширина компоенета
     * @return Индекс строки
     */
    public static int computeTruncationIndex(Font font, String text, double width) {
        helper.setText(text);
        helper.setFont(font);
        // A zero wrapping width keeps the text on one line, so the hit test measures only along
        // the width. For width 100 the tested point is x 98 at mid-line, and the character index
        // there is returned.
        helper.setWrappingWidth(0.0);
        helper.setLineSpacing(0.0);

        Bounds bounds = helper.getLayoutBounds();
        Point2D endPoint = new Point2D(width - 2, bounds.getMinY() + bounds.getHeight() / 2);
        int index = helper.hitTest(endPoint).getCharIndex();

        helper.setWrappingWidth(DEFAULT_WRAPPING_WIDTH);
        helper.setLineSpacing(DEFAULT_LINE_SPACING);
        helper.setText(DEFAULT_TEXT);

        return index;
    }

    public static boolean isTruncated(Labeled label) {
        // Finds only the text-styled nodes that the label's skin has created. Any of them ending
        // in "..." counts, including text that ends that way by itself.
        for (Node n : label.lookupAll(".text")) {
            if(n instanceof Text contentText) {
                String text = contentText.getText();
                if(text.endsWith("..."))
                    return true;
            }
        }

        return false;
    }

    public static double getVisualTextHeight(String text, Font font) {
        Text container = new Text(text);
        // Visual bounds cover the drawn glyphs, not the full line height.
        container.setBoundsType(TextBoundsType.VISUAL);
        container.setFont(new Font(font.getName(), font.getSize()));
        return container.getLayoutBounds().getHeight();
    }
}
