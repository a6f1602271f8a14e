/*
 * A generic chip for an item already selected in a tags field, built the same way as the cell. A
 * Node item is shown directly; otherwise a label shows the converter's text, or toString. A key
 * filter removes the chip's item from the field's selection on Backspace or Delete and returns
 * focus to the field. The constructor must set the label before calling initialize, since
 * initialize renders right away.
 */
package com.selnenia.goodmanagement.controls.cells;

import com.selnenia.goodmanagement.controls.ResourceManager;
import com.selnenia.goodmanagement.controls.TagsField;
import com.selnenia.goodmanagement.controls.cells.base.AbstractTagsFieldTag;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.util.StringConverter;

public class TagsFieldTag<T> extends AbstractTagsFieldTag<T>
{
    private final String STYLE_CLASS = "tags-field-tag";
    private final String STYLESHEET
            = ResourceManager.load("css/TagsFieldTag.css");

    private final Label label;

    public TagsFieldTag(TagsField<T> tagsField, T data)
    {
        super(tagsField, data);

        setPrefHeight(32.0);
        setMaxHeight(Double.NEGATIVE_INFINITY);
        setAlignment(Pos.CENTER_LEFT);
        setSpacing(5.0);

        // A filter sees key presses during the capturing phase, so the chip handles these keys
        // even when one of its children holds focus. deselectItem removes only this chip's item,
        // not the whole selection.
        addEventFilter(KeyEvent.KEY_PRESSED, event ->
        {
            if (event.getCode() == KeyCode.BACK_SPACE || event.getCode() == KeyCode.DELETE)
            {
                tagsField.getSelectionModel().deselectItem(getData());
                tagsField.requestFocus();
            }
        });

        if (!(data instanceof Node))
        {
            label = new Label();
            label.getStyleClass().add("data-label");
            // Re-evaluated when the data or the field's converter changes.
            label.textProperty().bind(Bindings.createStringBinding(() ->
            {
                StringConverter<T> converter = tagsField.getConverter();
                return converter != null
                        ? converter.toString(getData())
                        : getData().toString();
            }, dataProperty(), tagsField.converterProperty()));
        }
        else
        {
            label = null;
        }

        initialize();
    }

    protected void initialize()
    {
        getStyleClass().add(STYLE_CLASS);

        // Unlike the cell's version, this calls no super initialize; it only adds the style class
        // and renders the current data.
        render(getData());
    }

    @Override
    protected void render(T data)
    {
        if (data instanceof Node)
        {
            getChildren().setAll((Node) data);
        }
        else
        {
            getChildren().setAll(label);
        }
    }

    @Override
    public Node getNode()
    {
        return this;
    }

    @Override
    public void updateItem(T item)
    {
        // Writing the data property is enough to refresh a label's text through its binding.
        setData(item);
    }

    @Override
    public String getUserAgentStylesheet()
    {
        return STYLESHEET;
    }

    @Override
    public T getData()
    {
        return data.get();
    }

    @Override
    public ReadOnlyObjectProperty<T> dataProperty()
    {
        return data.getReadOnlyProperty();
    }

    @Override
    protected void setData(T data)
    {
        this.data.set(data);
    }

    @Override
    public boolean isSelected()
    {
        return selected.get();
    }

    @Override
    public ReadOnlyBooleanProperty selectedProperty()
    {
        return selected.getReadOnlyProperty();
    }

    @Override
    protected void setSelected(boolean selected)
    {
        this.selected.set(selected);
    }
}
