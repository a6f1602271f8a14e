/*
 * Shows a summary grid of statistics: a fixed-width name table on the left and a 52-column table
 * of weekly values on the right, placed side by side with overlay scroll bars on top. Both tables
 * get the same sorted list of active statistics, so their rows line up. Each week column's header
 * holds a week-end date, and its cell value factory parses that header back to a date to find the
 * matching weekly entry. Changes to the statistics, span and weekends properties are routed
 * through weak listeners to refresh rows, column visibility and column dates.
 */
package com.selnenia.goodmanagement.controls.statistics;

import com.selnenia.goodmanagement.api.enums.StatisticStatus;
import com.selnenia.goodmanagement.classes.enums.StatisticSpan;
import com.selnenia.goodmanagement.classes.helpers.DateHelper;
import com.selnenia.goodmanagement.classes.helpers.DateTimeConverter;
import com.selnenia.goodmanagement.classes.models.WeekendChange;
import com.selnenia.goodmanagement.classes.models.statistics.StatisticViewModel;
import com.selnenia.goodmanagement.classes.models.statistics.WeeklyStatisticsViewModel;
import com.selnenia.goodmanagement.classes.tools.StatisticsWeekHelper;
import com.selnenia.goodmanagement.classes.tools.WeakListenerManager;
import com.selnenia.goodmanagement.controls.cells.StatisticsSummaryTableCell;
import com.selnenia.goodmanagement.controls.events.StatisticSummaryWeekEditedEvent;
import com.selnenia.goodmanagement.controls.tooltips.LabelTooltip;
import com.selnenia.goodmanagement.controls.utils.Theme;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.scene.AccessibleAttribute;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollBar;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

public class StatisticsSummary extends StackPane {

    //#region Properties

    private final BooleanProperty editable = new SimpleBooleanProperty(true);

    /**
     * Each week column's editable property is bound to this one, so toggling it switches editing
     * on or off for all 52 columns at once.
     */
    public BooleanProperty editableProperty() {
        return editable;
    }

    public boolean isEditable() {
        return editable.get();
    }

    public void setEditable(boolean v) {
        editableProperty().set(v);
    }

    /**
     * Holds the full list of statistics; when it changes, only the active ones are copied into the
     * tables, so the tables never show this list directly.
     */
    private final Property<ObservableList<StatisticViewModel>> statistics = new SimpleObjectProperty<>();

    public Property<ObservableList<StatisticViewModel>> statisticsProperty() {
        return statistics;
    }

    public ObservableList<StatisticViewModel> getStatistics() {
        return statistics.getValue();
    }

    public void setStatistics(ObservableList<StatisticViewModel> v) {
        statisticsProperty().setValue(v);
    }

    /**
     * Read only while the week columns are first built in createColumns; after that the column
     * dates follow the weekends list.
     */
    private final Property<DayOfWeek> weekend = new SimpleObjectProperty<>(DayOfWeek.THURSDAY);

    public Property<DayOfWeek> weekendProperty() {
        return weekend;
    }

    public DayOfWeek getWeekend() {
        return weekend.getValue();
    }

    public void setWeekend(DayOfWeek v) {
        weekendProperty().setValue(v);
    }

    /**
     * Starts as an empty observable list, so it is non-null during construction and createColumns
     * fills in the initial header dates.
     */
    private final Property<List<WeekendChange>> weekends = new SimpleObjectProperty<>(FXCollections.observableArrayList());

    public Property<List<WeekendChange>> weekendsProperty() {
        return weekends;
    }

    public List<WeekendChange> getWeekends() {
        return weekends.getValue();
    }

    public void setWeekends(List<WeekendChange> weekends) {
        weekendsProperty().setValue(weekends);
    }

    /**
     * Starts at QUARTER, and its week count decides how many of the 52 week columns are visible.
     */
    private final Property<StatisticSpan> span = new SimpleObjectProperty<>(StatisticSpan.QUARTER);

    public Property<StatisticSpan> spanProperty() {
        return span;
    }

    public StatisticSpan getSpan() {
        return span.getValue();
    }

    public void setSpan(StatisticSpan v) {
        spanProperty().setValue(v);
    }

    //#endregion

    //#region Controls

    private StackPane stcContent;

    private HBox hbxTables;

    private TableView<StatisticViewModel> tblStatistics;

    private TableView<StatisticViewModel> tblData;

    private ScrollBar scrHorizontal;

    private ScrollBar scrVertical;

    //#endregion

    //#region Managers

    private final WeakListenerManager listenerManager = new WeakListenerManager();

    //#endregion

    //#region Constructor

    public StatisticsSummary() {
        // The order matters: the stylesheet is added first, then the controls are built using the
        // initial property values, and the listeners are attached last, so setting the initial
        // values does not fire them.
        initialize();
        createControls();
        initializeEventsListeners();
    }

    private void initialize() {
        // requireNonNull makes construction fail at once with a NullPointerException if the
        // stylesheet resource cannot be found.
        getStylesheets().add(Objects.requireNonNull(getClass().
                getResource("StatisticsSummary.css")).toExternalForm());
        getStyleClass().add("content-pane");
    }

    private void createControls() {
        tblStatistics = createStatisticsTable();
        tblData = createDataTable();

        scrHorizontal = createHorizontalScrollBar();
        scrVertical = createVerticalScrollBar();

        // The two tables sit next to each other; the overlay scroll bars stacked on top of them in
        // stcContent drive the scrolling.
        hbxTables = new HBox(tblStatistics, tblData);

        stcContent = new StackPane(hbxTables, scrHorizontal, scrVertical);

        initializeTableViewBinding();

        getChildren().add(stcContent);
    }

    private TableView<StatisticViewModel> createStatisticsTable() {
        TableView<StatisticViewModel> result = new TableView<>();
        result.getStyleClass().add("statistics-table-view");

        TableColumn<StatisticViewModel, String> colName = new TableColumn<>();
        // Min and max are both 350, which fixes the width; the horizontal scroll bar's 350 px left
        // margin matches it, so that bar starts where the week columns begin.
        colName.setMinWidth(350);
        colName.setMaxWidth(350);
        colName.setText("Статистики");
        colName.getStyleClass().add("name-column");
        colName.setCellValueFactory(p -> p.getValue() != null ?
                new SimpleStringProperty(p.getValue().getName()) :
                new SimpleStringProperty("Название отсутствует"));
        // Each cell has its own tooltip and label, so long names that do not fit the column can
        // still be read in full in the tooltip.
        colName.setCellFactory(tc -> new TableCell<>() {
            final LabelTooltip tooltip = new LabelTooltip(this);
            final Label label = new Label();
            @Override
            protected void updateItem(String item, boolean empty) {
                super.updateItem(item, empty);
                // The tooltip is set up and attached lazily, the first time the cell is updated,
                // and then kept for the life of the cell.
                if (getTooltip() == null) {
                    fillTooltip(tooltip, label);
                    setTooltip(tooltip);
                }
                // Empty or recycled cells clear both the cell text and the tooltip label, so a
                // reused cell never shows the name of a row it used to hold.
                if (item != null && !empty) {
                    setText(item);
                    label.setText(item);
                }
                else {
                    setText(null);
                    label.setText(null);
                }
            }
        });

        result.getColumns().add(colName);

        return result;
    }

    private void fillTooltip(LabelTooltip tooltip, Label label) {
        VBox content = new VBox();
        content.setPadding(new Insets(11, 10, 11, 10));
        content.getChildren().add(label);
        // Binding the label's font to the tooltip's font makes the tooltip text follow the
        // tooltip's styled font instead of the label's default.
        label.fontProperty().bind(tooltip.fontProperty());
        label.setTextFill(Theme.TEXT_HIGH());
        tooltip.setGraphic(content);
        tooltip.setOffsetX(6);
        tooltip.setOffsetY(2);
    }

    private TableView<StatisticViewModel> createDataTable() {
        TableView<StatisticViewModel> result = new TableView<>();
        createColumns(result);
        return result;
    }

    private void createColumns(TableView<StatisticViewModel> result) {
        // All 52 columns are always created; span changes only switch their visibility and never
        // add or remove columns.
        for (int i = 0; i < 52; i++) {
            TableColumn<StatisticViewModel, Double> colWeek = new TableColumn<>();
            colWeek.editableProperty().bind(editable);
            colWeek.setMinWidth(125);
            colWeek.setMaxWidth(125);
            colWeek.getStyleClass().add("value-column");
            // Column i is visible only when i is below the span's week count; for example, a count
            // of 13 leaves columns 0 to 12 visible.
            colWeek.setVisible(i < span.getValue().getWeekCount());
            colWeek.setCellFactory(column -> new StatisticsSummaryTableCell());
            result.getColumns().add(colWeek);
        }

        if (getWeekends() != null) {
            // Column 0 gets the week end of the current week, and every next column goes back
            // seven days, so column 51 is 357 days earlier.
            LocalDate weekend = DateHelper.getCurrentWeekEnd(LocalDate.now(), weekendProperty().getValue());

            for (int i = 0; i < 52; i++) {
                // The columns were just added as Double-valued columns, so this unchecked cast
                // matches how they were built.
                TableColumn<StatisticViewModel, Double> colWeek = (TableColumn<StatisticViewModel, Double>) result.getColumns().get(i);
                colWeek.setText(DateTimeConverter.toString(weekend, "dd.MM.yy"));
                colWeek.setCellValueFactory(p -> {
                    // The week is read back from the header text, so the "dd.MM.yy" format used
                    // here must match the format used to write the header.
                    LocalDate week = DateTimeConverter.toLocalDate(p.getTableColumn().getText(), "dd.MM.yy");

                    // A row with no weekly entry for that date gets an empty property, so the cell
                    // shows no value.
                    if (p.getValue() != null && getWeek(p.getValue(), week) != null)
                        return new SimpleObjectProperty<>(getWeek(p.getValue(), week).getActual());
                    else
                        return new SimpleObjectProperty<>();
                });

                weekend = weekend.minusDays(7);
            }
        }
    }

    /**
     * Rebuilds the header dates from the weekends list; it runs whenever that list property is
     * replaced.
     */
    private void updateColumns() {
        if (getWeekends() == null)
            return;

        LocalDate currentDate = LocalDate.now();

        List<LocalDate> weeks = new ArrayList<>();

        // Each step moves seven days back from today and asks the helper for the week end that
        // applies to that day, so the dates follow the recorded weekend changes.
        for (int i = 0; i < 52; i++) {
            weeks.add(StatisticsWeekHelper.getWeekendForDay(currentDate, getWeekends()));
            currentDate = currentDate.minusDays(7);
        }

        for (int i = 0; i < 52; i++) {
            TableColumn<StatisticViewModel, Double> colWeek = (TableColumn<StatisticViewModel, Double>) tblData.getColumns().get(i);
            colWeek.setText(DateTimeConverter.toString(weeks.get(i), "dd.MM.yy"));

            // The factory is set again here with the same header lookup, so the existing cells
            // resolve their values against the new header dates.
            colWeek.setCellValueFactory(p -> {
                LocalDate week = DateTimeConverter.toLocalDate(p.getTableColumn().getText(), "dd.MM.yy");

                if (p.getValue() != null && getWeek(p.getValue(), week) != null)
                    return new SimpleObjectProperty<>(getWeek(p.getValue(), week).getActual());
                else
                    return new SimpleObjectProperty<>();
            });
        }
    }

    private ScrollBar createHorizontalScrollBar() {
        ScrollBar result = new ScrollBar();
        result.setOrientation(Orientation.HORIZONTAL);
        StackPane.setAlignment(result, Pos.BOTTOM_CENTER);
        StackPane.setMargin(result, new Insets(0, 10, 0, 350));
        return result;
    }

    private ScrollBar createVerticalScrollBar() {
        ScrollBar result = new ScrollBar();
        result.setOrientation(Orientation.VERTICAL);
        StackPane.setAlignment(result, Pos.CENTER_RIGHT);
        // The 45 px top margin keeps the vertical bar below the top of the tables, and the 10 px
        // bottom margin keeps it off the bottom edge.
        StackPane.setMargin(result, new Insets(45, 0, 10, 0));
        return result;
    }

    /**
     * Returns the first weekly entry whose week end equals the given date, or null if there is
     * none; the matching uses isEqual on dates.
     */
    private WeeklyStatisticsViewModel getWeek(StatisticViewModel model, LocalDate weekend) {
        return model.getWeekly().stream()
                .filter(x -> x.getWeekEnd().isEqual(weekend))
                .findFirst().orElse(null);
    }

    // Mirrors the tables' internal scroll bars onto the overlay scroll bars
    private void initializeTableViewBinding() {
        // The table's internal scroll bars exist only once its skin has been created, so the
        // lookup runs when the skin changes, and the null checks cover the case where a bar is not
        // there yet.
        listenerManager.addInvalidationListener(tblData.skinProperty(), c -> {
            ScrollBar hiddenVerticalScrollBar = (ScrollBar) tblData.queryAccessibleAttribute(AccessibleAttribute.VERTICAL_SCROLLBAR);
            if (hiddenVerticalScrollBar != null) {
                // Range and step values follow the data table one way, while the value is bound
                // both ways, so dragging the overlay bar scrolls the table and scrolling the table
                // moves the bar.
                scrVertical.minProperty().bind(hiddenVerticalScrollBar.minProperty());
                scrVertical.maxProperty().bind(hiddenVerticalScrollBar.maxProperty());
                scrVertical.visibleAmountProperty().bind(hiddenVerticalScrollBar.visibleAmountProperty());
                scrVertical.blockIncrementProperty().bind(hiddenVerticalScrollBar.blockIncrementProperty());
                scrVertical.unitIncrementProperty().bind(hiddenVerticalScrollBar.unitIncrementProperty());
                scrVertical.valueProperty().bindBidirectional(hiddenVerticalScrollBar.valueProperty());
            }

            ScrollBar hiddenHorizontalScrollBar = (ScrollBar) tblData.queryAccessibleAttribute(AccessibleAttribute.HORIZONTAL_SCROLLBAR);
            if (hiddenHorizontalScrollBar != null) {
                scrHorizontal.minProperty().bind(hiddenHorizontalScrollBar.minProperty());
                scrHorizontal.maxProperty().bind(hiddenHorizontalScrollBar.maxProperty());
                scrHorizontal.visibleAmountProperty().bind(hiddenHorizontalScrollBar.visibleAmountProperty());
                scrHorizontal.blockIncrementProperty().bind(hiddenHorizontalScrollBar.blockIncrementProperty());
                scrHorizontal.unitIncrementProperty().bind(hiddenHorizontalScrollBar.unitIncrementProperty());
                scrHorizontal.valueProperty().bindBidirectional(hiddenHorizontalScrollBar.valueProperty());
            }
        });
        // Binding the name table's internal vertical value to the overlay bar makes both tables
        // scroll vertically together; the name table needs no horizontal link because its single
        // column has a fixed width.
        listenerManager.addInvalidationListener(tblStatistics.skinProperty(), c -> {
            ScrollBar hiddenVerticalScrollBar = (ScrollBar) tblStatistics.queryAccessibleAttribute(AccessibleAttribute.VERTICAL_SCROLLBAR);
            if (hiddenVerticalScrollBar != null)
                hiddenVerticalScrollBar.valueProperty().bindBidirectional(scrVertical.valueProperty());
        });
    }

    private void initializeEventsListeners() {
        // The span listener receives only the new value, and the weekends listener ignores its
        // values and rebuilds all headers.
        listenerManager.addChangeListener(statistics, (obs, ov, nv) -> updateStatistics(ov, nv));
        listenerManager.addChangeListener(span, (obs, ov, nv) -> updateSpan(nv));
        listenerManager.addChangeListener(weekends, (obs, ov, nv) -> updateColumns());
    }

    private void updateStatistics(ObservableList<StatisticViewModel> ov, ObservableList<StatisticViewModel> nv) {
        // Keeps only statistics with Active status and sorts them by name, with unnamed ones last,
        // so row order is stable between refreshes.
        List<StatisticViewModel> items = nv.stream()
                .filter(x -> x.getStatus() == StatisticStatus.Active)
                .sorted(Comparator.comparing(StatisticViewModel::getName, Comparator.nullsLast(Comparator.naturalOrder())))
                .collect(Collectors.toList());
        // Each table gets its own list with the same items in the same order, so row i in the name
        // table and row i in the data table are the same statistic.
        tblStatistics.setItems(FXCollections.observableArrayList(items));
        tblData.setItems(FXCollections.observableArrayList(items));
    }

    private void updateSpan(StatisticSpan value) {
        // Same rule as at creation: a column is shown only while its index is below the new span's
        // week count.
        for (int i = 0; i < 52; i++)
            tblData.getColumns().get(i).setVisible(i < value.getWeekCount());
    }

    //#endregion

    //#region Events

    public final void setOnWeekEdit(EventHandler<? super StatisticSummaryWeekEditedEvent> value) {
        // addEventHandler adds a handler and does not replace one, so each call registers one more
        // handler for week-edited events.
        addEventHandler(StatisticSummaryWeekEditedEvent.STATISTIC_SUMMARY_WEEK_EDITED_EVENT_TYPE, value);
    }

    //#endregion

}
