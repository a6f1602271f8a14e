/*
 * Slides a side container open to 400 pixels wide or closed to 0, and switches a control's
 * visibility at set points. The show flag picks the direction. Every width key frame sets minWidth
 * and maxWidth to the same value, which pins the container's width so the layout cannot stretch
 * it. With show false, the control is hidden at the 100 mark, before the width starts falling from
 * 400 at 200.
 */
package com.selnenia.goodmanagement.controls.animations.organizationstructure;

import com.jfoenix.transitions.CachedTransition;

import javafx.animation.Interpolator;
import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.scene.Node;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.util.Duration;

public class OrganizationSchemaSideAnimation extends CachedTransition {

    public OrganizationSchemaSideAnimation(StackPane view, Pane container, Node control, boolean show) {
         super(view,
                new Timeline(
                        new KeyFrame(Duration.millis(show ? 0 : 200), new KeyValue[] {
                                new KeyValue(container.minWidthProperty(), show ? 0 : 400,  Interpolator.EASE_BOTH),
                                new KeyValue(container.maxWidthProperty(), show ? 0 : 400,  Interpolator.EASE_BOTH),
                        }),
                        new KeyFrame(Duration.millis(show ? 800 : 1000), new KeyValue[] {
                                new KeyValue(container.minWidthProperty(), show ? 400 : 0,  Interpolator.EASE_BOTH),
                                new KeyValue(container.maxWidthProperty(), show ? 400 : 0,  Interpolator.EASE_BOTH),
                        }),
                        new KeyFrame(Duration.millis(show ? 900 : 0), new KeyValue[] {
                                new KeyValue(control.visibleProperty(), !show, Interpolator.DISCRETE),
                        }),
                        new KeyFrame(Duration.millis(show ? 1000 : 100), new KeyValue[] {
                                new KeyValue(control.visibleProperty(), show, Interpolator.DISCRETE),
                        })));
        // Key frames are placed on a 0–1000 ms scale, and the transition plays them across this
        // 0.5 s cycle, so a frame at 800 is reached 400 ms in.
        this.setCycleDuration(Duration.seconds(0.5));
        this.setDelay(Duration.seconds(0.0));
    }
}
