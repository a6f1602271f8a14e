/*
 * Fades a single node out and then takes it out of layout. A timeline eases its opacity from 1 to
 * 0 while it stays visible and managed, and switches both flags off only in the last frame. A
 * CachedTransition over the root pane plays it with a 0.25 s cycle and no delay.
 */
package com.selnenia.goodmanagement.controls.animations.basic;

import com.jfoenix.transitions.CachedTransition;

import javafx.animation.Interpolator;
import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.scene.Node;
import javafx.scene.layout.StackPane;
import javafx.util.Duration;

public class FadeOutAnimation extends CachedTransition {

	public FadeOutAnimation(
			StackPane rootPane, Node control){
		// The 990 ms frame reaches zero opacity first, so the DISCRETE switch to invisible and
		// unmanaged at 1000 ms happens after the node has already faded.
		super(rootPane, new Timeline(
			new KeyFrame(Duration.millis(0), 
					new KeyValue(control.opacityProperty(), 1, Interpolator.EASE_BOTH),
					new KeyValue(control.visibleProperty(), true, Interpolator.DISCRETE),
					new KeyValue(control.managedProperty(), true, Interpolator.DISCRETE) ),
			new KeyFrame(Duration.millis(990), 
					new KeyValue(control.opacityProperty(), 0, Interpolator.EASE_BOTH),
					new KeyValue(control.visibleProperty(), true, Interpolator.DISCRETE),
					new KeyValue(control.managedProperty(), true, Interpolator.DISCRETE) ),
			new KeyFrame(Duration.millis(1000), 
					new KeyValue(control.opacityProperty(), 0, Interpolator.EASE_BOTH),
					new KeyValue(control.visibleProperty(), false, Interpolator.DISCRETE),
					new KeyValue(control.managedProperty(), false, Interpolator.DISCRETE) )));
		this.setCycleDuration(Duration.seconds(0.25));
		this.setDelay(Duration.seconds(0));
	}
}
