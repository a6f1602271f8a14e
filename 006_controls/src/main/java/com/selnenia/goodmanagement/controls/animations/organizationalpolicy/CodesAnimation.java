/*
 * Builds a one-second keyframe timeline that collapses a three-column grid onto its first column,
 * and wraps it in a CachedTransition bound to the view pane. Both panes fade from opacity 1,
 * through 0.5 at 100 ms, to 0 at 200 ms. Both are then made invisible and unmanaged at 500 ms. The
 * columns then ease to 33/33/33 at 600 ms and to 100/0/0 at 1000 ms. Both constructors build the
 * same keyframes and differ only in the playback length and start delay they set.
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
 * Fades out and hides the series and compilation panes, then gives the first grid column the full width.
 */
public class CodesAnimation extends CachedTransition {

    /**
     * The grid needs at least three column constraints, because indexes 0 to 2 are read while the
     * keyframes are built; with fewer, IndexOutOfBoundsException is thrown here rather than when
     * the animation plays.
     */
    public CodesAnimation(StackPane view, Node seriesPane, Node compilationPane, GridPane grid) {
        // The visible and managed keys use DISCRETE, which holds the earlier value until the next
        // frame: the panes stay visible and managed until 500 ms, when they are already
        // transparent, so the fade is never cut short. No width key comes before 600 ms, so each
        // column eases from whatever percent it holds at start to 33, and the final 100, 0 and 0
        // sum to 100.
        super(view, new Timeline(new KeyFrame(Duration.millis(0), new KeyValue(seriesPane.opacityProperty(), 1, Interpolator.EASE_BOTH),
                    new KeyValue(compilationPane.opacityProperty(), 1, Interpolator.EASE_BOTH)),
                new KeyFrame(Duration.millis(100), new KeyValue(seriesPane.opacityProperty(), 0.5, Interpolator.EASE_BOTH),
                    new KeyValue(compilationPane.opacityProperty(), 0.5, Interpolator.EASE_BOTH)),
                new KeyFrame(Duration.millis(200), new KeyValue(seriesPane.opacityProperty(), 0, Interpolator.EASE_BOTH),
                    new KeyValue(compilationPane.opacityProperty(), 0, Interpolator.EASE_BOTH)),
                new KeyFrame(Duration.millis(400), new KeyValue(seriesPane.visibleProperty(), true, Interpolator.DISCRETE),
                    new KeyValue(seriesPane.managedProperty(), true, Interpolator.DISCRETE),
                    new KeyValue(compilationPane.visibleProperty(), true, Interpolator.DISCRETE),
                    new KeyValue(compilationPane.managedProperty(), true, Interpolator.DISCRETE)),
                new KeyFrame(Duration.millis(500), new KeyValue(seriesPane.visibleProperty(), false, Interpolator.DISCRETE),
                    new KeyValue(seriesPane.managedProperty(), false, Interpolator.DISCRETE),
                    new KeyValue(compilationPane.visibleProperty(), false, Interpolator.DISCRETE),
                    new KeyValue(compilationPane.managedProperty(), false, Interpolator.DISCRETE)),
                new KeyFrame(Duration.millis(600), new KeyValue(grid.getColumnConstraints().get(0).percentWidthProperty(), 33, Interpolator.EASE_BOTH),
                    new KeyValue(grid.getColumnConstraints().get(1).percentWidthProperty(), 33, Interpolator.EASE_BOTH),
                    new KeyValue(grid.getColumnConstraints().get(2).percentWidthProperty(), 33, Interpolator.EASE_BOTH)),
                new KeyFrame(Duration.millis(1000), new KeyValue(grid.getColumnConstraints().get(0).percentWidthProperty(), 100, Interpolator.EASE_BOTH),
                    new KeyValue(grid.getColumnConstraints().get(1).percentWidthProperty(), 0, Interpolator.EASE_BOTH),
                    new KeyValue(grid.getColumnConstraints().get(2).percentWidthProperty(), 0, Interpolator.EASE_BOTH))));
        // The transition's cycle, not the timeline's 1000 ms span, sets the playback time, so
        // every keyframe time is halved: the fade ends 100 ms in and the columns settle at 500 ms.
        setCycleDuration(Duration.seconds(0.5));
        // With zero delay, the sequence starts as soon as play is called.
        setDelay(Duration.seconds(0));
    }

    /**
     * Same sequence with caller-chosen timing, both values in seconds: duration 0.5 and delay 0
     * reproduce the other constructor, and duration 1 plays each keyframe at its written time.
     */
    public CodesAnimation(StackPane view, Node seriesPane, Node compilationPane, GridPane grid, double duration, double delay) {
        // This keyframe list is a copy of the first constructor's, so a change to one sequence
        // must be made in both to keep them alike.
        super(view, new Timeline(new KeyFrame(Duration.millis(0), new KeyValue(seriesPane.opacityProperty(), 1, Interpolator.EASE_BOTH),
                new KeyValue(compilationPane.opacityProperty(), 1, Interpolator.EASE_BOTH)),
                new KeyFrame(Duration.millis(100), new KeyValue(seriesPane.opacityProperty(), 0.5, Interpolator.EASE_BOTH),
                        new KeyValue(compilationPane.opacityProperty(), 0.5, Interpolator.EASE_BOTH)),
                new KeyFrame(Duration.millis(200), new KeyValue(seriesPane.opacityProperty(), 0, Interpolator.EASE_BOTH),
                        new KeyValue(compilationPane.opacityProperty(), 0, Interpolator.EASE_BOTH)),
                new KeyFrame(Duration.millis(400), new KeyValue(seriesPane.visibleProperty(), true, Interpolator.DISCRETE),
                        new KeyValue(seriesPane.managedProperty(), true, Interpolator.DISCRETE),
                        new KeyValue(compilationPane.visibleProperty(), true, Interpolator.DISCRETE),
                        new KeyValue(compilationPane.managedProperty(), true, Interpolator.DISCRETE)),
                new KeyFrame(Duration.millis(500), new KeyValue(seriesPane.visibleProperty(), false, Interpolator.DISCRETE),
                        new KeyValue(seriesPane.managedProperty(), false, Interpolator.DISCRETE),
                        new KeyValue(compilationPane.visibleProperty(), false, Interpolator.DISCRETE),
                        new KeyValue(compilationPane.managedProperty(), false, Interpolator.DISCRETE)),
                new KeyFrame(Duration.millis(600), new KeyValue(grid.getColumnConstraints().get(0).percentWidthProperty(), 33, Interpolator.EASE_BOTH),
                        new KeyValue(grid.getColumnConstraints().get(1).percentWidthProperty(), 33, Interpolator.EASE_BOTH),
                        new KeyValue(grid.getColumnConstraints().get(2).percentWidthProperty(), 33, Interpolator.EASE_BOTH)),
                new KeyFrame(Duration.millis(1000), new KeyValue(grid.getColumnConstraints().get(0).percentWidthProperty(), 100, Interpolator.EASE_BOTH),
                        new KeyValue(grid.getColumnConstraints().get(1).percentWidthProperty(), 0, Interpolator.EASE_BOTH),
                        new KeyValue(grid.getColumnConstraints().get(2).percentWidthProperty(), 0, Interpolator.EASE_BOTH))));
        setCycleDuration(Duration.seconds(duration));
        // The delay is waited out before playback begins, for example 0.2 shifts the whole 0.5 s
        // run to finish at 0.7 s.
        setDelay(Duration.seconds(delay));
    }
}
