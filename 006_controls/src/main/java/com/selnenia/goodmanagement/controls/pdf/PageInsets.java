/*
 * Page margins in millimetres, which getPageBounds converts to points.
 */
package com.selnenia.goodmanagement.controls.pdf;

public record PageInsets(float top, float right, float bottom, float left) {
}
