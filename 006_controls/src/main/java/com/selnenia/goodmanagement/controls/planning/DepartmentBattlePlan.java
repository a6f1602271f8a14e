/*
 * Displays a week plan as a scrollable panel. The panel has a header with the plan's date range
 * and a per-statistic summary, followed by one DepartmentBattlePlanItem per child terminal. The
 * constructor builds the node tree once and keeps references to the date label and the two
 * containers. After that, every change of the value property runs loadValue, which clears those
 * containers and refills them from the new plan. A change of the date property does not affect
 * rendering; it is re-fired as a DepartmentBattlePlanDateChangedEvent that callers receive through
 * setOnDateChanged.
 */
package com.selnenia.goodmanagement.controls.planning;

import com.selnenia.goodmanagement.classes.helpers.DateTimeConverter;
import com.selnenia.goodmanagement.classes.models.TerminalViewModel;
import com.selnenia.goodmanagement.classes.models.planning.WeekPlanViewModel;
import com.selnenia.goodmanagement.classes.models.statistics.StatisticViewModel;
import com.selnenia.goodmanagement.classes.models.statistics.WeeklyStatisticsViewModel;
import com.selnenia.goodmanagement.classes.tools.WeakListenerManager;
import com.selnenia.goodmanagement.controls.NumericDisplayField;
import com.selnenia.goodmanagement.controls.events.DepartmentBattlePlanDateChangedEvent;
import com.selnenia.goodmanagement.controls.utils.Theme;

import io.github.palexdev.materialfx.controls.MFXScrollPane;

import java.time.LocalDate;
import java.util.Objects;

import javafx.beans.binding.Bindings;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleObjectProperty;
import javafx.event.EventHandler;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Border;
import javafx.scene.layout.BorderStroke;
import javafx.scene.layout.BorderStrokeStyle;
import javafx.scene.layout.BorderWidths;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.RowConstraints;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;

import jiconfont.icons.google_material_design_icons.GoogleMaterialDesignIcons;
import jiconfont.javafx.IconNode;

/**
 * A StackPane whose single child is the content VBox; all displayed data arrives through the value
 * property rather than through constructor arguments.
 */
public class DepartmentBattlePlan extends StackPane {

    // -------------------------------------------------------------------------
    // Свойство "Терминал"
    // -------------------------------------------------------------------------
    private final Property<TerminalViewModel> terminal = new SimpleObjectProperty<>(null);

    public Property<TerminalViewModel> terminalProperty() {
        return terminal;
    }

    public TerminalViewModel getTerminal() {
        return terminal.getValue();
    }

    public void setTerminal(TerminalViewModel value) {
        terminalProperty().setValue(value);
    }

    // -------------------------------------------------------------------------
    // Свойство "Дата"
    // -------------------------------------------------------------------------
    private final Property<LocalDate> date = new SimpleObjectProperty<>(LocalDate.now());

    public Property<LocalDate> dateProperty() {
        return date;
    }

    public LocalDate getDate() {
        return date.getValue();
    }

    /**
     * A different date fires DepartmentBattlePlanDateChangedEvent through the listener from
     * initializeEvents; the initial value taken from LocalDate.now() at construction never fires
     * it.
     */
    public void setDate(LocalDate value) {
        dateProperty().setValue(value);
    }

    // -------------------------------------------------------------------------
    // Свойство "Значение"
    // -------------------------------------------------------------------------
    private final Property<WeekPlanViewModel> value = new SimpleObjectProperty<>(null);

    public Property<WeekPlanViewModel> valueProperty() {
        return value;
    }

    public WeekPlanViewModel getValue() {
        return value.getValue();
    }

    /**
     * A different plan triggers loadValue and a full rebuild; setting an equal plan notifies no
     * change listener, so nothing is redrawn.
     */
    public void setValue(WeekPlanViewModel value) {
        valueProperty().setValue(value);
    }

    //region Поля

    private VBox itemsContainer;
    /**
     * Created once in buildMainInfo and reused across loads; loadValue only replaces its children,
     * as it does for itemsContainer and the dateLabel text.
     */
    private VBox statisticsContainer;
    private Label dateLabel;
    /**
     * Holds the two change listeners registered in initializeEvents.
     */
    private final WeakListenerManager listenerManager = new WeakListenerManager();

    //endregion

    //region Инициализация объекта

    /**
     * Инициализация экземпляра класса
     */
    public DepartmentBattlePlan() {
        // Listeners are attached last because loadValue dereferences itemsContainer,
        // statisticsContainer and dateLabel, which only exist after buildUserInterface has run.
        initialize();
        buildUserInterface();
        initializeEvents();
    }

    /**
     * Выполняет инициализацию элемента управления
     */
    private void initialize() {
        // Loads DepartmentBattlePlan.css from this class's package; requireNonNull turns a missing
        // resource into a NullPointerException at construction instead of an unstyled control.
        getStylesheets().add(Objects.requireNonNull(getClass().getResource("DepartmentBattlePlan.css")).toExternalForm());
    }

    /**
     * Строит интерфейс пользователя элемента управления
     */
    private void buildUserInterface() {
        var content = buildContent();
        getChildren().add(content);
    }

    /**
     * Выполняет построение основного контента элемента управления
     *
     * @return Панель контента
     */
    private VBox buildContent() {
        var result = new VBox();
        result.setFillWidth(true);
        result.getStyleClass().setAll("content-pane");

        var spBattlePlan = buildBattlePlan();

        result.getChildren().addAll(spBattlePlan);

        return result;
    }

    /**
     * Выполняет построение боевого плана
     *
     * @return Боевой план
     */
    private MFXScrollPane buildBattlePlan() {
        var result = new MFXScrollPane();
        result.getStyleClass().setAll("content-pane");
        // The inner VBox is sized to the viewport width, so long content scrolls vertically
        // instead of widening.
        result.setFitToWidth(true);

        // Lets the scroll pane take all remaining height of the outer content VBox.
        VBox.setVgrow(result, Priority.ALWAYS);

        var content = new VBox();
        content.setAlignment(Pos.TOP_CENTER);

        var mainInfo = buildMainInfo();
        // The header is hidden while no plan is loaded; because the binding depends on value, it
        // re-evaluates on every change of the plan.
        mainInfo.visibleProperty().bind(Bindings.createBooleanBinding(() -> {
            return value.getValue() != null;
        }, value));

        // Filled by loadValue with one item per child terminal, placed below the header.
        itemsContainer = new VBox();

        content.getChildren().addAll(mainInfo, itemsContainer);

        result.setContent(content);

        return result;
    }

    /**
     * Выполняет построение панели с общей информацией по терминалу
     *
     * @return Панель с общей информацией
     */
    private VBox buildMainInfo() {
        var result = new VBox();
        result.setPadding(new Insets(5, 5, 10, 5));
        result.getStyleClass().setAll("item-pane");
        result.setFillWidth(true);
        result.setAlignment(Pos.TOP_CENTER);

        // Its text is set only in loadValue, so it stays empty until a plan is loaded.
        dateLabel = new Label();
        dateLabel.setAlignment(Pos.CENTER_LEFT);
        dateLabel.getStyleClass().setAll("main-title-label");

        var date = new HBox(dateLabel);
        date.setAlignment(Pos.CENTER_LEFT);

        statisticsContainer = new VBox();

        result.getChildren().addAll(date, statisticsContainer);

        return result;
    }

    /**
     * Инициализация событий
     */
    private void initializeEvents() {
        // Only the new plan is passed on, because loadValue rebuilds everything from scratch and
        // needs nothing from the old one.
        listenerManager.addChangeListener(value, (obs, ov, nv) -> loadValue(nv));
        // The event is dispatched from this node carrying the new date, so handlers added through
        // setOnDateChanged receive it.
        listenerManager.addChangeListener(date, (obs, ov, nv) ->
                fireEvent(new DepartmentBattlePlanDateChangedEvent(nv)));
    }

    /**
     * Выполняет загрузку данных по боевому плану
     *
     * @param newValue Недельный план
     */
    private void loadValue(WeekPlanViewModel newValue) {
        // Clearing first keeps repeated loads from stacking old rows, and leaves an empty control
        // when newValue is null.
        itemsContainer.getChildren().clear();
        statisticsContainer.getChildren().clear();
        dateLabel.setText("");

        if (newValue == null) {
            return;
        }

        // A missing bound becomes an empty string, so a plan with only a start date shows the
        // start followed by " - " and nothing after the dash.
        String from = newValue.getFrom() != null ? DateTimeConverter.toString(newValue.getFrom(), "dd.MM.yyyy") : "";
        String to = newValue.getTo() != null ? DateTimeConverter.toString(newValue.getTo(), "dd.MM.yyyy") : "";

        String date = String.format("%s - %s", from, to);
        dateLabel.setText(date);

        // Each child terminal of the plan's terminal becomes one item row, in list order.
        for (TerminalViewModel terminal : newValue.getTerminal().getChildren()) {
            var item = new DepartmentBattlePlanItem(terminal);
            itemsContainer.getChildren().add(item);
        }

        // Each statistic of the plan's terminal produces one statisticBox row in
        // statisticsContainer, in list order.
        for (StatisticViewModel statistic : newValue.getTerminal().getStatistics()) {
            // Only the first weekly entry is shown. An empty weekly list yields null, which
            // selects the missing-data label below and omits the quota/actual grid.
            WeeklyStatisticsViewModel week = statistic.getWeekly().stream().findFirst().orElse(null);

            var statisticBox = new HBox();
            statisticBox.setSpacing(10);
            statisticBox.setPadding(new Insets(10, 0, 0, 0));

            var descriptionBox = new VBox();
            descriptionBox.setSpacing(3);

            var statisticName = new Label(statistic.getName());
            statisticName.setPadding(new Insets(2, 0, 0, 0));
            statisticName.setWrapText(true);
            statisticName.getStyleClass().setAll("header-name-label");
            descriptionBox.getChildren().add(statisticName);

            if (newValue.getTerminal().getStatistics().indexOf(statistic) == 0) {
                var main = new Label("(главная статистика)");
                main.getStyleClass().setAll("main-statistic-label");
            }

            if (week != null) {
                var statusIcon = new IconNode(GoogleMaterialDesignIcons.BRIGHTNESS_1);
                statusIcon.setIconSize(14);
                var statisticStatus = new Label();
                statisticStatus.getStyleClass().setAll("description-label");
                statisticStatus.setGraphic(statusIcon);

                // Each of the five states sets one icon colour and one caption on the status
                // label.
                switch (week.getState()) {
                    case Plenty -> {
                        statusIcon.setFill(Color.web("#00d2ff"));
                        statisticStatus.setText("ИЗОБИЛИЕ");
                    }
                    case Norm -> {
                        statusIcon.setFill(Color.web("#30bb00"));
                        statisticStatus.setText("НОРМА");
                    }
                    case Emergency -> {
                        statusIcon.setFill(Color.web("#ff8300"));
                        statisticStatus.setText("ЧРЕЗВЫЧАЙНОЕ ПОЛОЖЕНИЕ");
                    }
                    case Danger -> {
                        statusIcon.setFill(Color.web("#e10000"));
                        statisticStatus.setText("ОПАСНОСТЬ");
                    }
                    case NonExistence -> {
                        statusIcon.setFill(Color.web("#700000"));
                        statisticStatus.setText("НЕСУЩЕСТВОВАНИЕ");
                    }
                }

                descriptionBox.getChildren().add(statisticStatus);
            } else {
                // Shown instead of the status label when the statistic has no weekly entry.
                var dataMissing = new Label("Отсутствуют данные за неделю");
                dataMissing.setWrapText(true);
                dataMissing.getStyleClass().setAll("description-label");
                descriptionBox.getChildren().add(dataMissing);
            }

            // The growing empty pane absorbs spare width, pushing the grid to the right edge while
            // the description stays on the left.
            Pane freePane = new Pane();
            HBox.setHgrow(freePane, Priority.ALWAYS);
            statisticBox.getChildren().addAll(descriptionBox, freePane);

            if (week != null) {
                // Builds a 2x2 table. Column 0 holds the НОРМА and ФАКТ headers and column 1 the
                // matching read-only values; row 0 is quota and row 1 is actual.
                var statisticGrid = new GridPane();

                statisticGrid.getRowConstraints().add(new RowConstraints());
                statisticGrid.getRowConstraints().add(new RowConstraints());
                statisticGrid.getColumnConstraints().add(new ColumnConstraints());
                statisticGrid.getColumnConstraints().add(new ColumnConstraints());

                // Both columns get a minimum width of 83, fill their cell and centre their
                // content, so headers and values line up.
                statisticGrid.getColumnConstraints().get(0).setFillWidth(true);
                statisticGrid.getColumnConstraints().get(0).setMinWidth(83);
                statisticGrid.getColumnConstraints().get(0).setHalignment(HPos.CENTER);

                statisticGrid.getColumnConstraints().get(1).setFillWidth(true);
                statisticGrid.getColumnConstraints().get(1).setMinWidth(83);
                statisticGrid.getColumnConstraints().get(1).setHalignment(HPos.CENTER);

                var quotaHeader = new Label("НОРМА");
                quotaHeader.setAlignment(Pos.CENTER);
                quotaHeader.getStyleClass().setAll("table-label");
                var quotaPane = wrapInAnchorPane(quotaHeader);
                // BorderWidths are top, right, bottom, left. Only this top-left cell draws all
                // four sides; each other cell drops the top and/or left edge its neighbour above
                // or to the left already draws. For example, actualPane uses (0,1,1,1) and relies
                // on quotaPane's bottom line, so shared edges stay one line thick.
                quotaPane.setBorder(new Border(new BorderStroke(Theme.BORDER(), BorderStrokeStyle.SOLID, CornerRadii.EMPTY, new BorderWidths(1, 1, 1, 1))));

                var actualHeader = new Label("ФАКТ");
                actualHeader.setAlignment(Pos.CENTER);
                actualHeader.getStyleClass().setAll("table-label");
                var actualPane = wrapInAnchorPane(actualHeader);
                actualPane.setBorder(new Border(new BorderStroke(Theme.BORDER(), BorderStrokeStyle.SOLID, CornerRadii.EMPTY, new BorderWidths(0, 1, 1, 1))));

                var quotaValue = new NumericDisplayField();
                quotaValue.getStyleClass().add("input-text-field");
                quotaValue.getStyleClass().add("table-label");
                quotaValue.setValue(week.getQuota());
                // The field only displays the week's quota; the same setup is used for the actual
                // value below.
                quotaValue.setEditable(false);
                var quota = wrapInAnchorPane(quotaValue);
                quota.setBorder(new Border(new BorderStroke(Theme.BORDER(), BorderStrokeStyle.SOLID, CornerRadii.EMPTY, new BorderWidths(1, 1, 1, 0))));

                var actualValue = new NumericDisplayField();
                actualValue.setValue(week.getActual());
                actualValue.setEditable(false);
                actualValue.getStyleClass().add("input-text-field");
                actualValue.getStyleClass().add("table-label");
                var actual = wrapInAnchorPane(actualValue);
                actual.setBorder(new Border(new BorderStroke(Theme.BORDER(), BorderStrokeStyle.SOLID, CornerRadii.EMPTY, new BorderWidths(0, 1, 1, 0))));

                // Placement comes from these constraints alone, so the order in which the cells
                // are added to the grid does not change the layout.
                GridPane.setColumnIndex(quotaPane, 0);
                GridPane.setColumnIndex(actualPane, 0);
                GridPane.setColumnIndex(actual, 1);
                GridPane.setColumnIndex(quota, 1);

                GridPane.setRowIndex(quotaPane, 0);
                GridPane.setRowIndex(actualPane, 1);
                GridPane.setRowIndex(quota, 0);
                GridPane.setRowIndex(actual, 1);

                statisticGrid.getChildren().addAll(actualPane, quotaPane, quota, actual);

                statisticBox.getChildren().add(statisticGrid);
            }

            // The row is added even without weekly data; in that case it holds only the
            // description and the spacer.
            statisticsContainer.getChildren().addAll(statisticBox);
        }
    }

    /**
     * Выполняет трансформацию элемента управления в AnchorPane
     *
     * @param control Элемент управления
     * @return Элемент управления в контейнере AnchorPane
     */
    private AnchorPane wrapInAnchorPane(Node control) {
        // Anchoring all four sides at 0 stretches the child to the wrapper's full size, so a label
        // or field fills its grid cell and the wrapper's border outlines the whole cell.
        var result = new AnchorPane(control);
        AnchorPane.setTopAnchor(control, 0.0);
        AnchorPane.setLeftAnchor(control, 0.0);
        AnchorPane.setBottomAnchor(control, 0.0);
        AnchorPane.setRightAnchor(control, 0.0);
        return result;
    }

    //endregion

    //region Методы и события

    /**
     * Свойство события DateChanged
     *
     * @param value Метод-обработчик события DateChanged
     */
    public final void setOnDateChanged(EventHandler<? super DepartmentBattlePlanDateChangedEvent> value) {
        // Uses addEventHandler, so every call registers another handler and earlier ones keep
        // receiving the event; nothing in this class removes them.
        this.addEventHandler(DepartmentBattlePlanDateChangedEvent.DEPARTMENT_BATTLE_PLAN_DATE_CHANGED_EVENT_TYPE, value);
    }

    //endregion
}
