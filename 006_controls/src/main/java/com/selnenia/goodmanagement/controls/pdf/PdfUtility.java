/*
 * Layout helpers for PDFBox text: they wrap a string into lines that fit a width using the font's
 * glyph widths, drop characters the font cannot draw, turn millimetre margins into a printable
 * area, and show text. The print helpers move the stream's cursor and separately return a new
 * vertical position for the caller to track.
 */
package com.selnenia.goodmanagement.controls.pdf;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType0Font;

public class PdfUtility {
    public static final float POINTS_PER_INCH = 72;
    /**
     * 72 points per inch divided by 25.4 millimetres per inch.
     */
    public static final float POINTS_PER_MM = 2.8346457f;

    /**
     * Splits string content into lines that fit the given width.
     *
     * @return Lines to output.
     */
    public static List<String> writeParagraph(String content, PDType0Font font, float fontSize, float width) throws IOException {
        if (content == null || content.isBlank()) {
            return new ArrayList<>();
        }
        content = stripString(content, font);
        List<String> lines = new ArrayList<>();
        // lastSpace marks the end of the longest prefix known to fit. For example, if "aa bb" fits
        // but "aa bb cc" does not, the prefixes "aa" and "aa bb" set lastSpace to 5, then "aa bb"
        // is emitted and "cc" becomes the remaining content.
        int lastSpace = -1;
        while (content.length() > 0) {
            int spaceIndex = content.indexOf(' ', lastSpace + 1);
            if (spaceIndex < 0)
                spaceIndex = content.length();
            String subString = content.substring(0, spaceIndex);
            float size = fontSize * font.getStringWidth(subString) / 1000;
            if (size > width) {
                // A first word wider than the line is emitted whole, overflowing the width.
                if (lastSpace < 0)
                    lastSpace = spaceIndex;
                subString = content.substring(0, lastSpace);
                lines.add(subString);
                // trim drops the separating space and any other whitespace at either end.
                content = content.substring(lastSpace).trim();
                lastSpace = -1;
            } else if (spaceIndex == content.length()) {
                lines.add(content);
                content = "";
            } else {
                lastSpace = spaceIndex;
            }
        }
        return lines;
    }

    // Removes characters the font has no glyph for
    private static String stripString(String content, PDType0Font font) throws IOException {
        List<Integer> indexes = new ArrayList<>();
        for (int i = 0; i < content.length(); i++) {
            if (!font.hasGlyph(content.charAt(i))) {
                indexes.add(i);
            }
        }

        // Deleting from the highest index down keeps the remaining indexes valid.
        Collections.reverse(indexes);
        StringBuilder builder = new StringBuilder(content);
        for (Integer index : indexes) {
            builder.deleteCharAt(index);
        }
        return builder.toString();
    }

    public static PageBounds getPageBounds(PDRectangle size, PageInsets insets) {
        PDRectangle box = new PDPage(size).getMediaBox();
        float startX = box.getLowerLeftX() + insets.left() * POINTS_PER_MM;
        float startY = box.getUpperRightY() - insets.top() * POINTS_PER_MM;
        float width = box.getWidth() - insets.left() * POINTS_PER_MM - insets.right() * POINTS_PER_MM;
        float height = box.getHeight() - insets.top() * POINTS_PER_MM - insets.bottom() * POINTS_PER_MM;
        return new PageBounds(startX, startY, width, height);
    }

    public static float printLine(PDPageContentStream stream, String content, float currentPos, float fontSize, float lineSpacing) throws IOException {
        stream.showText(content);
        // The cursor moves one line down, but the returned position is two lines lower: 24 versus
        // 48 points at 16 pt with 1.5 spacing.
        stream.newLineAtOffset(0, -lineSpacing * fontSize);
        return currentPos - 2.0f * (lineSpacing * fontSize);
    }

    public static float print(PDPageContentStream stream, String content, float currentPos, float fontSize, float lineSpacing) throws IOException {
        stream.showText(content);
        // A zero offset leaves the cursor in place, so the returned position does not match the
        // cursor.
        stream.newLineAtOffset(0, 0);
        return currentPos - lineSpacing * fontSize;
    }
}
