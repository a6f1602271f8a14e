/*
 * Builds a one-second keyframe timeline that removes the series pane and widens the third grid
 * column, wrapped in a CachedTransition on the view pane and played over 0.5 s. The pane fades to
 * 0 by 200 ms and stops being visible and managed at 500 ms. Columns 1 and 2 then ease to 33 at
 * 600 ms, and to 0 and 66 at 1000 ms.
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
 * Fades out and hides the series pane, then moves the second column's width over to the third.
 */
public class CompilationAnimation extends CachedTransition {

    /**
     * Column constraints at indexes 1 and 2 must exist when this runs. Column 0 has no key, so it
     * keeps whatever percent it already holds.
     */
    public CompilationAnimation(StackPane view, Node seriesPane, GridPane grid) {
        // The DISCRETE true at 400 ms keeps the pane shown until the false at 500 ms, which falls
        // after its opacity has reached 0, so the pane vanishes only once invisible.
        super(view, new Timeline(new KeyFrame(Duration.millis(0), new KeyValue(seriesPane.opacityProperty(), 1, Interpolator.EASE_BOTH)),
                new KeyFrame(Duration.millis(100), new KeyValue(seriesPane.opacityProperty(), 0.5, Interpolator.EASE_BOTH)),
                new KeyFrame(Duration.millis(200), new KeyValue(seriesPane.opacityProperty(), 0, Interpolator.EASE_BOTH)),
                new KeyFrame(Duration.millis(400), new KeyValue(seriesPane.visibleProperty(), true, Interpolator.DISCRETE),
                        new KeyValue(seriesPane.managedProperty(), true, Interpolator.DISCRETE)),
                new KeyFrame(Duration.millis(500), new KeyValue(seriesPane.visibleProperty(), false, Interpolator.DISCRETE),
                        new KeyValue(seriesPane.managedProperty(), false, Interpolator.DISCRETE)),
                new KeyFrame(Duration.millis(600), new KeyValue(grid.getColumnConstraints().get(1).percentWidthProperty(), 33, Interpolator.EASE_BOTH),
                        new KeyValue(grid.getColumnConstraints().get(2).percentWidthProperty(), 33, Interpolator.EASE_BOTH)),
                new KeyFrame(Duration.millis(1000), new KeyValue(grid.getColumnConstraints().get(1).percentWidthProperty(), 0, Interpolator.EASE_BOTH),
                        new KeyValue(grid.getColumnConstraints().get(2).percentWidthProperty(), 66, Interpolator.EASE_BOTH))));
        setCycleDuration(Duration.seconds(0.5));
        setDelay(Duration.seconds(0));
    }
}
