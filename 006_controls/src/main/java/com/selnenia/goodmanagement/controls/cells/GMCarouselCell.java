/*
 * Draws an item into the base carousel cell, replacing every child each time render runs. That
 * happens once in the constructor and again whenever the base class's updateItem hands over a new
 * item. One label is reused for all text items.
 */
package com.selnenia.goodmanagement.controls.cells;

import com.selnenia.goodmanagement.controls.GMCarousel;
import com.selnenia.goodmanagement.controls.cells.base.AbstractCarouselCell;

import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.util.StringConverter;

/**
 * Default {@link GMCarousel} cell: shows the item itself when it is a Node, otherwise its text from
 * the carousel's converter.
 */
public class GMCarouselCell<T> extends AbstractCarouselCell<T> {
    private final String STYLE_CLASS = "gm-carousel-cell";
    private final Label label = new Label();

    public GMCarouselCell(GMCarousel<T> carousel, T data) {
        super(carousel, data);
        getStyleClass().add(STYLE_CLASS);
        setAlignment(Pos.CENTER);
        label.getStyleClass().add("data-label");
        render(data);
    }

    @Override
    protected void render(T data) {
        // A Node item is placed in the cell itself. Text items get their text only when render
        // runs, so a later converter change does not alter a cell until it is given an item again.
        if (data instanceof Node node) {
            getChildren().setAll(node);
            return;
        }
        StringConverter<T> converter = carousel.getConverter();
        label.setText(converter != null ? converter.toString(data) : String.valueOf(data));
        getChildren().setAll(label);
    }

    @Override
    public Node getNode() {
        return this;
    }
}
