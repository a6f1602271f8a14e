/*
 * Builds a one-second keyframe timeline that removes the compilation pane and widens the second
 * grid column, the same steps as the compilation animation with the two columns swapped. It is
 * wrapped in a CachedTransition on the view pane and played over 0.5 s with no delay. The pane
 * fades to 0 by 200 ms and is hidden and unmanaged at 500 ms. Columns 1 and 2 then ease to 33 at
 * 600 ms, and to 66 and 0 at 1000 ms.
 */
package com.selnenia.goodmanagement.controls.animations.organizationalpolicy;

import com.jfoenix.transitions.CachedTransition;

import javafx.animation.Interpolator;
import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.scene.Node;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.StackPane;
import javafx.util.Duration;

/**
 * Fades out and hides the compilation pane, then moves the third column's width over to the second.
 */
public class SeriesAnimation extends CachedTransition {

    /**
     * The grid needs column constraints at indexes 1 and 2; column 0 is never keyed, so it keeps
     * its current percent throughout.
     */
    public SeriesAnimation(StackPane view, Node compilationPane, GridPane grid) {
        super(view, new Timeline(new KeyFrame(Duration.millis(0), new KeyValue(compilationPane.opacityProperty(), 1, Interpolator.EASE_BOTH)),
                new KeyFrame(Duration.millis(100), new KeyValue(compilationPane.opacityProperty(), 0.5, Interpolator.EASE_BOTH)),
                new KeyFrame(Duration.millis(200), new KeyValue(compilationPane.opacityProperty(), 0, Interpolator.EASE_BOTH)),
                new KeyFrame(Duration.millis(400), new KeyValue(compilationPane.visibleProperty(), true, Interpolator.DISCRETE),
                        new KeyValue(compilationPane.managedProperty(), true, Interpolator.DISCRETE)),
                new KeyFrame(Duration.millis(500), new KeyValue(compilationPane.visibleProperty(), false, Interpolator.DISCRETE),
                        new KeyValue(compilationPane.managedProperty(), false, Interpolator.DISCRETE)),
                new KeyFrame(Duration.millis(600), new KeyValue(grid.getColumnConstraints().get(1).percentWidthProperty(), 33, Interpolator.EASE_BOTH),
                        new KeyValue(grid.getColumnConstraints().get(2).percentWidthProperty(), 33, Interpolator.EASE_BOTH)),
                new KeyFrame(Duration.millis(1000), new KeyValue(grid.getColumnConstraints().get(1).percentWidthProperty(), 66, Interpolator.EASE_BOTH),
                        new KeyValue(grid.getColumnConstraints().get(2).percentWidthProperty(), 0, Interpolator.EASE_BOTH))));
        // The cycle duration, not the 1000 ms keyframe span, sets the playback time, so the column
        // change written at 600 to 1000 ms runs from 300 to 500 ms of real time.
        setCycleDuration(Duration.seconds(0.5));
        setDelay(Duration.seconds(0));
    }
}
