/*
 * Cross-fades two nodes: the node being hidden fades out over the first half of a 0–1000 ms
 * timeline and then leaves layout, after which the node being shown enters layout and fades in
 * over the second half. Both constructors build the same key frames and pass them, with the root
 * pane, to a CachedTransition. They differ only in whether the run length and start delay are
 * fixed or passed in.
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

/**
 * Holds no state of its own; all behaviour lives in the timeline passed to the CachedTransition
 * constructor.
 */
public class FadeInOutAnimation extends CachedTransition {

	/**
	 * Uses a fixed 0.25 s cycle with no start delay; the second constructor lets the caller choose
	 * both.
	 */
	public FadeInOutAnimation(
			StackPane rootPane, Node controlToShow, Node controlToHide){
		// The 250 ms frame gives controlToHide no opacity value, so its opacity is interpolated
		// straight from 1 at 0 ms to 0 at 500 ms with EASE_BOTH, while controlToShow is held at 0
		// and hidden. At 500 ms the DISCRETE visible and managed values swap both nodes at once,
		// so the hidden one stops taking layout space in the same step that the shown one starts.
		// The shown node then rises to 0.5 at 750 ms and to 1 at 1000 ms.
		super(rootPane, new Timeline(
				new KeyFrame(Duration.millis(0), 
						new KeyValue(controlToHide.opacityProperty(), 1, Interpolator.EASE_BOTH),
						new KeyValue(controlToHide.visibleProperty(), true, Interpolator.DISCRETE),
						new KeyValue(controlToHide.managedProperty(), true, Interpolator.DISCRETE),
						
						new KeyValue(controlToShow.opacityProperty(), 0, Interpolator.EASE_BOTH),
						new KeyValue(controlToShow.visibleProperty(), false, Interpolator.DISCRETE),
						new KeyValue(controlToShow.managedProperty(), false, Interpolator.DISCRETE) ),
				new KeyFrame(Duration.millis(250), 
						new KeyValue(controlToHide.visibleProperty(), true, Interpolator.DISCRETE),
						new KeyValue(controlToHide.managedProperty(), true, Interpolator.DISCRETE),
						
						new KeyValue(controlToShow.opacityProperty(), 0, Interpolator.EASE_BOTH),
						new KeyValue(controlToShow.visibleProperty(), false, Interpolator.DISCRETE),
						new KeyValue(controlToShow.managedProperty(), false, Interpolator.DISCRETE) ),
				new KeyFrame(Duration.millis(500), 
						new KeyValue(controlToHide.opacityProperty(), 0, Interpolator.EASE_BOTH),
						new KeyValue(controlToHide.visibleProperty(), false, Interpolator.DISCRETE),
						new KeyValue(controlToHide.managedProperty(), false, Interpolator.DISCRETE),
						
						new KeyValue(controlToShow.opacityProperty(), 0, Interpolator.EASE_BOTH),
						new KeyValue(controlToShow.visibleProperty(), true, Interpolator.DISCRETE),
						new KeyValue(controlToShow.managedProperty(), true, Interpolator.DISCRETE) ),
				new KeyFrame(Duration.millis(750), 
						new KeyValue(controlToHide.opacityProperty(), 0, Interpolator.EASE_BOTH),
						new KeyValue(controlToHide.visibleProperty(), false, Interpolator.DISCRETE),
						new KeyValue(controlToHide.managedProperty(), false, Interpolator.DISCRETE),
						
						new KeyValue(controlToShow.opacityProperty(), 0.5, Interpolator.EASE_BOTH),
						new KeyValue(controlToShow.visibleProperty(), true, Interpolator.DISCRETE),
						new KeyValue(controlToShow.managedProperty(), true, Interpolator.DISCRETE) ),
				new KeyFrame(Duration.millis(1000), 
						new KeyValue(controlToHide.opacityProperty(), 0, Interpolator.EASE_BOTH),
						new KeyValue(controlToHide.visibleProperty(), false, Interpolator.DISCRETE),
						new KeyValue(controlToHide.managedProperty(), false, Interpolator.DISCRETE),
						
						new KeyValue(controlToShow.opacityProperty(), 1, Interpolator.EASE_BOTH),
						new KeyValue(controlToShow.visibleProperty(), true, Interpolator.DISCRETE),
						new KeyValue(controlToShow.managedProperty(), true, Interpolator.DISCRETE) )));
		
		// The transition's cycle duration, not the 1000 ms span of the key frames, sets how long a
		// run takes.
		this.setCycleDuration(Duration.seconds(0.25));
		this.setDelay(Duration.seconds(0));
	}

	/**
	 * Same cross-fade with timing chosen by the caller; for example, durationInSeconds 0.5 and
	 * delayInSeconds 0.2 make the transition wait 0.2 s after play() and then run for 0.5 s.
	 */
	public FadeInOutAnimation(
			StackPane rootPane, Node controlToShow, Node controlToHide,
			double durationInSeconds, double delayInSeconds){
		// These key frames are identical to the first constructor's, so any change to the
		// cross-fade has to be made in both places.
		super(rootPane, new Timeline(
				new KeyFrame(Duration.millis(0), 
						new KeyValue(controlToHide.opacityProperty(), 1, Interpolator.EASE_BOTH),
						new KeyValue(controlToHide.visibleProperty(), true, Interpolator.DISCRETE),
						new KeyValue(controlToHide.managedProperty(), true, Interpolator.DISCRETE),
						
						new KeyValue(controlToShow.opacityProperty(), 0, Interpolator.EASE_BOTH),
						new KeyValue(controlToShow.visibleProperty(), false, Interpolator.DISCRETE),
						new KeyValue(controlToShow.managedProperty(), false, Interpolator.DISCRETE) ),
				new KeyFrame(Duration.millis(250), 
						new KeyValue(controlToHide.visibleProperty(), true, Interpolator.DISCRETE),
						new KeyValue(controlToHide.managedProperty(), true, Interpolator.DISCRETE),
						
						new KeyValue(controlToShow.opacityProperty(), 0, Interpolator.EASE_BOTH),
						new KeyValue(controlToShow.visibleProperty(), false, Interpolator.DISCRETE),
						new KeyValue(controlToShow.managedProperty(), false, Interpolator.DISCRETE) ),
				new KeyFrame(Duration.millis(500), 
						new KeyValue(controlToHide.opacityProperty(), 0, Interpolator.EASE_BOTH),
						new KeyValue(controlToHide.visibleProperty(), false, Interpolator.DISCRETE),
						new KeyValue(controlToHide.managedProperty(), false, Interpolator.DISCRETE),
						
						new KeyValue(controlToShow.opacityProperty(), 0, Interpolator.EASE_BOTH),
						new KeyValue(controlToShow.visibleProperty(), true, Interpolator.DISCRETE),
						new KeyValue(controlToShow.managedProperty(), true, Interpolator.DISCRETE) ),
				new KeyFrame(Duration.millis(750), 
						new KeyValue(controlToHide.opacityProperty(), 0, Interpolator.EASE_BOTH),
						new KeyValue(controlToHide.visibleProperty(), false, Interpolator.DISCRETE),
						new KeyValue(controlToHide.managedProperty(), false, Interpolator.DISCRETE),
						
						new KeyValue(controlToShow.opacityProperty(), 0.5, Interpolator.EASE_BOTH),
						new KeyValue(controlToShow.visibleProperty(), true, Interpolator.DISCRETE),
						new KeyValue(controlToShow.managedProperty(), true, Interpolator.DISCRETE) ),
				new KeyFrame(Duration.millis(1000), 
						new KeyValue(controlToHide.opacityProperty(), 0, Interpolator.EASE_BOTH),
						new KeyValue(controlToHide.visibleProperty(), false, Interpolator.DISCRETE),
						new KeyValue(controlToHide.managedProperty(), false, Interpolator.DISCRETE),
						
						new KeyValue(controlToShow.opacityProperty(), 1, Interpolator.EASE_BOTH),
						new KeyValue(controlToShow.visibleProperty(), true, Interpolator.DISCRETE),
						new KeyValue(controlToShow.managedProperty(), true, Interpolator.DISCRETE) )));
		
		this.setCycleDuration(Duration.seconds(durationInSeconds));
		this.setDelay(Duration.seconds(delayInSeconds));
	}

}
