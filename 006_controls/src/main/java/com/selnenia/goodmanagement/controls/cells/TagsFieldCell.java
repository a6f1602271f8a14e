/*
 * A generic cell for a tags field, keeping its data item, index and selected flag in properties of
 * the base class. If the item is itself a Node it is shown as is. Otherwise a label shows the text
 * from the field's converter, or toString when no converter is set. updateItem and updateIndex
 * only write those properties, and the label's binding on the data property refreshes the text.
 * The constructor builds the label before initialize, because initialize calls render, which needs
 * it.
 */
package com.selnenia.goodmanagement.controls.cells;

import com.selnenia.goodmanagement.controls.ResourceManager;
import com.selnenia.goodmanagement.controls.TagsField;
import com.selnenia.goodmanagement.controls.cells.base.AbstractTagsFieldCell;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyIntegerProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.util.StringConverter;

public class TagsFieldCell<T> extends AbstractTagsFieldCell<T>
{
    private final String STYLE_CLASS = "tags-field-cell";
    private final String STYLESHEET
            = ResourceManager.load("css/TagsFieldCell.css");

    private final Label label;

    public TagsFieldCell(TagsField<T> tagsField, T data)
    {
        super(tagsField, data);

        setPrefHeight(32.0);
        setMaxHeight(Double.NEGATIVE_INFINITY);
        setAlignment(Pos.CENTER_LEFT);
        setSpacing(5.0);

        // Whether to create a label is decided once, from the data passed to the constructor. A
        // Node item needs no label.
        if (!(data instanceof Node))
        {
            label = new Label();
            label.getStyleClass().add("data-label");
            // Depends on both the data and the field's converter property, so replacing the
            // converter on the field refreshes the text of every such cell.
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

    @Override
    protected void initialize()
    {
        super.initialize();
        getStyleClass().add(STYLE_CLASS);

        // Called from the constructor, so a subclass override of render runs before the subclass's
        // own fields are set.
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
    public void updateIndex(int index)
    {
        setIndex(index);
    }

    @Override
    public void updateItem(T item)
    {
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
    public int getIndex()
    {
        return index.get();
    }

    @Override
    public ReadOnlyIntegerProperty indexProperty()
    {
        return index.getReadOnlyProperty();
    }

    @Override
    protected void setIndex(int index)
    {
        this.index.set(index);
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
