/*
 * Narrows a grid column, hands its sizing back to the grid, and then brings a second node back
 * with a fade-in. percentWidth eases 100, 50, 1 over 0–400, then is set to -1 at 500. A negative
 * percentWidth makes the grid ignore the percentage, so the column's other constraints decide its
 * width. The node is hidden and unmanaged at 550 and shown again at 700 with opacity 0. It then
 * fades 0, 0.5, 1 from 800 to 1000.
 */
package com.selnenia.goodmanagement.controls.animations.planning;

import com.jfoenix.transitions.CachedTransition;

import javafx.animation.Interpolator;
import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.scene.Node;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.StackPane;
import javafx.util.Duration;

public class ColumnMinimizeAnimation extends CachedTransition {

    public ColumnMinimizeAnimation(StackPane view, Node secondContainer, ColumnConstraints column) {
        // The DISCRETE frame at 450 holds the column at 1 percent, and the -1 only lands at 500.
        // Until 550, visible and managed keep their starting values. From 550 to 700 they hold
        // false, so the node takes no room while the column's sizing changes. Opacity is forced to
        // 0 at both 550 and 700, so the node cannot flash at full opacity when it reappears before
        // the fade starts.
        super(view,
                new Timeline(
                        new KeyFrame(Duration.millis(0), new KeyValue[] {
                                new KeyValue(column.percentWidthProperty(), 100,  Interpolator.EASE_BOTH),
                        }),
                        new KeyFrame(Duration.millis(200), new KeyValue[] {
                                new KeyValue(column.percentWidthProperty(), 50,  Interpolator.EASE_BOTH),
                        }),
                        new KeyFrame(Duration.millis(400), new KeyValue[] {
                                new KeyValue(column.percentWidthProperty(), 1,  Interpolator.EASE_BOTH),
                        }),
                        new KeyFrame(Duration.millis(450), new KeyValue[] {
                                new KeyValue(column.percentWidthProperty(), 1,  Interpolator.DISCRETE),
                        }),
                        new KeyFrame(Duration.millis(500), new KeyValue[] {
                                new KeyValue(column.percentWidthProperty(), -1,  Interpolator.DISCRETE),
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
        // Frames run on a 0–1000 scale mapped onto 0.5 s of playback. The switch to -1 happens at
        // 250 ms and the fade-in spans the last 100 ms.
        this.setCycleDuration(Duration.seconds(0.5));
        this.setDelay(Duration.seconds(0.0));
    }
}
