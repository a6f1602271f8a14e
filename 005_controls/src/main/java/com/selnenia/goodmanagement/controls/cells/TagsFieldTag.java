/*
 * A tag control for a TagsField that shows a single data item, either as the item itself when it
 * is a Node or as a text label. The label text comes from the field's converter and is bound to
 * both the data and the converter, so it updates when either one changes. Pressing Backspace or
 * Delete while the tag has focus removes the item from the field's selection and gives focus back
 * to the field.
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

public class TagsFieldTag<T> extends AbstractTagsFieldTag<T> {
    private final String STYLE_CLASS = "tags-field-tag";
    private final String STYLESHEET = ResourceManager.load("css/TagsFieldTag.css");
    private final Label label;

    public TagsFieldTag(TagsField<T> tagsField, T data) {
        super(tagsField, data);

        setPrefHeight(32);
        setMaxHeight(Double.NEGATIVE_INFINITY);
        setAlignment(Pos.CENTER_LEFT);
        setSpacing(5);

        // The tag stays 40 pixels narrower than its field, so a 300-pixel field allows a tag at
        // most 260 pixels wide.
        maxWidthProperty().bind(tagsField.widthProperty().subtract(40));

        // This is a filter, so it runs in the capture phase, before any handler on the tag's
        // children can consume the key.
        addEventFilter(KeyEvent.KEY_PRESSED, event -> {
            if (event.getCode() == KeyCode.BACK_SPACE || event.getCode() == KeyCode.DELETE) {
                tagsField.getSelectionModel().deselectItem(getData());
                tagsField.requestFocus();
            }
        });

        // The Node check uses only the data given to the constructor. A label is built only for
        // non-Node data.
        if (!(data instanceof Node)) {
            label = new Label();
            label.getStyleClass().add("data-label");
            label.textProperty().bind(Bindings.createStringBinding(() -> {
                StringConverter<T> converter = tagsField.getConverter();
                // Without a converter, the item's own toString is used.
                return converter != null ? converter.toString(getData()) : getData().toString();
            }, dataProperty(), tagsField.converterProperty()));
        }
        else label = null;

        // This has to run after label is assigned, because render reads it.
        initialize();
    }

    protected void initialize() {
        getStyleClass().add(STYLE_CLASS);
        render(getData());
    }

    /**
     * A Node item is shown directly as the only child. Any other item is shown through the bound
     * label.
     */
    protected void render(T data) {
        if (data instanceof Node) getChildren().setAll((Node)data);
        else getChildren().setAll(label);
    }

    public Node getNode() {
        return this;
    }

    /**
     * This only replaces the data. The label text follows through its binding on dataProperty, and
     * the children are not rendered again here.
     */
    public void updateItem(T item) {
        setData(item);
    }

    /**
     * Returns the stylesheet that ResourceManager loaded when this instance was constructed.
     */
    public String getUserAgentStylesheet() {
        return this.STYLESHEET;
    }

    @Override
    public T getData() {
        return data.get();
    }

    @Override
    public ReadOnlyObjectProperty<T> dataProperty() {
        return data.getReadOnlyProperty();
    }

    @Override
    protected void setData(T data) {
        this.data.set(data);
    }

    @Override
    public boolean isSelected() {
        return selected.get();
    }

    @Override
    public ReadOnlyBooleanProperty selectedProperty() {
        return selected.getReadOnlyProperty();
    }

    @Override
    protected void setSelected(boolean selected) {
        this.selected.set(selected);
    }
}
