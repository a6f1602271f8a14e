/*
 * Base for tooltips shown as an overlay on top of a target node; it opens when the subclass
 * reports truncated text or alwaysShow is set. show anchors the popup at the target's screen
 * position, shifted by fixed margins and the offset properties. hide delays closing until the
 * pointer has left the graphic. Subclasses supply isTruncated and must set the target and graphic
 * before show or hide run.
 */
package com.selnenia.goodmanagement.controls.tooltips;

import com.selnenia.goodmanagement.controls.Tooltip;

import java.util.Timer;
import java.util.TimerTask;

import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.geometry.Bounds;
import javafx.scene.Node;

public abstract class OverlayTooltip extends Tooltip {

    /**
     * Node the overlay covers; show reads its screen bounds, so it must be set and on screen by
     * then.
     */
    private final Property<Node> target = new SimpleObjectProperty<>(null);

    public Property<Node> targetProperty() {
        return target;
    }

    public Node getTarget() {
        return target.getValue();
    }

    public void setTarget(Node target) {
        targetProperty().setValue(target);
    }

    private final DoubleProperty offsetX = new SimpleDoubleProperty(0D);

    public DoubleProperty offsetXProperty() {
        return offsetX;
    }

    public double getOffsetX() {
        return offsetX.get();
    }

    public void setOffsetX(double offsetX) {
        this.offsetXProperty().set(offsetX);
    }

    private final DoubleProperty offsetY = new SimpleDoubleProperty(0D);

    public DoubleProperty offsetYProperty() {
        return offsetY;
    }

    public double getOffsetY() {
        return offsetY.get();
    }

    public void setOffsetY(double offsetY) {
        this.offsetYProperty().set(offsetY);
    }


    /**
     * When true, the overlay opens even if nothing is truncated.
     */
    private final BooleanProperty alwaysShow = new SimpleBooleanProperty(false);

    public BooleanProperty alwaysShowProperty() {
        return alwaysShow;
    }

    public boolean isAlwaysShow() {
        return alwaysShow.get();
    }

    public void setAlwaysShow(boolean alwaysShow) {
        this.alwaysShowProperty().set(alwaysShow);
    }


    @Override
    protected void show() {
        if (this.isTruncated() || this.isAlwaysShow()) {
            // Example: a target at screen x 200, y 100 with zero offsets gives an anchor of 197,
            // 98, just above and left of the target.
            Bounds bounds = getTarget().localToScreen(getTarget().getBoundsInLocal());
            setAnchorX(bounds.getMinX() - 3D + this.getOffsetX());
            setAnchorY(bounds.getMinY() - 2D + this.getOffsetY());
            super.show();
        }
    }


    @Override
    public void hide() {
        // Closing is delayed and polled so the pointer can move onto the overlay without it
        // vanishing. Each call creates a new daemon Timer that is cancelled once it closes.
        Timer closeTimer = new Timer(true);
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                if (!getGraphic().isHover()) {
                    Platform.runLater(() -> {
                        OverlayTooltip.super.hide();
                    });
                    closeTimer.cancel();
                }
            }
        };
        closeTimer.schedule(task, 100L, 50L);
    }

    /**
     * When force is true the overlay closes at once through Tooltip's hide, skipping the polling
     * delay; when false it takes the delayed path.
     */
    public void hide(boolean force) {
        if (force) super.hide();
        else hide();
    }

    public abstract boolean isTruncated();

}
