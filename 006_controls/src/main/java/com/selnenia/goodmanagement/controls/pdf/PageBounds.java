/*
 * Printable page area in PDF points: left edge, top edge, width and height.
 */
package com.selnenia.goodmanagement.controls.pdf;

public record PageBounds(float startX, float startY, float width, float height) {
}
