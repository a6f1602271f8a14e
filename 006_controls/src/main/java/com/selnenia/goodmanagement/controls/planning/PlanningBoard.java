/*
 * Displays a list of objectives as a titled, scrollable column of PlanningBoardItem controls. The
 * column is rebuilt from scratch each time itemsProperty receives a new list, and the items are
 * ordered by objective number. The scroll pane's own bars are turned off. A separate ScrollBar
 * laid over its right edge is bound to the pane's internal vertical bar once the skin exists, so
 * the two move together. Each item is built with the board itself, and handlers passed to
 * setOnShowReport listen on the board for show-report events.
 */
package com.selnenia.goodmanagement.controls.planning;

import com.selnenia.goodmanagement.classes.models.planning.ObjectiveViewModel;
import com.selnenia.goodmanagement.classes.tools.WeakListenerManager;
import com.selnenia.goodmanagement.controls.GMContainer;
import com.selnenia.goodmanagement.controls.events.PlanningBoardShowReportEvent;

import io.github.palexdev.materialfx.controls.MFXScrollPane;

import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import javafx.beans.binding.Bindings;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleObjectProperty;
import javafx.event.EventHandler;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.scene.AccessibleAttribute;
import javafx.scene.control.ScrollBar;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

/**
 * Доска планирования.
 */
public class PlanningBoard extends StackPane {

    /**
     * Показанные элементы.
     */
    private final Property<List<ObjectiveViewModel>> itemsProperty = new SimpleObjectProperty<>(null);

    public Property<List<ObjectiveViewModel>> itemsProperty() {
        return itemsProperty;
    }

    public List<ObjectiveViewModel> getItems() {
        return itemsProperty.getValue();
    }

    public void setItems(List<ObjectiveViewModel> value) {
        itemsProperty().setValue(value);
    }

    private GMContainer main;
    private VBox container;
    private MFXScrollPane itemsScrollPane;
    private ScrollBar itemsScrollBar;

    public PlanningBoard() {
        initialize();
        createControls();
        initializeEvents();
    }

    /**
     * Предварительная инициализация контрола.
     */
    private void initialize() {
        // Подключение стилей
        getStylesheets().add(Objects.requireNonNull(this.getClass().getResource("PlanningBoard.css")).toExternalForm());

        getStyleClass().setAll("planning-board");
    }

    /**
     * Создание основного контейнера.
     */
    private GMContainer createContainer() {
        GMContainer result = new GMContainer("Доска прогресса");
        createItemsScroll();
        // The external bar is stacked over the scroll pane rather than placed beside it, so it
        // takes no width from the items.
        StackPane itemsStackPane = new StackPane(itemsScrollPane, itemsScrollBar);
        VBox.setVgrow(itemsStackPane, Priority.ALWAYS);
        VBox content = new VBox(itemsStackPane);
        result.setContent(content);
        return result;
    }

    private void createItemsScroll() {
        container = new VBox();

        itemsScrollBar = new ScrollBar();
        itemsScrollBar.setOrientation(Orientation.VERTICAL);

        itemsScrollPane = new MFXScrollPane();
        // Both built-in bars are hidden; the external bar stands in for the vertical one, and
        // fitting the content to the width leaves nothing to scroll sideways.
        itemsScrollPane.setHbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);
        itemsScrollPane.setVbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);
        itemsScrollPane.setFitToWidth(true);

        itemsScrollPane.setContent(container);

        // Внешняя полоса прокрутки повторяет скрытую полосу панели
        listenerManager.addInvalidationListener(itemsScrollPane.skinProperty(), observable -> {
            // The internal bar exists only once the skin is installed, so this query runs from a
            // skin listener and a null result is skipped.
            ScrollBar hiddenScrollBar = (ScrollBar) itemsScrollPane.queryAccessibleAttribute(AccessibleAttribute.VERTICAL_SCROLLBAR);
            if (hiddenScrollBar != null) {
                // Range, thumb size and increments follow the internal bar one way, while the
                // value is bound both ways. Dragging the external bar therefore scrolls the pane,
                // and wheel scrolling moves the external thumb.
                itemsScrollBar.minProperty().bind(hiddenScrollBar.minProperty());
                itemsScrollBar.maxProperty().bind(hiddenScrollBar.maxProperty());
                itemsScrollBar.visibleAmountProperty().bind(hiddenScrollBar.visibleAmountProperty());
                itemsScrollBar.blockIncrementProperty().bind(hiddenScrollBar.blockIncrementProperty());
                itemsScrollBar.unitIncrementProperty().bind(hiddenScrollBar.unitIncrementProperty());
                itemsScrollBar.valueProperty().bindBidirectional(hiddenScrollBar.valueProperty());
            }
        });

        // Полоса прокрутки видна, только если элементы не помещаются целиком
        itemsScrollBar.visibleProperty().bind(Bindings.createBooleanBinding(() ->
                        itemsProperty.getValue() != null && itemsProperty.getValue().size() > 0 && itemsScrollBar.getVisibleAmount() < 1.0d,
                itemsScrollBar.visibleAmountProperty(), itemsProperty));
        // The bar is aligned to the pane's right edge and centred vertically.
        StackPane.setAlignment(itemsScrollBar, Pos.CENTER_RIGHT);
    }

    /**
     * Создание основных (внешних) конторлов.
     */
    private void createControls() {
        // Создание внешней обертки
        GMContainer container = createContainer();

        getChildren().add(container);
    }

    /**
     * Предварительная инициализация событий.
     */
    private void initializeEvents() {
        listenerManager.addChangeListener(itemsProperty, (observable, oldValue, newValue) -> updateItems(newValue));
    }

    /**
     * Координатор обновлений.
     */
    private final WeakListenerManager listenerManager = new WeakListenerManager();

    /**
     * Перестраивает список отображаемых элементов.
     */
    private void updateItems(List<ObjectiveViewModel> items) {
        // Old items are dropped first, so a null list leaves the column empty.
        container.getChildren().clear();
        if (items == null) return;

        // List.sort reorders the caller's list itself, so after setItems the supplied list is
        // sorted by number.
        items.sort(Comparator.comparing(ObjectiveViewModel::getNumber));
        for (ObjectiveViewModel program : items) {
            // Each item is constructed with this board and then given its objective.
            PlanningBoardItem item = new PlanningBoardItem(this);
            item.setValue(program);
            container.getChildren().add(item);
        }
    }

    /**
     * addEventHandler adds a handler rather than replacing one, so each call registers one more
     * handler for this event type on the board.
     */
    public final void setOnShowReport(EventHandler<? super PlanningBoardShowReportEvent> value) {
        addEventHandler(PlanningBoardShowReportEvent.PLANNING_BOARD_SHOW_REPORT_EVENT_TYPE, value);
    }
}
