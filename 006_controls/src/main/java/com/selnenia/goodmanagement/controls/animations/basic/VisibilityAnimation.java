/*
 * Toggles a node's visibility with a fade, in the direction set by isInitiallyVisible. A visible
 * node fades from opacity 1 through 0.5 to 0 and ends invisible and unmanaged; a hidden node goes
 * from 0 through 0.5 to 1 and ends visible and managed. Both constructors wrap their timeline and
 * the root pane in a CachedTransition.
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

public class VisibilityAnimation extends CachedTransition {

	public VisibilityAnimation(
			StackPane rootPane, Node control, boolean isInitiallyVisible){
		// The middle frame keeps visible and managed at their starting values. So when
		// isInitiallyVisible is false, the node's opacity rises while it is still hidden, and it
		// appears at full opacity only when the 1000 ms frame flips the DISCRETE flags.
		super(rootPane, new Timeline(
				new KeyFrame(Duration.millis(0), 
						new KeyValue(control.opacityProperty(), isInitiallyVisible?1:0, Interpolator.EASE_BOTH),
						new KeyValue(control.visibleProperty(), isInitiallyVisible, Interpolator.DISCRETE),
						new KeyValue(control.managedProperty(), isInitiallyVisible, Interpolator.DISCRETE) ),
				new KeyFrame(Duration.millis(500), 
						new KeyValue(control.opacityProperty(), 0.5, Interpolator.EASE_BOTH),
						new KeyValue(control.visibleProperty(), isInitiallyVisible, Interpolator.DISCRETE),
						new KeyValue(control.managedProperty(), isInitiallyVisible, Interpolator.DISCRETE) ),
				new KeyFrame(Duration.millis(1000), 
						new KeyValue(control.opacityProperty(), isInitiallyVisible?0:1, Interpolator.EASE_BOTH),
						new KeyValue(control.visibleProperty(), !isInitiallyVisible, Interpolator.DISCRETE),
						new KeyValue(control.managedProperty(), !isInitiallyVisible, Interpolator.DISCRETE) )));
		this.setCycleDuration(Duration.seconds(0.25));
		this.setDelay(Duration.seconds(0));
	}

	public VisibilityAnimation(
			StackPane rootPane, Node control, boolean isInitiallyVisible,
			double durationInSeconds, double delayInSeconds){
		// Unlike the first constructor, the 500 ms frame sets visible and managed to true. A
		// hidden node therefore appears at opacity 0.5 halfway through and finishes fading in
		// while shown. A visible node stays shown until the end either way.
		super(rootPane, new Timeline(
				new KeyFrame(Duration.millis(0), 
						new KeyValue(control.opacityProperty(), isInitiallyVisible?1:0, Interpolator.EASE_BOTH),
						new KeyValue(control.visibleProperty(), isInitiallyVisible, Interpolator.DISCRETE),
						new KeyValue(control.managedProperty(), isInitiallyVisible, Interpolator.DISCRETE) ),
				new KeyFrame(Duration.millis(500), 
						new KeyValue(control.opacityProperty(), 0.5, Interpolator.EASE_BOTH),
						new KeyValue(control.visibleProperty(), true, Interpolator.DISCRETE),
						new KeyValue(control.managedProperty(), true, Interpolator.DISCRETE) ),
				new KeyFrame(Duration.millis(1000), 
						new KeyValue(control.opacityProperty(), isInitiallyVisible?0:1, Interpolator.EASE_BOTH),
						new KeyValue(control.visibleProperty(), !isInitiallyVisible, Interpolator.DISCRETE),
						new KeyValue(control.managedProperty(), !isInitiallyVisible, Interpolator.DISCRETE) )));
		// Cycle and delay come from the caller; for example, 0.3 and 0 give a 0.3 s run that
		// starts as soon as play() is called.
		this.setCycleDuration(Duration.seconds(durationInSeconds));
		this.setDelay(Duration.seconds(delayInSeconds));
	}

}
