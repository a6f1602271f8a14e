/*
 * Builds a one-second keyframe timeline that removes the user progress node and gives all width to
 * the first of two grid columns, wrapped in a CachedTransition on the view pane and played over
 * 0.5 s. The node fades through 1, 0.5 and 0 over the first 200 ms, and is hidden and unmanaged at
 * 500 ms. The columns then ease to 50/50 at 600 ms and to 100/0 at 1000 ms.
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
 * Fades out and hides the user progress node, then gives the first grid column the full width.
 */
public class DirectiveProgressAnimation extends CachedTransition {

    /**
     * Only two column constraints are read, at indexes 0 and 1; a grid with fewer throws while the
     * keyframes are built.
     */
    public DirectiveProgressAnimation(StackPane view, Node userProgress, GridPane grid) {
        super(view, new Timeline(new KeyFrame(Duration.millis(0), new KeyValue(userProgress.opacityProperty(), 1, Interpolator.EASE_BOTH)),
                new KeyFrame(Duration.millis(100), new KeyValue(userProgress.opacityProperty(), 0.5, Interpolator.EASE_BOTH)),
                new KeyFrame(Duration.millis(200), new KeyValue(userProgress.opacityProperty(), 0, Interpolator.EASE_BOTH)),
                new KeyFrame(Duration.millis(400), new KeyValue(userProgress.visibleProperty(), true, Interpolator.DISCRETE),
                        new KeyValue(userProgress.managedProperty(), true, Interpolator.DISCRETE)),
                new KeyFrame(Duration.millis(500), new KeyValue(userProgress.visibleProperty(), false, Interpolator.DISCRETE),
                        new KeyValue(userProgress.managedProperty(), false, Interpolator.DISCRETE)),
                new KeyFrame(Duration.millis(600), new KeyValue(grid.getColumnConstraints().get(0).percentWidthProperty(), 50, Interpolator.EASE_BOTH),
                        new KeyValue(grid.getColumnConstraints().get(1).percentWidthProperty(), 50, Interpolator.EASE_BOTH)),
                new KeyFrame(Duration.millis(1000), new KeyValue(grid.getColumnConstraints().get(0).percentWidthProperty(), 100, Interpolator.EASE_BOTH),
                        new KeyValue(grid.getColumnConstraints().get(1).percentWidthProperty(), 0, Interpolator.EASE_BOTH))));
        // At 0.5 s for 1000 ms of keyframes, the hide at 500 ms happens 250 ms into playback and
        // the columns settle at 500 ms.
        setCycleDuration(Duration.seconds(0.5));
        setDelay(Duration.seconds(0));
    }
}
