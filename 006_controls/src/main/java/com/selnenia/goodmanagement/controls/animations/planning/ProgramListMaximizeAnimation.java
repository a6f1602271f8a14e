/*
 * Collapses the second and third rows of a three-row grid and grows the first row to the full
 * height. Two nodes are faded, hidden and removed from layout along the way. Both nodes fade 1,
 * 0.5, 0 over 0–200. They stay visible and managed until they are switched off together at 500.
 * All three row heights then ease to 33.33 by 600. After that, firstRow grows to 100 and the other
 * two shrink to 0 by 1000.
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

public class ProgramListMaximizeAnimation extends CachedTransition {

    /**
     * The three RowConstraints are named in grid order. Only firstRow ends at 100 percent, and
     * secondContainer and thirdContainer are the nodes whose visibility and opacity change.
     */
    public ProgramListMaximizeAnimation(StackPane view, Node secondContainer, Node thirdContainer, RowConstraints firstRow,
                                        RowConstraints secondRow, RowConstraints thirdRow) {
        // At 600 the three rows sum to 99.99, and at 1000 they sum to 100. All three share
        // EASE_BOTH and the same times, so the total stays near 100 while they move. For example,
        // halfway through the eased fraction firstRow is 66.665 and the others are 16.665 each.
        // Row heights have no time-0 value, so before 600 they ease from their current values. The
        // DISCRETE visible and managed values hold true until 500, then drop together.
        super(view,
                new Timeline(
                        new KeyFrame(Duration.millis(0), new KeyValue[] {
                                new KeyValue(secondContainer.opacityProperty(), 1,  Interpolator.EASE_BOTH),
                                new KeyValue(thirdContainer.opacityProperty(), 1,  Interpolator.EASE_BOTH),
                        }),
                        new KeyFrame(Duration.millis(100), new KeyValue[] {
                                new KeyValue(secondContainer.opacityProperty(), 0.5,  Interpolator.EASE_BOTH),
                                new KeyValue(thirdContainer.opacityProperty(), 0.5,  Interpolator.EASE_BOTH),
                        }),
                        new KeyFrame(Duration.millis(200), new KeyValue[] {
                                new KeyValue(secondContainer.opacityProperty(), 0,  Interpolator.EASE_BOTH),
                                new KeyValue(thirdContainer.opacityProperty(), 0,  Interpolator.EASE_BOTH),
                        }),
                        new KeyFrame(Duration.millis(400), new KeyValue[] {
                                new KeyValue(secondContainer.visibleProperty(), true, Interpolator.DISCRETE),
                                new KeyValue(secondContainer.managedProperty(), true, Interpolator.DISCRETE),
                                new KeyValue(thirdContainer.visibleProperty(), true, Interpolator.DISCRETE),
                                new KeyValue(thirdContainer.managedProperty(), true, Interpolator.DISCRETE)
                        }),
                        new KeyFrame(Duration.millis(500), new KeyValue[] {
                                new KeyValue(secondContainer.visibleProperty(), false, Interpolator.DISCRETE),
                                new KeyValue(secondContainer.managedProperty(), false, Interpolator.DISCRETE),
                                new KeyValue(thirdContainer.visibleProperty(), false, Interpolator.DISCRETE),
                                new KeyValue(thirdContainer.managedProperty(), false, Interpolator.DISCRETE)
                        }),
                        new KeyFrame(Duration.millis(600), new KeyValue[] {
                                new KeyValue(firstRow.percentHeightProperty(), 33.33,  Interpolator.EASE_BOTH),
                                new KeyValue(secondRow.percentHeightProperty(), 33.33,  Interpolator.EASE_BOTH),
                                new KeyValue(thirdRow.percentHeightProperty(), 33.33,  Interpolator.EASE_BOTH),
                        }),
                        new KeyFrame(Duration.millis(1000), new KeyValue[] {
                                new KeyValue(firstRow.percentHeightProperty(), 100,  Interpolator.EASE_BOTH),
                                new KeyValue(secondRow.percentHeightProperty(), 0,  Interpolator.EASE_BOTH),
                                new KeyValue(thirdRow.percentHeightProperty(), 0,  Interpolator.EASE_BOTH),
                        })));
        // Half a second of playback covers the full 1000 mark, so the rows finish resizing 500 ms
        // after play starts.
        this.setCycleDuration(Duration.seconds(0.5));
        this.setDelay(Duration.seconds(0.0));
    }
}
