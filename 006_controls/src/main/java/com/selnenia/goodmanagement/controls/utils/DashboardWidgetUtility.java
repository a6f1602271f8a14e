package com.selnenia.goodmanagement.controls.utils;

import com.selnenia.goodmanagement.controls.dashboard.widgets.GMWidget;

import javafx.scene.Cursor;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;

/**
 * Move and resize handling of a dashboard widget. Dragging the widget's header band moves it;
 * dragging its right or bottom edge (or the corner between them) resizes it. When the drag ends
 * the new place and size are stored in the widget's location, as fractions of the dashboard.
 * <p>
 * The handlers are set as the widget's own onMouse* handlers, so widget skins can forward them
 * to the nodes that cover the widget.
 */
public class DashboardWidgetUtility {

    /** Width in pixels of the edge band that starts a resize */
    private static final double RESIZE_MARGIN = 6;
    /** Height in pixels of the top band that starts a move */
    private static final double MOVE_MARGIN = 40;
    /**
     * Smallest width and height in pixels a resize can set.
     */
    private static final double MIN_SIZE = 100;

    private enum Mode { NONE, MOVE, RESIZE }

    private final GMWidget widget;
    /**
     * Set on press and cleared on release; while it is not NONE, moves leave the cursor alone and
     * further presses are ignored.
     */
    private Mode mode = Mode.NONE;
    private boolean resizeWidth;
    private boolean resizeHeight;
    private double pressSceneX;
    private double pressSceneY;
    private double pressTranslateX;
    private double pressTranslateY;

    private DashboardWidgetUtility(GMWidget widget) {
        this.widget = widget;
    }

    /**
     * Attaches a resizer to the widget and keeps it in the widget's resizer property.
     */
    public static void makeResizable(GMWidget widget) {
        DashboardWidgetUtility resizer = new DashboardWidgetUtility(widget);
        widget.setResizer(resizer);

        widget.setOnMouseMoved(resizer::mouseMoved);
        widget.setOnMousePressed(resizer::mousePressed);
        widget.setOnMouseDragged(resizer::mouseDragged);
        widget.setOnMouseReleased(resizer::mouseReleased);
    }

    /**
     * Coordinates are taken from the scene, so the handlers work the same whether the event comes
     * to the widget itself or to a node a skin forwards them from.
     */
    private double localX(MouseEvent event) {
        return widget.sceneToLocal(event.getSceneX(), event.getSceneY()).getX();
    }

    private double localY(MouseEvent event) {
        return widget.sceneToLocal(event.getSceneX(), event.getSceneY()).getY();
    }

    private boolean isOnRightEdge(MouseEvent event) {
        // The edge band is the last RESIZE_MARGIN pixels, e.g. a 300-pixel-wide widget resizes
        // from x above 294.
        return localX(event) > widget.getWidth() - RESIZE_MARGIN;
    }

    private boolean isOnBottomEdge(MouseEvent event) {
        return localY(event) > widget.getHeight() - RESIZE_MARGIN;
    }

    private void mouseMoved(MouseEvent event) {
        if (mode != Mode.NONE) return;
        boolean right = isOnRightEdge(event);
        boolean bottom = isOnBottomEdge(event);
        if (right && bottom) widget.setCursor(Cursor.SE_RESIZE);
        else if (right) widget.setCursor(Cursor.E_RESIZE);
        else if (bottom) widget.setCursor(Cursor.S_RESIZE);
        else widget.setCursor(Cursor.DEFAULT);
    }

    private void mousePressed(MouseEvent event) {
        if (event.getButton() != MouseButton.PRIMARY || mode != Mode.NONE) return;

        // Edges are checked before the header band, so a press in the top-right corner resizes
        // rather than moves.
        resizeWidth = isOnRightEdge(event);
        resizeHeight = isOnBottomEdge(event);
        if (resizeWidth || resizeHeight) {
            mode = Mode.RESIZE;
        } else if (localY(event) < MOVE_MARGIN) {
            mode = Mode.MOVE;
            widget.setCursor(Cursor.MOVE);
        } else {
            return;
        }

        // A move is measured from the press point and the translation at that moment, so rounding
        // errors do not build up during the drag.
        pressSceneX = event.getSceneX();
        pressSceneY = event.getSceneY();
        pressTranslateX = widget.getTranslateX();
        pressTranslateY = widget.getTranslateY();
        // While dragged the dashboard pane leaves the widget's place and size alone.
        widget.setDragged(true);
        widget.toFront();
        // Consumed so the press does not also reach the dashboard behind the widget.
        event.consume();
    }

    private void mouseDragged(MouseEvent event) {
        switch (mode) {
            case RESIZE -> {
                // The widget's origin stays put, so the pointer's local position is the new size,
                // never below MIN_SIZE.
                if (resizeWidth) widget.setPrefWidth(Math.max(MIN_SIZE, localX(event)));
                if (resizeHeight) widget.setPrefHeight(Math.max(MIN_SIZE, localY(event)));
            }
            case MOVE -> {
                // Clamped at 0 so the widget cannot be dragged past the dashboard's left or top
                // edge; right and bottom are not limited.
                widget.setTranslateX(Math.max(0, pressTranslateX + event.getSceneX() - pressSceneX));
                widget.setTranslateY(Math.max(0, pressTranslateY + event.getSceneY() - pressSceneY));
            }
            default -> {
                // A drag that did not start a move or resize is not consumed, so it reaches other
                // handlers.
                return;
            }
        }
        event.consume();
    }

    private void mouseReleased(MouseEvent event) {
        if (mode == Mode.NONE) return;
        mode = Mode.NONE;
        widget.setCursor(Cursor.DEFAULT);
        // The size is applied at once so the location is computed from the final size.
        widget.resize(widget.getPrefWidth() > 0 ? widget.getPrefWidth() : widget.getWidth(),
                widget.getPrefHeight() > 0 ? widget.getPrefHeight() : widget.getHeight());
        // The location is stored while dragged is still set, so the pane does not lay the widget
        // out before the new fractions exist.
        widget.updateLocation();
        widget.setDragged(false);
        event.consume();
    }
}
