package com.selnenia.goodmanagement.controls.utils;

import com.selnenia.goodmanagement.controls.statistics.ChartCanvas;

/**
 * Helper bound to one chart canvas.
 */
public class ChartCanvasUtils {

    /**
     * The canvas this helper works for.
     */
    private final ChartCanvas canvas;

    /**
     * Stores the canvas as given; null is not checked here.
     */
    public ChartCanvasUtils(ChartCanvas canvas) {
        this.canvas = canvas;
    }
}
