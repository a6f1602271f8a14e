/*
 * A compact tag control for a TagsField. It shows one item, either as the item itself when it is a
 * Node or through a label whose text comes from the field's converter. The label is bound to the
 * data and to the converter property, so it updates when either changes. Pressing Backspace or
 * Delete removes the item from the field's selection, and a primary click on the label returns
 * focus to the field.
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
import javafx.scene.input.MouseButton;
import javafx.util.StringConverter;

public class MinimalTagFieldTagFactory<T> extends AbstractTagsFieldTag<T>
{

    private final String STYLE_CLASS = "tags-field-tag-minimal";
    private final String STYLESHEET = ResourceManager.load("css/TagsFieldTag.css");
    private final Label label;

    public MinimalTagFieldTagFactory(TagsField<T> tagsField, T data) {
        super(tagsField, data);

        // The preferred height is 20, lower than the regular tag.
        setPrefHeight(20);
        setMaxHeight(Double.NEGATIVE_INFINITY);
        setAlignment(Pos.CENTER_LEFT);
        setSpacing(5);

        // The tag is kept 40 pixels narrower than its field, so a 250-pixel field allows 210
        // pixels.
        maxWidthProperty().bind(tagsField.widthProperty().subtract(40));

        // This is a capture-phase filter, so it sees the key before any child handler does.
        addEventFilter(KeyEvent.KEY_PRESSED, event -> {
            if (event.getCode() == KeyCode.BACK_SPACE || event.getCode() == KeyCode.DELETE) {
                tagsField.getSelectionModel().deselectItem(getData());
                tagsField.requestFocus();
            }
        });

        // Only the constructor's data decides whether a label exists. A Node item gets no label.
        if (!(data instanceof Node)) {
            label = new Label();
            label.getStyleClass().add("data-label");
            label.textProperty().bind(Bindings.createStringBinding(() -> {
                StringConverter<T> converter = tagsField.getConverter();
                // Without a converter, the item's toString supplies the text.
                return converter != null ? converter.toString(getData()) : getData().toString();
            }, dataProperty(), tagsField.converterProperty()));
            // Only the primary button moves focus to the field. Other buttons do nothing here.
            label.setOnMouseClicked(e ->{
                if (e.getButton() == MouseButton.PRIMARY)
                {
                    tagsField.requestFocus();
                }
            });
        }
        else label = null;

        // This must come after label is assigned, because render uses it.
        initialize();
    }

    protected void initialize() {
        getStyleClass().add(STYLE_CLASS);
        render(getData());
    }

    /**
     * A Node item becomes the only child. Any other item is shown through the label.
     */
    protected void render(T data) {
        if (data instanceof Node) getChildren().setAll((Node)data);
        else getChildren().setAll(label);
    }

    public Node getNode() {
        return this;
    }

    /**
     * Only the data changes here. The label follows through its binding, and render is not called
     * again.
     */
    public void updateItem(T item) {
        setData(item);
    }

    /**
     * Returns the stylesheet loaded from the shared tag CSS when this instance was built.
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
