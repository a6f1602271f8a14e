/*
 * Lays out GMWidget children by fractions of the pane's size, and lays them out again whenever the
 * width or height changes. Any other child keeps its default Pane layout.
 */
package com.selnenia.goodmanagement.controls;

import com.selnenia.goodmanagement.controls.dashboard.widgets.GMWidget;
import com.selnenia.goodmanagement.controls.records.WidgetLocation;

import javafx.beans.InvalidationListener;
import javafx.scene.Node;
import javafx.scene.layout.Pane;

public class GMPane extends Pane {

    public GMPane() {
        widthProperty().addListener((InvalidationListener) i -> layoutChildren());
        heightProperty().addListener((InvalidationListener) i -> layoutChildren());
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();

        double width = getWidth();
        double height = getHeight();

        for (Node child : getChildren()) {
            if (child instanceof GMWidget widget) {
                WidgetLocation location = widget.getLocation();
                // Widgets being dragged, or without a location, are left where they are.
                if (location != null && !widget.isDragged()) {
                    // The location's fields are fractions of the pane. For example, at a width of
                    // 800 a startX of 0.25 gives a translate of 200, and an endX of 0.5 gives a
                    // preferred width of 400.
                    widget.setTranslateX(width * location.startX());
                    widget.setTranslateY(height * location.startY());

                    widget.setPrefWidth(width * location.endX());
                    widget.setPrefHeight(height * location.endY());
                }
            }
        }
    }
}
