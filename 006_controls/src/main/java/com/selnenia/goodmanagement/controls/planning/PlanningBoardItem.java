/*
 * Builds one row of a planning board: a title column with the objective's number, name and a
 * status badge, followed by a horizontally scrolled timeline with one circle marker per child
 * objective. Setting the value is the only entry point, and its change listener clears the row,
 * rebinds the labels, sorts the children by deadline and creates a nested ObjectiveItem for each
 * child. Each ObjectiveItem takes its connector lines and the side of its date label from its
 * index among the parent's children, and colours its circle by status and deadline. A separate
 * visible scroll bar mirrors the scroll pane's hidden internal bar, and a click on a circle opens
 * an information panel placed so that it stays on the primary screen.
 */
package com.selnenia.goodmanagement.controls.planning;

import com.jfoenix.effects.JFXDepthManager;
import com.selnenia.goodmanagement.api.enums.TaskStatus;
import com.selnenia.goodmanagement.classes.helpers.DateTimeConverter;
import com.selnenia.goodmanagement.classes.models.planning.ObjectiveViewModel;
import com.selnenia.goodmanagement.classes.tools.WeakListenerManager;
import com.selnenia.goodmanagement.controls.utils.Theme;

import io.github.palexdev.materialfx.controls.MFXScrollPane;

import java.time.LocalDate;
import java.util.Comparator;
import java.util.Objects;

import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.ObservableList;
import javafx.geometry.Bounds;
import javafx.geometry.Insets;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.geometry.Rectangle2D;
import javafx.scene.AccessibleAttribute;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollBar;
import javafx.scene.control.ScrollPane;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import javafx.scene.shape.Line;
import javafx.stage.Screen;

/**
 * A StackPane whose only direct child is the container HBox; the parent board reference is passed
 * down to every ObjectiveItem and from there to its information panel.
 */
@SuppressWarnings("unchecked")
public class PlanningBoardItem extends StackPane {

    // region Properties
    /**
     * Родительский контрол
     */
    private final Property<PlanningBoard> parentBoard = new SimpleObjectProperty<>(null);

    /**
     * Значение
     */
    private final Property<ObjectiveViewModel> value = new SimpleObjectProperty<>(null);
    //endregion

    //region Controls
    /**
     * Контейнер для скроллбара
     */
    private StackPane itemsStackPane;

    /**
     * Контейнер
     */
    private HBox container;

    /**
     * Контейнер
     */
    private HBox itemsContainer;

    /**
     * Лейбл
     */
    private Label numberLabel;

    /**
     * Лейбл
     */
    private Label titleLabel;

    /**
     * Лейбл
     */
    private Label statusLabel;

    /**
     * Holds itemsContainer; both of its own scroll bars are turned off, so itemsScrollBar, layered
     * over it, is the only bar drawn.
     */
    private MFXScrollPane itemsScrollPane;
    /**
     * Visible horizontal bar that mirrors the scroll pane's internal bar once the pane's skin
     * exists; until then it keeps the ScrollBar defaults.
     */
    private ScrollBar itemsScrollBar;
    //endregion

    /**
     * Слушатель для управления событиями
     */
    private final WeakListenerManager listenerManager = new WeakListenerManager();

    //region Properties Getters/Setters

    /**
     * Родительский контрол
     */
    public final Property<PlanningBoard> parentBoardProperty() {
        return parentBoard;
    }

    /**
     * Значение
     */
    public Property<ObjectiveViewModel> valueProperty() {
        return value;
    }

    /**
     * Значение
     */
    public ObjectiveViewModel getValue() {
        return valueProperty().getValue();
    }

    /**
     * Значение
     */
    public void setValue(ObjectiveViewModel value) {
        valueProperty().setValue(value);
    }

    //endregion

    /**
     * Конструктор
     */
    public PlanningBoardItem(PlanningBoard parent) {
        // The parent is stored before the build steps because updateValue later reads it to
        // construct each ObjectiveItem. The steps must run in this order: createLayout creates
        // container and itemsStackPane, which createControls fills, and the value listener is
        // added last, so a value set after construction triggers the first update.
        this.parentBoard.setValue(parent);

        // Инициализация свойств контрола
        initialize();

        // Инициализация компоновки
        createLayout();

        // Инициализация компонентов
        createControls();

        // Инициализация событий
        initializeEvents();
    }

    /**
     * Инициализация свойств контрола
     */
    private void initialize() {
        // The stylesheet is looked up next to this class; if the resource is absent,
        // requireNonNull throws a NullPointerException and the control is never built.
        getStylesheets().add(Objects.requireNonNull(getClass().getResource("PlanningBoard.css")).toExternalForm());

        // Добавляем бэкграунд
        this.getStyleClass().setAll("item-parent-pane");
    }

    /**
     * Инициализация компоновки
     */
    private void createLayout() {
        // container is the row itself: createTitle adds the title column first and createItems
        // adds itemsStackPane after it, so the title stays on the left.
        this.container = new HBox();

        this.itemsContainer = new HBox();
        // The 5 px left inset separates the first marker from the title column.
        this.itemsContainer.setPadding(new Insets(0, 0, 0, 5));
        this.itemsContainer.setAlignment(Pos.CENTER_LEFT);

        // Must run before the StackPane below is built, because it creates both of the nodes that
        // the next line layers together.
        createItemsScroll();

        // The bar is listed after the pane, so it is drawn on top of it; createItemsScroll aligns
        // it to the bottom edge.
        this.itemsStackPane = new StackPane(itemsScrollPane, itemsScrollBar);

        // Only container is a direct child here; itemsStackPane joins the row later, in
        // createItems.
        this.getChildren().addAll(container);
    }

    private void createItemsScroll() {
        this.itemsScrollBar = new ScrollBar();
        this.itemsScrollBar.setOrientation(Orientation.HORIZONTAL);

        this.itemsScrollPane = new MFXScrollPane();
        // With both policies set to NEVER, the pane draws no bars of its own, but its skin still
        // keeps an internal horizontal bar with the current range and position.
        this.itemsScrollPane.setHbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);
        this.itemsScrollPane.setVbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);
        // fitToHeight stretches itemsContainer to the viewport height, so its CENTER_LEFT
        // alignment centres the markers vertically in the row.
        this.itemsScrollPane.setFitToHeight(true);
        this.itemsScrollPane.setContent(itemsContainer);

        // The internal bar exists only once a skin is installed, so the mirroring is set up when
        // the skin property is invalidated rather than immediately.
        this.listenerManager.addInvalidationListener(
            this.itemsScrollPane.skinProperty(),
            observable -> {
                // The skin hands out its horizontal bar through the accessibility query; a null
                // result, as before a skin exists, leaves the visible bar unbound.
                ScrollBar hiddenScrollBar = (ScrollBar)
                    this.itemsScrollPane.queryAccessibleAttribute(AccessibleAttribute.HORIZONTAL_SCROLLBAR);
                if (hiddenScrollBar != null) {
                    this.itemsScrollBar.minProperty().bind(hiddenScrollBar.minProperty());
                    this.itemsScrollBar.maxProperty().bind(hiddenScrollBar.maxProperty());
                    this.itemsScrollBar.visibleAmountProperty().bind(hiddenScrollBar.visibleAmountProperty());
                    this.itemsScrollBar.blockIncrementProperty().bind(hiddenScrollBar.blockIncrementProperty());
                    this.itemsScrollBar.unitIncrementProperty().bind(hiddenScrollBar.unitIncrementProperty());
                    // Range and increments flow one way from the internal bar, but the value is
                    // bound both ways: dragging the visible bar scrolls the pane, and scrolling
                    // the pane by other means moves the visible bar.
                    this.itemsScrollBar.valueProperty().bindBidirectional(hiddenScrollBar.valueProperty());
                }
            }
        );

        // With the pane's default 0 to 1 range, a visible amount below 1 means part of
        // itemsContainer lies outside the viewport, so the bar appears only when there is
        // something to scroll. Before the skin binding exists, the bar keeps ScrollBar's default
        // visible amount of 15, so it stays hidden.
        this.itemsScrollBar.visibleProperty()
            .bind(Bindings.createBooleanBinding(() -> itemsScrollBar.getVisibleAmount() < 1,
                itemsScrollBar.visibleAmountProperty()));

        // Overlays the bar on the bottom edge of the item strip instead of reserving extra height
        // for it.
        StackPane.setAlignment(itemsScrollBar, Pos.BOTTOM_CENTER);
    }

    /**
     * Инициализация компонентов контрола
     */
    private void createControls() {
        // Title before items, so the title column is the first child of container.
        createTitle();
        createItems();
    }

    /**
     * Инициализация заголовка
     */
    private void createTitle() {
        // Инициализируем контейнер
        VBox titleBox = new VBox();
        // The 30 px top inset moves the number and status line down inside the title column.
        titleBox.setPadding(new Insets(30, 0, 0, 0));
        titleBox.setAlignment(Pos.CENTER_LEFT);

        HBox infoBox = new HBox();
        infoBox.setSpacing(10);
        infoBox.setAlignment(Pos.CENTER_LEFT);

        // Инициализация лейбла с номером
        numberLabel = new Label("Программа №1");
        // setAll replaces the Label's default style classes, so only the rules for this class in
        // PlanningBoard.css apply.
        numberLabel.getStyleClass().setAll("item-number-label");
        numberLabel.setAlignment(Pos.CENTER_LEFT);

        // Инициализация лейбла со статусом
        HBox statusBox = new HBox();
        // This initial badge text stays until a value with a status arrives; updateStatus then
        // replaces both the text and the style class.
        statusLabel = new Label("В РАБОТЕ");
        statusLabel.getStyleClass().setAll("item-status-label");
        statusBox.getChildren().add(statusLabel);

        infoBox.getChildren().addAll(numberLabel, statusBox);

        // Инициализируем лейбл с заголовком
        titleLabel = new Label("");
        // Min, pref and max are all fixed at 300 px, and together with wrapping this makes a long
        // name grow the title downwards instead of widening the column and pushing the timeline
        // aside.
        titleLabel.setPrefWidth(300);
        titleLabel.setMinWidth(300);
        titleLabel.setMaxWidth(300);
        titleLabel.setWrapText(true);
        titleLabel.getStyleClass().setAll("item-title-label");

        // Добавляем в контейнер
        titleBox.getChildren().addAll(infoBox, titleLabel);

        this.container.getChildren().addAll(titleBox);
    }

    /**
     * Инициализация контента контрола
     */
    private void createItems() {
        // itemsStackPane was built in createLayout, so this call relies on createLayout having run
        // first.
        this.container.getChildren().add(this.itemsStackPane);

        // Hgrow ALWAYS gives the scroll area all the width left after the 300 px title column,
        // which decides how much of the timeline fits before the bar appears.
        HBox.setHgrow(itemsStackPane, Priority.ALWAYS);
    }

    /**
     * Инициализация событий контрола
     */
    private void initializeEvents() {
        // При изменении значения обновляем содержимое
        this.listenerManager.addChangeListener(value, (obs, oldValue, newValue) -> updateValue(newValue));
    }

    /**
     * Обновление надписей
     *
     * @param value Значение
     */
    private void updateValue(ObjectiveViewModel value) {
        // Удаляем текущие проекты
        itemsContainer.getChildren().clear();

        // Отвязываем значения проекта
        numberLabel.textProperty().unbind();
        // Both text bindings are dropped first, so neither a new value nor null keeps following
        // the previous objective's number and name.
        titleLabel.textProperty().unbind();

        // A null value therefore leaves an empty timeline and unbound labels that keep their last
        // text; the status badge is not touched either.
        if (value == null) return;

        // The badge is computed once from the current status and deadline; it is not bound, so
        // later changes to them show only when a value is set again.
        updateStatus(value.getStatus(), value.getDeadline());
        // Recomputed whenever numberProperty changes; a number of 7 gives the text "Программа №7".
        numberLabel.textProperty()
            .bind(Bindings.createStringBinding(() -> String.format("Программа №%s", value.getNumber()),
                value.numberProperty()));
        titleLabel.textProperty().bind(value.nameProperty());

        // Children are sorted by deadline in ascending order, with missing deadlines last:
        // deadlines on day 10, none, and day 2 become day 2, day 10, none. The list sorted is the
        // objective's own children, so the model's order changes too, and the index-based bindings
        // below see the sorted order.
        ObservableList<ObjectiveViewModel> programs = value.getChildren();

        // Сортируем подпрограммы
        programs.sort(Comparator.comparing(ObjectiveViewModel::getDeadline,
            Comparator.nullsLast(Comparator.naturalOrder())));

        // One ObjectiveItem per child, added left to right in sorted order.
        for (ObjectiveViewModel child : programs) {
            // Each marker gets the same parent board, which its information panel is later created
            // against.
            ObjectiveItem item = new ObjectiveItem((PlanningBoard) parentBoardProperty().getValue());
            // The value is set before the bindings, so they compute with the child already in
            // place; setting it also fires the item's own listener, which fills its date labels
            // and circle colour.
            item.setValue(child);
            item.orderProperty().bind(Bindings.createObjectBinding(() -> {
                // Position comes from index and size: with three children, indexes 0, 1 and 2 map
                // to FIRST, MIDDLE and LAST, and a single child is ONLY. The binding depends only
                // on this item's value property, so it is evaluated when bound and again only if
                // that value changes, not when siblings are added or removed.
                int itemIndex = value.getChildren().indexOf(child);
                return value.getChildren().size() == 1 ? ObjectiveItemOrder.ONLY :
                    itemIndex == 0 ? ObjectiveItemOrder.FIRST :
                        itemIndex == value.getChildren().size() - 1 ? ObjectiveItemOrder.LAST :
                            ObjectiveItemOrder.MIDDLE;
            }, item.valueProperty()));

            // Odd indexes put the date above the circle and even ones below, so neighbouring dates
            // alternate sides: indexes 0, 1 and 2 give below, above, below. A false result matches
            // the property's default, so no change fires, which fits the bottom label being
            // visible from the start.
            item.dateAboveProperty()
                .bind(Bindings.createBooleanBinding(() -> value.getChildren().indexOf(item.getValue()) % 2 != 0,
                    item.valueProperty()));

            this.itemsContainer.getChildren().add(item);
        }

        // Once the skin binding exists, this value passes through the bidirectional binding to the
        // pane's internal bar, returning a refilled timeline to its left edge.
        this.itemsScrollBar.setValue(0);
    }

    /**
     * Обновление свойства Status
     *
     * @param status   Значение
     * @param deadline Дедлайн
     */
    private void updateStatus(TaskStatus status, LocalDate deadline) {
        // With no status, the badge keeps whatever text and style it already had.
        if (status == null) return;

        // Если дата окончания не указана, то устанавливаем текущую
        deadline = deadline == null ? LocalDate.now() : deadline;

        // Only the listed statuses change the badge; any other value leaves it as it was, because
        // there is no default branch.
        switch (status) {
            case NeedsWork -> {
                // Если на доработке, то обновляем маркер
                statusLabel.setText("ДОРАБОТКА");
                // setAll swaps the badge's whole style class list, so the previous status class
                // does not linger.
                statusLabel.getStyleClass().setAll("needs-work-label");
            }

            case AwaitingConfirmation -> {
                // Если ожидает подтверждения, то обновляем маркер
                statusLabel.setText("ОЖИДАНИЕ");
                statusLabel.getStyleClass().setAll("awaiting-confirmation-label");
            }

            // Published is the only status that looks at the deadline. isBefore is strict, so a
            // deadline equal to today is still in work, and a missing deadline, replaced by today
            // above, is never overdue.
            case Published -> {
                // Если программа просрочена и не завершена, обновляем маркер
                if (deadline.isBefore(LocalDate.now())) {
                    statusLabel.setText("ПРОСРОЧЕНО");
                    statusLabel.getStyleClass().setAll("overdue-label");
                } // Иначе показываем, что она в работе
                else {
                    statusLabel.setText("В РАБОТЕ");
                    statusLabel.getStyleClass().setAll("published-label");
                }
            }

            case Done -> {
                statusLabel.setText("ВЫПОЛНЕНО");
                statusLabel.getStyleClass().setAll("done-label");
            }

            case Cancelled -> {
                statusLabel.setText("ОТМЕНЕНО");
                statusLabel.getStyleClass().setAll("cancelled-label");
            }
        }
    }

    /**
     * Контрол для отображения информации о показателе
     */
    private static class ObjectiveItem extends StackPane {
        // region Properties
        /**
         * Родительский контрол
         */
        private final Property<PlanningBoard> parentBoard = new SimpleObjectProperty<>(null);

        /**
         * Значение
         */
        private final Property<ObjectiveViewModel> value = new SimpleObjectProperty<>(null);

        /**
         * Позиция маркера
         */
        private final Property<ObjectiveItemOrder> order = new SimpleObjectProperty<>(null);

        /**
         * Показывает, находится ли дата сверху показателя
         */
        private final BooleanProperty dateAbove = new SimpleBooleanProperty(false);
        // endregion

        // region Controls
        private VBox container;

        /**
         * Holds leftLine, circle and rightLine in that order; the instance placed in container is
         * the one created in createControls.
         */
        private HBox icon;

        /**
         * Круглый маркер в центре показателя
         */
        private Circle circle;

        /**
         * Левый маркер линии
         */
        private Line leftLine;

        /**
         * Правый маркер линии
         */
        private Line rightLine;

        /**
         * Надпись сверху
         */
        private Label topLabel;

        /**
         * Надпись снизу
         */
        private Label bottomLabel;

        /**
         * Created on the first primary click and reused afterwards, so it keeps the objective that
         * was the value at that first click.
         */
        private PlanningBoardItemInformation infoPanel;
        // endregion

        // region Properties Getters/Setters
        /**
         * Родительский контрол
         */
        public PlanningBoard getParentBoard() {
            return parentBoard.getValue();
        }

        /**
         * Значение
         */
        public final Property<ObjectiveViewModel> valueProperty() {
            return this.value;
        }

        /**
         * Значение
         */
        public ObjectiveViewModel getValue() {
            return valueProperty().getValue();
        }

        /**
         * Значение
         */
        public void setValue(ObjectiveViewModel value) {
            valueProperty().setValue(value);
        }

        /**
         * Позиция маркера
         */
        public final Property<ObjectiveItemOrder> orderProperty() {
            return order;
        }

        /**
         * Показывает, находится ли надпись сверху показателя
         */
        public final BooleanProperty dateAboveProperty() {
            return dateAbove;
        }
        // endregion

        public ObjectiveItem(PlanningBoard parentBoard) {
            // As in the outer control, layout comes first because createControls adds to
            // container, and listeners come last; the caller sets the value after construction, so
            // the value listener sees it.
            this.parentBoard.setValue(parentBoard);

            // Инициализируем компоновку контрола
            createLayout();

            // Инициализируем компоненты контрола
            createControls();

            // Инициализируем события
            initializeEvents();
        }

        /**
         * Creates the centred vertical container that stacks the top date label, the marker row
         * and the bottom date label.
         */
        private void createLayout() {
            // Инициализация иконки
            this.icon = new HBox();
            this.icon.setAlignment(Pos.CENTER);

            // Инициализация контейнера
            this.container = new VBox();
            this.container.setAlignment(Pos.CENTER);

            // Добавление элементов
            this.getChildren().add(container);
        }

        private void createControls() {
            // Инициализируем контейнер для иконки
            this.icon = new HBox();
            this.icon.setAlignment(Pos.CENTER_LEFT);

            // Инициализируем круг
            this.circle = new Circle();
            this.circle.getStyleClass().add("item-circle");
            this.circle.setFill(Theme.PRIMARY_DEFAULT());
            // Radius 15 makes the circle 30 px wide, the same length as each connector line once
            // updateLines sets it to 30.
            this.circle.setRadius(15);
            // Gives the circle JFoenix's raised depth effect so it stands out from the lines.
            JFXDepthManager.pop(circle);

            // Инициализируем левый маркер линии
            this.leftLine = new Line();
            this.leftLine.setStartX(0);
            // The initial length of 70 holds only until order is first bound, when updateLines
            // shortens both lines to 30.
            this.leftLine.setEndX(70);
            this.leftLine.setStrokeWidth(10);
            this.leftLine.setStroke(Color.web("D0D0D0"));

            // Инициализируем правый маркер линии
            this.rightLine = new Line();
            this.rightLine.setStartX(0);
            this.rightLine.setEndX(70);
            this.rightLine.setStrokeWidth(10);
            this.rightLine.setStroke(Color.web("D0D0D0"));

            // Добавляем элементы на контейнер иконки
            this.icon.getChildren().addAll(leftLine, circle, rightLine);

            // Инициализируем надписи
            this.topLabel = new Label();
            // Only one of the two date labels is visible at a time; both stay in the layout, so
            // every marker has the same height whichever side its date is on.
            this.topLabel.setVisible(false);
            this.topLabel.getStyleClass().setAll("item-date-label");

            this.bottomLabel = new Label();
            this.bottomLabel.setVisible(true);
            this.bottomLabel.getStyleClass().setAll("item-date-label");

            // Добавляем компоненты на контейнер
            this.container.getChildren().addAll(topLabel, icon, bottomLabel);
        }

        private void initializeEvents() {
            // При изменении даты обновляем расположение надписи
            dateAbove.addListener((obs, oldValue, newValue) -> updateDateLocation(newValue));

            // Fires when the parent row binds orderProperty, since the binding replaces the
            // initial null with a computed position.
            order.addListener((obs, oldValue, newValue) -> updateLines(newValue));

            value.addListener((obs, oldValue, newValue) -> updateValue(newValue));

            // Only the circle reacts to clicks, not the labels or the lines.
            this.circle.setOnMouseClicked(mouseEvent -> {
                showInfo(mouseEvent);
            });
        }

        private void showInfo(MouseEvent event) {
            // Secondary and other mouse buttons are ignored.
            if (event.getButton() == MouseButton.PRIMARY) {
                if (infoPanel == null) {
                    this.infoPanel = new PlanningBoardItemInformation(getParentBoard(), value.getValue());
                }

                // The assumed panel size is used only for placement: it decides which side of the
                // marker the panel opens on.
                double fixedWidth = 400;
                double fixedHeight = 210;

                // Screen coordinates of the whole marker, taken from its local bounds, so the
                // panel is placed relative to the marker rather than the mouse point.
                Bounds bounds = this.localToScreen(this.getBoundsInLocal());

                Rectangle2D screenBounds = Screen.getPrimary().getVisualBounds();

                // Opens 30 px right of the marker's centre when a 400 px panel still fits,
                // otherwise 440 px to its left. Example: on a 1920 px wide screen with the centre
                // at 1600, 1600 + 30 + 400 = 2030 does not fit, so x becomes 1600 - 440 = 1160.
                double offsetX = bounds.getCenterX() + 30 + fixedWidth < screenBounds.getWidth() ? 30 : -(40 +
                    fixedWidth);
                // Vertically, it opens 31 px below the marker's top when 210 px more still fits,
                // otherwise 149 px above it: with the top at 900 on a 1040 px high screen, 900 +
                // 241 = 1141 does not fit, so y is 751.
                double offsetY = bounds.getMinY() + 31 + fixedHeight < screenBounds.getHeight() ? 31 : -(fixedHeight -
                    61);

                // The scene's window is the owner, and the coordinates are screen positions: the
                // marker's centre and top shifted by the offsets above.
                this.infoPanel.show(this.getScene().getWindow(), bounds.getCenterX() + offsetX,
                    bounds.getMinY() + offsetY);
            }
        }

        private void updateDateLocation(boolean value) {
            // Exactly one of the two labels is visible, and since both show the same date text,
            // this moves the date between above and below the circle.
            this.topLabel.setVisible(value);
            this.bottomLabel.setVisible(!value);
        }

        /**
         * Обновить сторону маркера в зависимости от позиции
         *
         * @param value Значение
         */
        private void updateLines(ObjectiveItemOrder value) {
            // Each case shows the line towards a neighbour and hides the one facing an outer end:
            // FIRST hides the left line, LAST the right one, and ONLY both. Hidden lines still
            // take up their layout space, so the circle sits at the same horizontal offset within
            // its marker in every position.
            switch (value) {
                case FIRST -> {
                    this.leftLine.setVisible(false);
                    this.rightLine.setVisible(true);
                    this.leftLine.setEndX(30);
                    this.rightLine.setEndX(30);
                }

                case MIDDLE -> {
                    this.leftLine.setVisible(true);
                    this.rightLine.setVisible(true);
                    this.leftLine.setEndX(30);
                    this.rightLine.setEndX(30);
                }

                case LAST -> {
                    this.leftLine.setVisible(true);
                    this.rightLine.setVisible(false);
                    this.leftLine.setEndX(30);
                    this.rightLine.setEndX(30);
                }

                case ONLY -> {
                    this.leftLine.setVisible(false);
                    this.rightLine.setVisible(false);
                    this.leftLine.setEndX(30);
                    this.rightLine.setEndX(30);
                }
            }
        }

        /**
         * Обновить значение
         *
         * @param value Значение
         */
        private void updateValue(ObjectiveViewModel value) {
            // A null value leaves the labels and the circle as they are.
            if (value == null) return;

            // Обновляем значение даты
            topLabel.textProperty()
                .bind(Bindings.createStringBinding(() -> {
                    // The binding lists no dependencies, so the deadline is formatted when bound,
                    // and a missing deadline gives an empty label. Both labels get the same text
                    // so that either one can be shown.
                    if (value.getDeadline() != null) {
                        // Formatted as two-digit day, month and year separated by dots.
                        return DateTimeConverter.toString(value.getDeadline(), "dd.MM.yy");
                    } else {
                        return "";
                    }
                }));

            bottomLabel.textProperty()
                .bind(Bindings.createStringBinding(() -> {
                    if (value.getDeadline() != null) {
                        return DateTimeConverter.toString(value.getDeadline(), "dd.MM.yy");
                    } else {
                        return "";
                    }
                }));

            // Обновляем состояние в соответствии со значением
            updateStatus(value.getStatus(), value.getDeadline());
        }

        /**
         * Обновить состояние маркера время-шкалы в соответствии со значением состояния
         *
         * @param status   Значение
         * @param deadline Значение
         */
        private void updateStatus(TaskStatus status, LocalDate deadline) {
            // With no status, the circle keeps its current fill, which is the Theme colour from
            // createControls if no status colour was applied before.
            if (status == null) return;

            // Если дата окончания не указана, то устанавливаем текущую
            deadline = deadline == null ? LocalDate.now() : deadline;

            // Follows the same branches as the outer badge but colours the circle instead; only
            // the listed statuses change it.
            switch (status) {
                case NeedsWork -> {
                    // Если на доработке, то обновляем маркер
                    circle.setFill(Color.web("#9f0000"));
                }

                case AwaitingConfirmation -> {
                    // Если ожидает подтверждения, то обновляем маркер
                    circle.setFill(Color.web("#d2d400"));
                }

                // Overdue only when the deadline is strictly before today; a missing deadline
                // counts as today and so gets the in-work colour.
                case Published -> {
                    // Если программа просрочена и не завершена, обновляем маркер
                    if (deadline.isBefore(LocalDate.now())) {
                        circle.setFill(Color.web("#FF0000"));
                    } // Иначе показываем, что она в работе
                    else {
                        circle.setFill(Color.web("#0095fe"));
                    }
                }

                case Done -> circle.setFill(Color.web("#00ff00"));

                case Cancelled -> circle.setFill(Color.web("#5a5a5a"));
            }
        }
    }

    /**
     * Позиции маркера
     */
    private enum ObjectiveItemOrder {
        /**
         * То есть это первый в списке
         */
        FIRST,

        /**
         * То есть это не первый и не последний в списке
         */
        MIDDLE,

        /**
         * То есть это последний в списке
         */
        LAST,

        /**
         * То есть это единственный в списке
         */
        ONLY,
    }
}
