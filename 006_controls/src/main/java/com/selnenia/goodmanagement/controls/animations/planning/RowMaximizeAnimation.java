/*
 * Fades out a second node, drops it from layout, and then gives its row's height to another row.
 * Opacity goes 1, 0.5, 0 over 0–200. Visible and managed stay true until 500, when both switch
 * off. The two row heights then move 50/50 at 600, 75/25 at 800 and 100/0 at 1000.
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

public class RowMaximizeAnimation extends CachedTransition {

    /**
     * secondContainer is the node that fades out, and row is the one that grows to 100 percent. No
     * argument is checked, so a null one throws while the timeline is built.
     */
    public RowMaximizeAnimation(StackPane view, Node secondContainer, RowConstraints row, RowConstraints secondRow) {
        // Both rows use EASE_BOTH with the same times, so their sum stays exactly 100 from 600
        // onward. Row follows 50 + 25f and secondRow follows 50 − 25f for the eased fraction f
        // between 600 and 800. Row heights have no time-0 value, so from the start until 600 they
        // ease from their current values to 50/50.
        super(view,
                new Timeline(
                        new KeyFrame(Duration.millis(0), new KeyValue[] {
                                new KeyValue(secondContainer.opacityProperty(), 1,  Interpolator.EASE_BOTH),
                        }),
                        new KeyFrame(Duration.millis(100), new KeyValue[] {
                                new KeyValue(secondContainer.opacityProperty(), 0.5,  Interpolator.EASE_BOTH),
                        }),
                        new KeyFrame(Duration.millis(200), new KeyValue[] {
                                new KeyValue(secondContainer.opacityProperty(), 0,  Interpolator.EASE_BOTH),
                        }),
                        new KeyFrame(Duration.millis(400), new KeyValue[] {
                                new KeyValue(secondContainer.visibleProperty(), true, Interpolator.DISCRETE),
                                new KeyValue(secondContainer.managedProperty(), true, Interpolator.DISCRETE)
                        }),
                        new KeyFrame(Duration.millis(500), new KeyValue[] {
                                new KeyValue(secondContainer.visibleProperty(), false, Interpolator.DISCRETE),
                                new KeyValue(secondContainer.managedProperty(), false, Interpolator.DISCRETE)
                        }),
                        new KeyFrame(Duration.millis(600), new KeyValue[] {
                                new KeyValue(row.percentHeightProperty(), 50,  Interpolator.EASE_BOTH),
                                new KeyValue(secondRow.percentHeightProperty(), 50,  Interpolator.EASE_BOTH),
                        }),
                        new KeyFrame(Duration.millis(800), new KeyValue[] {
                                new KeyValue(row.percentHeightProperty(), 75,  Interpolator.EASE_BOTH),
                                new KeyValue(secondRow.percentHeightProperty(), 25,  Interpolator.EASE_BOTH),
                        }),
                        new KeyFrame(Duration.millis(1000), new KeyValue[] {
                                new KeyValue(row.percentHeightProperty(), 100,  Interpolator.EASE_BOTH),
                                new KeyValue(secondRow.percentHeightProperty(), 0,  Interpolator.EASE_BOTH),
                        })));
        // The 0–1000 key-frame scale maps onto this 0.5 s cycle, so the node is unmanaged 250 ms
        // in and the rows finish at 500 ms.
        this.setCycleDuration(Duration.seconds(0.5));
        this.setDelay(Duration.seconds(0.0));
    }
}
