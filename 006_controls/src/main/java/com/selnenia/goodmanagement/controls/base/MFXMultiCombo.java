/*
 * Defines the contract for a combo-style control that holds several selected items at once. It
 * covers showing and hiding a popup, a converter that turns items into text, and an editable mode
 * with commit and cancel callbacks that take a prefix string. It also covers prompt text, an
 * observable item list rendered through a cell factory of virtualized cells, a multiple selection
 * model, and handlers for action and popup lifecycle events. Every configurable value except the
 * selection model comes as a getter, a JavaFX property and a setter, so callers can either bind or
 * assign.
 */
package com.selnenia.goodmanagement.controls.base;

import io.github.palexdev.materialfx.beans.properties.EventHandlerProperty;
import io.github.palexdev.materialfx.beans.properties.functional.ConsumerProperty;
import io.github.palexdev.materialfx.selection.base.IMultipleSelectionModel;
import io.github.palexdev.virtualizedfx.cell.Cell;

import java.util.function.Consumer;
import java.util.function.Function;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.util.StringConverter;

public interface MFXMultiCombo<T> {

    void show();

    void hide();

    StringConverter<T> getConverter();

    ObjectProperty<StringConverter<T>> converterProperty();

    void setConverter(StringConverter<T> converter);

    boolean isEditable();

    BooleanProperty editableProperty();

    void setEditable(boolean allowEdit);

    void commit(String prefix);

    void cancel(String prefix);

    /**
     * The commit and cancel callbacks are String consumers, the same type as the prefix argument
     * of commit and cancel.
     */
    Consumer<String> getOnCommit();

    ConsumerProperty<String> onCommitProperty();

    void setOnCommit(Consumer<String> onCommit);

    Consumer<String> getOnCancel();

    ConsumerProperty<String> onCancelProperty();

    void setOnCancel(Consumer<String> onCancel);

    String getPromptText();

    StringProperty promptTextProperty();

    void setPromptText(String promptText);

    ObservableList<T> getItems();

    ObjectProperty<ObservableList<T>> itemsProperty();

    void setItems(ObservableList<T> items);

    Function<T, Cell<T>> getCellFactory();

    ObjectProperty<Function<T, Cell<T>>> cellFactoryProperty();

    void setCellFactory(Function<T, Cell<T>> cellFactory);

    /**
     * Only a getter is declared here, with no property or setter, so this contract gives callers
     * no way to swap the selection model.
     */
    IMultipleSelectionModel<T> getSelectionModel();

    EventHandler<ActionEvent> getOnAction();

    ObjectProperty<EventHandler<ActionEvent>> onActionProperty();

    void setOnAction(EventHandler<ActionEvent> handler);

    /**
     * The four popup lifecycle handlers use the MaterialFX EventHandlerProperty type, while
     * onAction above uses a plain ObjectProperty.
     */
    EventHandler<Event> getOnShowing();

    EventHandlerProperty<Event> onShowingProperty();

    void setOnShowing(EventHandler<Event> handler);

    EventHandler<Event> getOnShown();

    EventHandlerProperty<Event> onShownProperty();

    void setOnShown(EventHandler<Event> handler);

    EventHandler<Event> getOnHiding();

    EventHandlerProperty<Event> onHidingProperty();

    void setOnHiding(EventHandler<Event> handler);

    EventHandler<Event> getOnHidden();

    EventHandlerProperty<Event> onHiddenProperty();

    void setOnHidden(EventHandler<Event> handler);

}
