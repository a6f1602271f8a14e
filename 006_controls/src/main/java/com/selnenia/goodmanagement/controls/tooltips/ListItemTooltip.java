/*
 * Overlay tooltip for a plain list cell that counts as truncated when any watched label is
 * clipped, and whose graphic selects the cell's item. The constructor stores the cell, list,
 * graphic and labels, then adds click and scroll handlers to the graphic through weak wrappers.
 * The fields hold the real handlers, so they live as long as the tooltip. A click hides the
 * tooltip and then selects the cell's data item without ever deselecting it, and a scroll only
 * hides the tooltip.
 */
package com.selnenia.goodmanagement.controls.tooltips;

import com.selnenia.goodmanagement.controls.utils.TextCalculations;

import io.github.palexdev.materialfx.controls.base.AbstractMFXListView;
import io.github.palexdev.materialfx.controls.cell.MFXListCell;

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

public class ListItemTooltip<T> extends OverlayTooltip {

    /**
     * Labels checked by isTruncated; the constructor appends to this initial list, and setObserved
     * swaps in another.
     */
    private final Property<List<Label>> observed = new SimpleObjectProperty<>(FXCollections.observableArrayList());

    private final Property<AbstractMFXListView<T, ?>> listView = new SimpleObjectProperty<>();

    /**
     * Held in a field so the weakly registered handler is not collected while the tooltip is
     * reachable.
     */
    private final EventHandler<MouseEvent> mouseHandler = event -> selectItem();
    private final WeakEventHandler<MouseEvent> weakMouseHandler = new WeakEventHandler<>(mouseHandler);

    private final EventHandler<ScrollEvent> scrollHandler = event -> scroll();
    private final WeakEventHandler<ScrollEvent> weakScrollHandler = new WeakEventHandler<>(scrollHandler);

    public ListItemTooltip(MFXListCell<?> target, AbstractMFXListView<T, ?> list, Node graphic, Label... labels) {
        super();

        setTarget(target);
        setListView(list);
        setGraphic(graphic);
        // List.of rejects null elements, so a null label throws here.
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
        // Any clipped label makes the tooltip truncated; an empty list yields false.
        for (Label obs : getObserved()) {
            if (TextCalculations.isTruncated(obs)) {
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    private void selectItem() {
        // With no list, or with a target that is not a list cell, the click does nothing.
        if (getListView() != null && getTarget() instanceof MFXListCell) {
            MFXListCell<?> cell = (MFXListCell<?>) getTarget();
            // Closed at once, before the selection: a selection listener may hide the window that
            // owns this tooltip, and a tooltip still open then acts on a closed window.
            hide(true);
            // Unchecked cast: the cell's data is typed by a wildcard and is taken to match the
            // list's T.
            getListView().getSelectionModel().selectItem((T) cell.getData());
        }
    }

    private void scroll() {
        hide(true);
    }

}
