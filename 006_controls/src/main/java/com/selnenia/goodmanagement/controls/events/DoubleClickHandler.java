/*
 * Tells single clicks from double clicks by timing. The first click starts a pause timer. A second
 * click before the timer ends cancels it and runs the double-click action; otherwise the timer
 * runs the single-click action, so each single click fires only after the full interval has
 * passed.
 */
package com.selnenia.goodmanagement.controls.events;

import javafx.animation.PauseTransition;
import javafx.scene.Node;
import javafx.scene.input.MouseEvent;
import javafx.util.Duration;

// разделение на единичный и двойной клик
public class DoubleClickHandler {

    private final PauseTransition delay;

    private final Runnable onSingleClick;
    private final Runnable onDoubleClick;

    /**
     * True from a first click until either a second click arrives or the timer finishes; both
     * paths reset it.
     */
    private boolean alreadyClickedOnce = false;

    public DoubleClickHandler(Duration maxTimeBetweenClicks, Runnable onSingleClick, Runnable onDoubleClick) {
        this.onSingleClick = onSingleClick;
        this.onDoubleClick = onDoubleClick;
        this.delay = new PauseTransition(maxTimeBetweenClicks);

        this.delay.setOnFinished(e -> {
            alreadyClickedOnce = false;
            onSingleClick.run();
        });
    }

    public void applyToNode(Node node) {
        // This replaces any earlier click handler on the node, and any mouse button counts. With
        // 300 ms, clicks at 0 and 200 run only the double action; a third click at 250 starts a
        // new pending single, which runs at 550. Nodes sharing one handler share this state.
        node.setOnMouseClicked((MouseEvent e) -> {
            delay.stop();

            if (alreadyClickedOnce) {
                alreadyClickedOnce = false;
                onDoubleClick.run();
            } else {
                alreadyClickedOnce = true;
                delay.playFromStart();
            }
        });
    }
}
