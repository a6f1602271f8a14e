/*
 * Overlay tooltip for a check-list cell that counts as truncated when any watched label is
 * clipped, and whose graphic drives the list's selection. The constructor stores the cell, list,
 * graphic and labels, then adds click and scroll handlers to the graphic. A click toggles the
 * selection of the cell's data item, and a scroll hides the tooltip. The handlers are attached
 * through weak wrappers, while the fields keep the real handlers alive as long as the tooltip
 * lives.
 */
package com.selnenia.goodmanagement.controls.tooltips;

import com.selnenia.goodmanagement.controls.utils.TextCalculations;

import io.github.palexdev.materialfx.controls.base.AbstractMFXListView;
import io.github.palexdev.materialfx.controls.cell.MFXCheckListCell;

import java.util.List;

import javafx.beans.property.Property;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.event.EventHandler;
import javafx.event.WeakEventHandler;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.ScrollEvent;

public class CheckListItemTooltip<T> extends OverlayTooltip {

    /**
     * Labels checked by isTruncated; it starts as an empty observable list that the constructor
     * fills, and setObserved replaces it wholesale.
     */
    private final Property<List<Label>> observed = new SimpleObjectProperty<>(FXCollections.observableArrayList());

    private final Property<AbstractMFXListView<T, ?>> listView = new SimpleObjectProperty<>();

    /**
     * Kept in a field so the weak wrapper's referent stays reachable while this tooltip is; the
     * graphic only holds it weakly.
     */
    private final EventHandler<MouseEvent> mouseHandler = event -> selectItem();
    private final WeakEventHandler<MouseEvent> weakMouseHandler = new WeakEventHandler<>(mouseHandler);

    private final EventHandler<ScrollEvent> scrollHandler = event -> scroll();
    private final WeakEventHandler<ScrollEvent> weakScrollHandler = new WeakEventHandler<>(scrollHandler);

    public CheckListItemTooltip(MFXCheckListCell<?> target, AbstractMFXListView<T, ?> list, Node graphic, Label... labels) {
        super();

        setTarget(target);
        setListView(list);
        setGraphic(graphic);
        // List.of throws on a null element, so every label passed must be non-null.
        getObserved().addAll(List.of(labels));

        getGraphic().addEventHandler(MouseEvent.MOUSE_CLICKED, weakMouseHandler);
        getGraphic().addEventHandler(ScrollEvent.SCROLL, weakScrollHandler);

        setStyle("-fx-font-family: \"Montserrat Bold\";-fx-background-color:white; -fx-text-fill:#424242; -fx-font-size:12px;-fx-padding:0;");
    }

    public List<Label> getObserved() {
        return observed.getValue();
    }

    public Property<List<Label>> observedProperty() {
        return observed;
    }

    public void setObserved(List<Label> labels) {
        observedProperty().setValue(labels);
    }

    public AbstractMFXListView<T, ?> getListView() {
        return listView.getValue();
    }

    public Property<AbstractMFXListView<T, ?>> listViewProperty() {
        return listView;
    }

    public void setListView(AbstractMFXListView<T, ?> view) {
        listViewProperty().setValue(view);
    }

    @Override
    public boolean isTruncated() {
        // True as soon as one label is clipped; with no labels the result is false.
        for (Label obs : getObserved()) {
            if (TextCalculations.isTruncated(obs)) {
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    private void selectItem() {
        if (getListView() != null && getTarget() instanceof MFXCheckListCell) {
            MFXCheckListCell<?> cell = (MFXCheckListCell<?>) getTarget();
            // A selected cell deselects its data item and an unselected one selects it; the cast
            // is unchecked because the cell's data type is a wildcard.
            if (((MFXCheckListCell<?>) getTarget()).isSelected()) {
                getListView().getSelectionModel().deselectItem((T) cell.getData());
            } else {
                getListView().getSelectionModel().selectItem((T) cell.getData());
            }
        }
    }

    private void scroll() {
        hide(true);
    }

}
