/*
 * Skin for a carousel that lays out a previous button, a horizontal virtual flow of item cells and
 * a next button in one row. Left and right arrow keys move the selection one index at a time
 * within the item list. Each change of the selected index is copied into the control's value
 * unless that value is bound. Item cells draw a circle sized from their own height.
 */
package com.selnenia.goodmanagement.controls.skins;

import com.selnenia.goodmanagement.controls.GMCarousel;
import com.selnenia.goodmanagement.controls.cells.base.AbstractCarouselCell;

import io.github.palexdev.materialfx.controls.MFXButton;
import io.github.palexdev.materialfx.selection.base.ISingleSelectionModel;
import io.github.palexdev.virtualizedfx.cell.Cell;
import io.github.palexdev.virtualizedfx.flow.simple.SimpleVirtualFlow;

import javafx.geometry.Orientation;
import javafx.scene.Node;
import javafx.scene.control.SkinBase;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.shape.Circle;

public class GMCarouselSkin<T> extends SkinBase<GMCarousel<T>> {
    private final HBox itemsPanel = new HBox();
    private final SimpleVirtualFlow<T, Cell<T>> virtualFlow;

    private final MFXButton next;
    private final MFXButton previous;

    public GMCarouselSkin(GMCarousel<T> carousel) {
        super(carousel);
        itemsPanel.getStyleClass().add("items-panel");

        next = new MFXButton();
        next.getStyleClass().add("next");
        previous = new MFXButton();
        previous.getStyleClass().add("previous");

        // Cells are created on demand by the virtual flow from the carousel's items; the flow
        // reuses the carousel's user-agent stylesheet so both are styled from one sheet.
        virtualFlow = new SimpleVirtualFlow<>(carousel.itemsProperty(), t -> new ItemsCell<>(carousel, t), Orientation.HORIZONTAL) {
            @Override
            public String getUserAgentStylesheet() {
                return carousel.getUserAgentStylesheet();
            }
        };
        // Letting the flow grow pushes the previous and next buttons to the row's ends.
        HBox.setHgrow(virtualFlow, Priority.ALWAYS);
        itemsPanel.getChildren().addAll(previous, virtualFlow, next);
        getChildren().addAll(itemsPanel);

        // Listeners are installed before the initial value is set, so that first setValue already
        // reaches the value listener.
        setBehavior();

        T selectedItem = carousel.getSelectedItem();
        if (selectedItem != null) carousel.setValue(selectedItem);
    }

    protected void setBehavior() {
        carouselBehavior();
        selectionBehavior();
    }

    private void carouselBehavior() {
        GMCarousel<T> carousel = getSkinnable();
        // An event filter runs before the focused child handles the key, so arrows always drive
        // the selection.
        carousel.addEventFilter(KeyEvent.KEY_PRESSED, event -> {
            switch (event.getCode()) {
                case LEFT -> {
                    // With nothing selected the index is -1, so LEFT gives -2 and is ignored,
                    // while RIGHT gives 0 and selects the first item.
                    int index = carousel.getSelectedIndex() - 1;
                    if (index >= 0 && !carousel.getItems().isEmpty()) {
                        carousel.getSelectionModel().selectIndex(index);
                    }
                }
                case RIGHT -> {
                    int index = carousel.getSelectedIndex() + 1;
                    // With 3 items and index 2 selected, RIGHT gives 3, which is not below 3, so
                    // the selection stays at the last item.
                    if (index < carousel.getItems().size()) {
                        carousel.getSelectionModel().selectIndex(index);
                    }
                }
            }
        });
        carousel.valueProperty().addListener((observable, oldValue, newValue) -> updateValue(newValue));
    }

    private void selectionBehavior() {
        GMCarousel<T> carousel = getSkinnable();
        ISingleSelectionModel<T> selectionModel = carousel.getSelectionModel();
        selectionModel.selectedIndexProperty().addListener((observable, oldValue, newValue) -> {
            // A bound value cannot be set, so selection changes are only mirrored into an unbound
            // value.
            if (!carousel.valueProperty().isBound()) {
                carousel.setValue(selectionModel.getSelectedItem());
            }
        });
    }

    protected void updateValue(T item) {
        GMCarousel<T> carousel = getSkinnable();

    }

    /**
     * Carousel cell with the "item-cell" style class holding one circle.
     */
    static class ItemsCell<T> extends AbstractCarouselCell<T> {
        private final String STYLE_CLASS = "item-cell";

        ItemsCell(GMCarousel<T> carousel, T data) {
            super(carousel, data);
            getStyleClass().add(STYLE_CLASS);

            Circle circle = new Circle();
            circle.getStyleClass().add("circle");
            // Centre and radius are all half the cell height, so the circle touches the top,
            // bottom and left edges; a cell 40 high gets a circle of radius 20 centred at (20,
            // 20).
            circle.centerXProperty().bind(heightProperty().divide(2));
            circle.centerYProperty().bind(heightProperty().divide(2));
            circle.radiusProperty().bind(heightProperty().divide(2));
            getChildren().add(circle);
        }

        @Override
        protected void render(T data) {

        }

        @Override
        public Node getNode() {
            return this;
        }

    }
}
