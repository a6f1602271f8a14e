/*
 * Fades a single node in: a timeline hides it and takes it out of layout at the start, brings it
 * back into layout while it is still transparent, and then raises its opacity to full. A
 * CachedTransition over the root pane plays this timeline.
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

public class FadeInAnimation extends CachedTransition {

	public FadeInAnimation(
			StackPane rootPane, Node control){
		// Visible and managed use DISCRETE interpolation, so they flip to true only when the 10 ms
		// frame is reached, before any opacity rise.
		super(rootPane, new Timeline(
				new KeyFrame(Duration.millis(0), 
						new KeyValue(control.opacityProperty(), 0, Interpolator.EASE_BOTH),
						new KeyValue(control.visibleProperty(), false, Interpolator.DISCRETE),
						new KeyValue(control.managedProperty(), false, Interpolator.DISCRETE) ),
				new KeyFrame(Duration.millis(10),
						new KeyValue(control.opacityProperty(), 0, Interpolator.EASE_BOTH),
						new KeyValue(control.visibleProperty(), true, Interpolator.DISCRETE),
						new KeyValue(control.managedProperty(), true, Interpolator.DISCRETE) ),
				new KeyFrame(Duration.millis(1000), 
						new KeyValue(control.opacityProperty(), 1, Interpolator.EASE_BOTH),
						new KeyValue(control.visibleProperty(), true, Interpolator.DISCRETE),
						new KeyValue(control.managedProperty(), true, Interpolator.DISCRETE) )));
		this.setCycleDuration(Duration.seconds(0.25));
		this.setDelay(Duration.seconds(0));
	}
	
}
