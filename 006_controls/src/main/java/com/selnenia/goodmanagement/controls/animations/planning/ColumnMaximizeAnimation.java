/*
 * Fades out a second node, removes it from view and layout, and then widens a grid column to fill
 * the space. The node's opacity goes 1, 0.5, 0 over the 0–200 mark. Visible and managed are set
 * true at 400 and false at 500. The column's percentWidth then eases to 1 at 600, 50 at 800 and
 * 100 at 1000. Nothing in this timeline makes the node visible again afterwards.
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

public class ColumnMaximizeAnimation extends CachedTransition {

    /**
     * No argument is checked. A null secondContainer or column throws a NullPointerException while
     * the timeline is built, because its property is read in this constructor.
     */
    public ColumnMaximizeAnimation(StackPane view, Node secondContainer, ColumnConstraints column) {
        // The DISCRETE interpolator keeps the start value of an interval until its end. So visible
        // and managed stay true from 400 until they both drop to false at 500. Turning managed off
        // is what stops the grid from reserving room for the node. percentWidth has no value at
        // time 0, so from the start until 600 it eases from whatever it held toward 1.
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
                                new KeyValue(column.percentWidthProperty(), 1,  Interpolator.EASE_BOTH),
                        }),
                        new KeyFrame(Duration.millis(800), new KeyValue[] {
                                new KeyValue(column.percentWidthProperty(), 50,  Interpolator.EASE_BOTH),
                        }),
                        new KeyFrame(Duration.millis(1000), new KeyValue[] {
                                new KeyValue(column.percentWidthProperty(), 100,  Interpolator.EASE_BOTH),
                        })));
        // The 1000-mark timeline is squeezed into this half-second cycle, so the column reaches
        // 100 percent after 500 ms and the fade ends after 100 ms.
        this.setCycleDuration(Duration.seconds(0.5));
        this.setDelay(Duration.seconds(0.0));
    }
}
