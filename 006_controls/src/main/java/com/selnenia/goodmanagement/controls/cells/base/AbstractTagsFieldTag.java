package com.selnenia.goodmanagement.controls.cells.base;

import com.selnenia.goodmanagement.controls.TagsField;

import io.github.palexdev.virtualizedfx.cell.Cell;

import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.css.PseudoClass;
import javafx.scene.layout.HBox;

/**
 * Base for the tags a {@link TagsField} shows for its selected items. A tag is selected while it
 * has the focus, so keys such as Delete act on the focused tag.
 */
public abstract class AbstractTagsFieldTag<T> extends HBox implements Cell<T> {
    protected final TagsField<T> tagsField;
    protected final ReadOnlyObjectWrapper<T> data;
    /**
     * Follows the focus only. Unlike the suggestion cells, it does not follow the field's
     * selection.
     */
    protected final ReadOnlyBooleanWrapper selected = new ReadOnlyBooleanWrapper(false);

    protected final PseudoClass SELECTED_PSEUDO_CLASS = PseudoClass.getPseudoClass("selected");

    public AbstractTagsFieldTag(TagsField<T> tagsField, T data) {
        this.tagsField = tagsField;
        this.data = new ReadOnlyObjectWrapper<>(data);

        // There is no initial call, so a tag that already has the focus when created stays
        // unselected until the focus changes.
        focusedProperty().addListener((obs, ov, nv) -> {
            setSelected(nv);
            pseudoClassStateChanged(SELECTED_PSEUDO_CLASS, nv);
        });
    }

    protected abstract void render(T data);

    public abstract T getData();

    public abstract ReadOnlyObjectProperty<T> dataProperty();

    protected abstract void setData(T data);

    public abstract boolean isSelected();

    public abstract ReadOnlyBooleanProperty selectedProperty();

    protected abstract void setSelected(boolean selected);
}
