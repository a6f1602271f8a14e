/*
 * Overlay tooltip for one tag cell of a TagsField; it opens when any of the given labels is
 * truncated. Clicking its graphic selects that cell's item in the field. The constructor sets the
 * target, field, graphic and labels, then hooks the graphic's click to selectItem.
 */
package com.selnenia.goodmanagement.controls.tooltips;

import com.selnenia.goodmanagement.controls.TagsField;
import com.selnenia.goodmanagement.controls.cells.TagsFieldCell;
import com.selnenia.goodmanagement.controls.utils.TextCalculations;

import io.github.palexdev.materialfx.controls.cell.MFXListCell;
import io.github.palexdev.materialfx.selection.MultipleSelectionModel;

import java.util.List;

import javafx.beans.property.Property;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.event.EventHandler;
import javafx.event.WeakEventHandler;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;

public class TagItemToolTip<T> extends OverlayTooltip {

    private final Property<List<Label>> observed = new SimpleObjectProperty<>(FXCollections.observableArrayList());

    private final Property<TagsField<T>> tagsField = new SimpleObjectProperty<>();

    /**
     * This field holds the handler strongly for as long as the tooltip lives; the graphic gets
     * only the weak wrapper, so its click hook does not keep the tooltip reachable.
     */
    private final EventHandler<MouseEvent> mouseHandler = e -> selectItem();

    private final WeakEventHandler<MouseEvent> weakMouseHandler = new WeakEventHandler<>(mouseHandler);

    public TagItemToolTip(TagsFieldCell<?> target, TagsField<T> tags, Node graphic, Label... labels) {
        super();
        this.setTarget(target);
        this.setTagsField(tags);
        this.setGraphic(graphic);
        // The labels are appended to the current observed list; setObserved later replaces the
        // whole list that isTruncated reads.
        this.getObserved().addAll(List.of(labels));
        getGraphic().addEventHandler(MouseEvent.MOUSE_CLICKED, weakMouseHandler);
    }


    public List<Label> getObserved() {
        return observed.getValue();
    }

    public Property<List<Label>> observedProperty() {
        return observed;
    }

    public void setObserved(List<Label> observed) {
        this.observedProperty().setValue(observed);
    }

    public TagsField<T> getTagsField() {
        return tagsField.getValue();
    }

    public Property<TagsField<T>> tagsFieldProperty() {
        return tagsField;
    }

    public void setTagsField(TagsField<T> tagsField) {
        this.tagsFieldProperty().setValue(tagsField);
    }

    @Override
    public boolean isTruncated() {
        // With no observed labels this returns false, so the overlay opens only when alwaysShow is
        // set.
        for (Label obs : getObserved()) {
            if (TextCalculations.isTruncated(obs)) return true;
        }
        return false;
    }

    private void selectItem() {
        // Does nothing without a field, or when the target is not an MFXListCell. The field's
        // selection model is cast to MultipleSelectionModel, so any other model type throws
        // ClassCastException.
        if (getTagsField() != null && this.getTarget() instanceof MFXListCell) {
            MFXListCell<?> cell = (MFXListCell<?>) this.getTarget();
            ((MultipleSelectionModel) getTagsField().getSelectionModel()).selectItem(cell.getData());
        }
    }
}
