/*
 * Splits the full height of one row evenly with a second row, then brings a node back and fades it
 * in. The rows go 100/0, 75/25, then 50/50 over 0–400, and row is held at 50 by a DISCRETE frame
 * at 450. The node is hidden, unmanaged and set to opacity 0 at 550, and made visible and managed
 * again at 700. It then fades 0, 0.5, 1 over 800–1000.
 */
package com.selnenia.goodmanagement.controls.animations.planning;

import com.jfoenix.transitions.CachedTransition;

import javafx.animation.Interpolator;
import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.scene.Node;
import javafx.scene.layout.RowConstraints;
import javafx.scene.layout.StackPane;
import javafx.util.Duration;

public class RowMinimizeAnimation extends CachedTransition {

    /**
     * row is the one that starts at 100 percent, and secondContainer is the node that reappears.
     * Nothing is checked for null before the properties are read.
     */
    public RowMinimizeAnimation(StackPane view, Node secondContainer, RowConstraints row, RowConstraints secondRow) {
        // Row heights are given at time 0, so they jump to 100/0 on play. Their sum stays 100
        // throughout the resize: at 200 it is 75 + 25. The visibility has no time-0 value, so it
        // keeps its current state until 550, and the node then stays out of layout until 700.
        // Opacity is set to 0 at both of those frames, so the node comes back transparent and only
        // the 800–1000 frames raise it.
        super(view,
                new Timeline(
                        new KeyFrame(Duration.millis(0), new KeyValue[] {
                                new KeyValue(row.percentHeightProperty(), 100,  Interpolator.EASE_BOTH),
                                new KeyValue(secondRow.percentHeightProperty(), 0,  Interpolator.EASE_BOTH),
                        }),
                        new KeyFrame(Duration.millis(200), new KeyValue[] {
                                new KeyValue(row.percentHeightProperty(), 75,  Interpolator.EASE_BOTH),
                                new KeyValue(secondRow.percentHeightProperty(), 25,  Interpolator.EASE_BOTH),
                        }),
                        new KeyFrame(Duration.millis(400), new KeyValue[] {
                                new KeyValue(row.percentHeightProperty(), 50,  Interpolator.EASE_BOTH),
                                new KeyValue(secondRow.percentHeightProperty(), 50,  Interpolator.EASE_BOTH),
                        }),
                        new KeyFrame(Duration.millis(450), new KeyValue[] {
                                new KeyValue(row.percentHeightProperty(), 50,  Interpolator.DISCRETE),
                        }),
                        new KeyFrame(Duration.millis(550), new KeyValue[] {
                                new KeyValue(secondContainer.visibleProperty(), false, Interpolator.DISCRETE),
                                new KeyValue(secondContainer.managedProperty(), false, Interpolator.DISCRETE),
                                new KeyValue(secondContainer.opacityProperty(), 0, Interpolator.DISCRETE)
                        }),
                        new KeyFrame(Duration.millis(700), new KeyValue[] {
                                new KeyValue(secondContainer.visibleProperty(), true, Interpolator.DISCRETE),
                                new KeyValue(secondContainer.managedProperty(), true, Interpolator.DISCRETE),
                                new KeyValue(secondContainer.opacityProperty(), 0, Interpolator.DISCRETE)
                        }),
                        new KeyFrame(Duration.millis(800), new KeyValue[] {
                                new KeyValue(secondContainer.opacityProperty(), 0,  Interpolator.EASE_BOTH),
                        }),
                        new KeyFrame(Duration.millis(900), new KeyValue[] {
                                new KeyValue(secondContainer.opacityProperty(), 0.5,  Interpolator.EASE_BOTH),
                        }),
                        new KeyFrame(Duration.millis(1000), new KeyValue[] {
                                new KeyValue(secondContainer.opacityProperty(), 1,  Interpolator.EASE_BOTH),
                        })));
        // Half a second covers the full 1000-mark timeline, so the rows are even after 200 ms and
        // the fade-in fills the last 100 ms.
        this.setCycleDuration(Duration.seconds(0.5));
        this.setDelay(Duration.seconds(0.0));
    }
}
