/*
 * Restores a three-row grid from one full-height row to three equal rows, then fades two nodes
 * back in. The rows move from 100, 0, 0 to 33.33 each over 0–400 and stay there. Both nodes are
 * hidden, unmanaged and set to opacity 0 at 550. At 700 they become visible and managed, still at
 * opacity 0. They then fade 0, 0.5, 1 from 800 to 1000.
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

public class ProgramListMinimizeAnimation extends CachedTransition {

    /**
     * expandingRow starts at 100 percent and the two reducing rows start at 0. Despite the names,
     * the first row shrinks and the other two grow, with all three ending at 33.33. No argument is
     * checked, so a null one throws while the timeline is built.
     */
    public ProgramListMinimizeAnimation(StackPane view, Node secondContainer, Node thirdContainer, RowConstraints expandingRow,
                                        RowConstraints firstReducingRow, RowConstraints secondReducingRow) {
        // This timeline sets the row heights at time 0, so the rows jump to 100, 0, 0 when play
        // starts, whatever they held before. The shared EASE_BOTH keeps their sum at 100 while
        // they move. At 400 the sum is 99.99. The nodes' visibility has no time-0 value, so under
        // DISCRETE it keeps its starting state until 550. From 550 to 700 the nodes stay out of
        // layout. Forcing opacity to 0 when they return means the 800–1000 fade starts from fully
        // transparent.
        super(view,
                new Timeline(
                        new KeyFrame(Duration.millis(0), new KeyValue[] {
                                new KeyValue(expandingRow.percentHeightProperty(), 100,  Interpolator.EASE_BOTH),
                                new KeyValue(firstReducingRow.percentHeightProperty(), 0,  Interpolator.EASE_BOTH),
                                new KeyValue(secondReducingRow.percentHeightProperty(), 0,  Interpolator.EASE_BOTH)
                        }),
                        new KeyFrame(Duration.millis(400), new KeyValue[] {
                                new KeyValue(expandingRow.percentHeightProperty(), 33.33,  Interpolator.EASE_BOTH),
                                new KeyValue(firstReducingRow.percentHeightProperty(), 33.33,  Interpolator.EASE_BOTH),
                                new KeyValue(secondReducingRow.percentHeightProperty(), 33.33,  Interpolator.EASE_BOTH),
                        }),
                        new KeyFrame(Duration.millis(550), new KeyValue[] {
                                new KeyValue(secondContainer.visibleProperty(), false, Interpolator.DISCRETE),
                                new KeyValue(secondContainer.managedProperty(), false, Interpolator.DISCRETE),
                                new KeyValue(thirdContainer.visibleProperty(), false, Interpolator.DISCRETE),
                                new KeyValue(thirdContainer.managedProperty(), false, Interpolator.DISCRETE),
                                new KeyValue(secondContainer.opacityProperty(), 0, Interpolator.DISCRETE),
                                new KeyValue(thirdContainer.opacityProperty(), 0, Interpolator.DISCRETE)
                        }),
                        new KeyFrame(Duration.millis(700), new KeyValue[] {
                                new KeyValue(secondContainer.visibleProperty(), true, Interpolator.DISCRETE),
                                new KeyValue(secondContainer.managedProperty(), true, Interpolator.DISCRETE),
                                new KeyValue(thirdContainer.visibleProperty(), true, Interpolator.DISCRETE),
                                new KeyValue(thirdContainer.managedProperty(), true, Interpolator.DISCRETE),
                                new KeyValue(secondContainer.opacityProperty(), 0, Interpolator.DISCRETE),
                                new KeyValue(thirdContainer.opacityProperty(), 0, Interpolator.DISCRETE)
                        }),
                        new KeyFrame(Duration.millis(800), new KeyValue[] {
                                new KeyValue(secondContainer.opacityProperty(), 0,  Interpolator.EASE_BOTH),
                                new KeyValue(thirdContainer.opacityProperty(), 0,  Interpolator.EASE_BOTH),
                        }),
                        new KeyFrame(Duration.millis(900), new KeyValue[] {
                                new KeyValue(secondContainer.opacityProperty(), 0.5,  Interpolator.EASE_BOTH),
                                new KeyValue(thirdContainer.opacityProperty(), 0.5,  Interpolator.EASE_BOTH),
                        }),
                        new KeyFrame(Duration.millis(1000), new KeyValue[] {
                                new KeyValue(secondContainer.opacityProperty(), 1,  Interpolator.EASE_BOTH),
                                new KeyValue(thirdContainer.opacityProperty(), 1,  Interpolator.EASE_BOTH),
                        })));
        // Playback takes 0.5 s for the 1000-mark timeline. The rows settle at 33.33 after 200 ms
        // and the nodes are fully opaque at 500 ms.
        this.setCycleDuration(Duration.seconds(0.5));
        this.setDelay(Duration.seconds(0.0));
    }
}
