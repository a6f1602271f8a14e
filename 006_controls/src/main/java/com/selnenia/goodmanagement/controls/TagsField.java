/*
 * Implements the multi-combo contract on a text field: the items, converter, cell and tag
 * factories, suggestion test and selection model are stored here as properties, while drawing and
 * the popup belong to TagsFieldSkin. Showing and hiding only flip a read-only flag that the skin
 * observes. Commit and cancel forward the typed text to optional consumers, and the four popup
 * handler properties install their handlers on this node under the combo box's popup event types.
 * The selection model is built on the items property itself, so it stays on whatever list the
 * property holds.
 */
package com.selnenia.goodmanagement.controls;

import com.selnenia.goodmanagement.controls.base.MFXMultiCombo;
import com.selnenia.goodmanagement.controls.cells.TagsFieldCell;
import com.selnenia.goodmanagement.controls.cells.TagsFieldTag;
import com.selnenia.goodmanagement.controls.cells.base.AbstractTagsFieldTag;
import com.selnenia.goodmanagement.controls.skins.TagsFieldSkin;

import io.github.palexdev.materialfx.beans.properties.EventHandlerProperty;
import io.github.palexdev.materialfx.beans.properties.functional.ConsumerProperty;
import io.github.palexdev.materialfx.beans.properties.functional.FunctionProperty;
import io.github.palexdev.materialfx.controls.MFXComboBox;
import io.github.palexdev.materialfx.controls.MFXTextField;
import io.github.palexdev.materialfx.selection.MultipleSelectionModel;
import io.github.palexdev.materialfx.selection.base.IMultipleSelectionModel;
import io.github.palexdev.materialfx.utils.others.FunctionalStringConverter;
import io.github.palexdev.virtualizedfx.cell.Cell;

import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.control.Skin;
import javafx.util.StringConverter;

/**
 * Text field that picks several items at once: the selected items are shown as tags in front of
 * the text, and typing filters the suggestions shown in a popup.
 * <p>
 * The selection lives in a multiple selection model over the items; suggestions are the items that
 * pass {@link #suggestionPredicateProperty()} for the typed text. Suggestions are drawn by the cell
 * factory and selected items by the tag factory.
 */
public class TagsField<T> extends MFXTextField implements MFXMultiCombo<T> {
    private final String STYLE_CLASS = "tags-field";

    /**
     * Exposed only as a read-only property, so outside code can observe the state but must change
     * it through show and hide.
     */
    private final ReadOnlyBooleanWrapper showing = new ReadOnlyBooleanWrapper(false);

    /**
     * Starts as an empty list, which the constructors immediately replace with the list they
     * receive.
     */
    private final ObjectProperty<ObservableList<T>> items = new SimpleObjectProperty<>(FXCollections.observableArrayList());
    /**
     * Null until initialize installs a default converter, so suggestion tests before that fall
     * back to String.valueOf.
     */
    private final ObjectProperty<StringConverter<T>> converter = new SimpleObjectProperty<>();
    /**
     * By default each suggestion cell is a TagsFieldCell that gets this field and its item.
     */
    private final FunctionProperty<T, Cell<T>> cellFactory = new FunctionProperty<>(t -> new TagsFieldCell<>(this, t));
    /**
     * By default each selected item is drawn as a TagsFieldTag that gets this field and its item.
     */
    private final FunctionProperty<T, AbstractTagsFieldTag<T>> tagFactory = new FunctionProperty<>(t -> new TagsFieldTag<>(this, t));
    /**
     * Gives, for the typed text, the test an item must pass to be suggested. By default an item
     * passes when its converter text contains the typed text, ignoring case.
     */
    private final ObjectProperty<Function<String, Predicate<T>>> suggestionPredicate = new SimpleObjectProperty<>(
            text -> item -> {
                // Example: an item converted to "Anna Smith" passes for typed "ann", since "anna
                // smith" contains "ann"; empty typed text lets every item with a non-null text
                // pass, and a null typed text would throw when it is lowercased.
                StringConverter<T> c = getConverter();
                String value = c != null ? c.toString(item) : String.valueOf(item);
                return value != null && value.toLowerCase().contains(text.toLowerCase());
            });

    /**
     * Empty by default; commit and cancel then do nothing.
     */
    private final ConsumerProperty<String> onCommit = new ConsumerProperty<>();
    private final ConsumerProperty<String> onCancel = new ConsumerProperty<>();

    private final EventHandlerProperty<Event> onShowing = new EventHandlerProperty<>() {
        @Override
        protected void invalidated() {
            // Every change of the property reinstalls the handler for the combo box ON_SHOWING
            // type on this node, and setting null removes it; Node keeps one such handler per
            // type, so a new one replaces the old.
            setEventHandler(MFXComboBox.ON_SHOWING, get());
        }
    };
    private final EventHandlerProperty<Event> onShown = new EventHandlerProperty<>() {
        @Override
        protected void invalidated() {
            // Same mechanism for ON_SHOWN.
            setEventHandler(MFXComboBox.ON_SHOWN, get());
        }
    };
    private final EventHandlerProperty<Event> onHiding = new EventHandlerProperty<>() {
        @Override
        protected void invalidated() {
            // Same mechanism for ON_HIDING.
            setEventHandler(MFXComboBox.ON_HIDING, get());
        }
    };
    private final EventHandlerProperty<Event> onHidden = new EventHandlerProperty<>() {
        @Override
        protected void invalidated() {
            // Same mechanism for ON_HIDDEN.
            setEventHandler(MFXComboBox.ON_HIDDEN, get());
        }
    };

    /**
     * Follows the items property, so binding or replacing the items keeps the selection model on
     * the current list.
     */
    private final IMultipleSelectionModel<T> selectionModel = new MultipleSelectionModel<>(items);

    public TagsField() {
        // Starts with its own empty list, which can later be filled or replaced through setItems.
        this(FXCollections.observableArrayList());
    }

    public TagsField(ObservableList<T> items) {
        // The selection model already follows the items property, so setting the list here also
        // points the selection at it.
        setItems(items);
        initialize();
    }

    private void initialize() {
        getStyleClass().add(STYLE_CLASS);
        // Maps null to an empty string and any other item to its toString; it only supplies the
        // to-string direction.
        setConverter(FunctionalStringConverter.to(t -> t != null ? t.toString() : ""));
    }

    @Override
    protected Skin<?> createDefaultSkin() {
        // The skin gets this field and boundField and takes over drawing the tags and the
        // suggestions popup.
        return new TagsFieldSkin<>(this, boundField);
    }

    /**
     * Opens the suggestions popup; the skin listens to the showing state.
     */
    @Override
    public void show() {
        showing.set(true);
    }

    @Override
    public void hide() {
        showing.set(false);
    }

    public boolean isShowing() {
        return showing.get();
    }

    public ReadOnlyBooleanProperty showingProperty() {
        return showing.getReadOnlyProperty();
    }

    @Override
    public void commit(String prefix) {
        // Passes the typed text to the commit consumer if one is set; otherwise the call has no
        // effect.
        if (getOnCommit() != null) getOnCommit().accept(prefix);
    }

    @Override
    public void cancel(String prefix) {
        // Passes the typed text to the cancel consumer if one is set; otherwise the call has no
        // effect.
        if (getOnCancel() != null) getOnCancel().accept(prefix);
    }

    @Override
    public StringConverter<T> getConverter() {
        return converter.get();
    }

    @Override
    public ObjectProperty<StringConverter<T>> converterProperty() {
        return converter;
    }

    @Override
    public void setConverter(StringConverter<T> converter) {
        this.converter.set(converter);
    }

    @Override
    public Consumer<String> getOnCommit() {
        return onCommit.get();
    }

    @Override
    public ConsumerProperty<String> onCommitProperty() {
        return onCommit;
    }

    @Override
    public void setOnCommit(Consumer<String> onCommit) {
        this.onCommit.set(onCommit);
    }

    @Override
    public Consumer<String> getOnCancel() {
        return onCancel.get();
    }

    @Override
    public ConsumerProperty<String> onCancelProperty() {
        return onCancel;
    }

    @Override
    public void setOnCancel(Consumer<String> onCancel) {
        this.onCancel.set(onCancel);
    }

    @Override
    public ObservableList<T> getItems() {
        return items.get();
    }

    @Override
    public ObjectProperty<ObservableList<T>> itemsProperty() {
        return items;
    }

    @Override
    public void setItems(ObservableList<T> items) {
        // Replacing the list resets nothing else here; converter, factories and handlers keep
        // their values.
        this.items.set(items);
    }

    @Override
    public Function<T, Cell<T>> getCellFactory() {
        return cellFactory.get();
    }

    @Override
    public ObjectProperty<Function<T, Cell<T>>> cellFactoryProperty() {
        return cellFactory;
    }

    @Override
    public void setCellFactory(Function<T, Cell<T>> cellFactory) {
        this.cellFactory.set(cellFactory);
    }

    public Function<T, AbstractTagsFieldTag<T>> getTagFactory() {
        return tagFactory.get();
    }

    public ObjectProperty<Function<T, AbstractTagsFieldTag<T>>> tagFactoryProperty() {
        return tagFactory;
    }

    public void setTagFactory(Function<T, AbstractTagsFieldTag<T>> tagFactory) {
        this.tagFactory.set(tagFactory);
    }

    public Function<String, Predicate<T>> getSuggestionPredicate() {
        return suggestionPredicate.get();
    }

    public ObjectProperty<Function<String, Predicate<T>>> suggestionPredicateProperty() {
        return suggestionPredicate;
    }

    public void setSuggestionPredicate(Function<String, Predicate<T>> suggestionPredicate) {
        this.suggestionPredicate.set(suggestionPredicate);
    }

    @Override
    public IMultipleSelectionModel<T> getSelectionModel() {
        // Always the same instance, since it is final and follows the items property rather than a
        // fixed list.
        return selectionModel;
    }

    @Override
    public EventHandler<Event> getOnShowing() {
        return onShowing.get();
    }

    @Override
    public EventHandlerProperty<Event> onShowingProperty() {
        return onShowing;
    }

    @Override
    public void setOnShowing(EventHandler<Event> handler) {
        // Goes through the property, whose invalidated hook installs the handler on this node.
        onShowing.set(handler);
    }

    @Override
    public EventHandler<Event> getOnShown() {
        return onShown.get();
    }

    @Override
    public EventHandlerProperty<Event> onShownProperty() {
        return onShown;
    }

    @Override
    public void setOnShown(EventHandler<Event> handler) {
        onShown.set(handler);
    }

    @Override
    public EventHandler<Event> getOnHiding() {
        return onHiding.get();
    }

    @Override
    public EventHandlerProperty<Event> onHidingProperty() {
        return onHiding;
    }

    @Override
    public void setOnHiding(EventHandler<Event> handler) {
        onHiding.set(handler);
    }

    @Override
    public EventHandler<Event> getOnHidden() {
        return onHidden.get();
    }

    @Override
    public EventHandlerProperty<Event> onHiddenProperty() {
        return onHidden;
    }

    @Override
    public void setOnHidden(EventHandler<Event> handler) {
        onHidden.set(handler);
    }
}
