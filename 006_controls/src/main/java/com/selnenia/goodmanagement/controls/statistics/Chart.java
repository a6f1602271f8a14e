/*
 * Lays out a statistics chart as a 3×2 GridPane: a title row, a value axis beside a drawing
 * canvas, and a date axis under the canvas. The grid is kept at A4 proportions and centred inside
 * the control. The chart's public properties (value, secondary value, mode, read-only,
 * orientation, title visibility) are bound into the axes and the canvas, so these children read
 * from the chart's state. The date axis tick count and end date feed the canvas and also trigger a
 * range refresh on the value axis. The value axis min, max and tick count feed the canvas. The
 * constructor must load the stylesheet, then build the children, then wire listeners and bindings,
 * because the wiring dereferences those children.
 */
package com.selnenia.goodmanagement.controls.statistics;

import com.selnenia.goodmanagement.classes.models.WeekendChange;
import com.selnenia.goodmanagement.classes.models.statistics.StatisticViewModel;
import com.selnenia.goodmanagement.controls.enums.ChartMode;
import com.selnenia.goodmanagement.controls.events.ChartEndDateChangedEvent;

import java.time.LocalDate;
import java.util.List;
import java.util.Objects;

import javafx.beans.Observable;
import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.beans.value.WeakChangeListener;
import javafx.collections.FXCollections;
import javafx.event.EventHandler;
import javafx.geometry.HPos;
import javafx.geometry.Orientation;
import javafx.geometry.VPos;
import javafx.print.Paper;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.RowConstraints;

public class Chart extends Pane {
    /**
     * Width of grid column 0; setValueAxisVisible collapses it to 0 and restores it to this value.
     */
    private static final double VALUE_AXIS_WIDTH = 50;
    /**
     * The title row and date row both start at this minus 10 (50). When the date axis is shown
     * again, its row is restored to the full 60, not 50.
     */
    private static final double DATE_AXIS_HEIGHT = 60;
    private final BooleanProperty readOnly = new SimpleBooleanProperty(false);
    private final Property<ChartMode> mode = new SimpleObjectProperty<>(ChartMode.WEEKLY);
    private final Property<StatisticViewModel> value = new SimpleObjectProperty<>(null);
    private final Property<StatisticViewModel> secondaryValue = new SimpleObjectProperty<>(null);
    private final Property<Orientation> orientation = new SimpleObjectProperty<>(Orientation.VERTICAL);
    /**
     * Starts as an empty observable list rather than null.
     */
    private final Property<List<WeekendChange>> weekends = new SimpleObjectProperty<>(FXCollections.observableArrayList());
    private final BooleanProperty titleVisible = new SimpleBooleanProperty(true);
    /**
     * These children are created in buildUserInterface and stay null until then; the listener
     * lambdas below dereference them, so they must only fire after construction.
     */
    private GridPane content;
    private Label titleLabel;
    private ChartDateAxis dateAxis;
    private ChartValueAxis valueAxis;
    private ChartCanvas canvas;
    /**
     * Each listener is kept in a strong field and registered only through its weak wrapper. The
     * Chart itself therefore keeps it alive; dropping the strong field would let it be collected,
     * and it would silently stop firing.
     */
    private final ChangeListener<Number> widthChangeListener = buildWidthChangeListener();
    private final WeakChangeListener<Number> weakWidthChangeListener = new WeakChangeListener<>(widthChangeListener);
    private final ChangeListener<Number> heightChangeListener = buildHeightChangeListener();
    private final WeakChangeListener<Number> weakHeightChangeListener = new WeakChangeListener<>(heightChangeListener);
    private final ChangeListener<Orientation> orientationChangeListener = buildOrientationChangeListener();
    private final WeakChangeListener<Orientation> weakOrientationChangeListener = new WeakChangeListener<>(orientationChangeListener);
    private final ChangeListener<Number> tickCountChangeListener = buildTickCountChangeListener();
    private final WeakChangeListener<Number> weakTickCountChangeListener = new WeakChangeListener<>(tickCountChangeListener);
    private final ChangeListener<LocalDate> endDateChangeListener = buildEndDateChangeListener();
    private final WeakChangeListener<LocalDate> weakEndDateChangeListener = new WeakChangeListener<>(endDateChangeListener);
    private final ChangeListener<Boolean> dateAxisVisibleChangeListener = buildDateAxisVisibleChangeListener();
    private final WeakChangeListener<Boolean> weakDateAxisVisibleChangeListener = new WeakChangeListener<>(dateAxisVisibleChangeListener);
    private final ChangeListener<Boolean> valueAxisVisibleChangeListener = buildValueAxisVisibleChangeListener();
    private final WeakChangeListener<Boolean> weakValueAxisVisibleChangeListener = new WeakChangeListener<>(valueAxisVisibleChangeListener);
    private final ChangeListener<Boolean> titleLabelVisibleChangeListener = buildTitleLabelVisibleChangeListener();
    private final WeakChangeListener<Boolean> weakTitleLabelVisibleChangeListener = new WeakChangeListener<>(titleLabelVisibleChangeListener);
    // The value axis is only shown when no secondary statistic is displayed
    private final ChangeListener<StatisticViewModel> secondaryStatisticChangeListener = (obs, ov, nv) -> valueAxis.setVisible(nv == null);
    private final WeakChangeListener<StatisticViewModel> weakSecondaryStatisticChangeListener = new WeakChangeListener<>(secondaryStatisticChangeListener);

    public BooleanProperty readOnlyProperty() {
        return readOnly;
    }

    public boolean isReadOnly() {
        return readOnly.get();
    }

    public void setReadOnly(boolean value) {
        readOnlyProperty().set(value);
    }

    public Property<ChartMode> modeProperty() {
        return mode;
    }

    public ChartMode getMode() {
        return mode.getValue();
    }

    public void setMode(ChartMode value) {
        modeProperty().setValue(value);
    }

    public Property<StatisticViewModel> valueProperty() {
        return value;
    }

    public StatisticViewModel getValue() {
        return value.getValue();
    }

    public void setValue(StatisticViewModel value) {
        valueProperty().setValue(value);
    }

    public Property<StatisticViewModel> secondaryValueProperty() {
        return secondaryValue;
    }

    public StatisticViewModel getSecondaryValue() {
        return secondaryValue.getValue();
    }

    public void setSecondaryValue(StatisticViewModel value) {
        secondaryValueProperty().setValue(value);
    }

    public Property<Orientation> orientationProperty() {
        return orientation;
    }

    public Orientation getOrientation() {
        return orientation.getValue();
    }

    public void setOrientation(Orientation value) {
        orientationProperty().setValue(value);
    }

    public Property<List<WeekendChange>> weekendsProperty() {
        return weekends;
    }

    public List<WeekendChange> getWeekends() {
        return weekends.getValue();
    }

    public void setWeekends(List<WeekendChange> weekends) {
        weekendsProperty().setValue(weekends);
    }

    public boolean isTitleVisible() {
        return titleVisible.get();
    }

    public BooleanProperty titleVisibleProperty() {
        return titleVisible;
    }

    public void setTitleVisible(boolean titleVisible) {
        titleVisibleProperty().set(titleVisible);
    }

    /**
     * Order matters: initializeEvents binds to and listens on the children that buildUserInterface
     * creates.
     */
    public Chart() {
        initialize();
        buildUserInterface();

        initializeEvents();
    }

    private void initialize() {
        // requireNonNull throws NullPointerException if Chart.css is not found beside this class.
        getStylesheets().add(Objects.requireNonNull(getClass().getResource("Chart.css")).toExternalForm());
    }

    /**
     * Cells are: row 0 title spanning both columns; row 1 value axis in column 0 and canvas in
     * column 1; row 2 date axis in column 1 only. Each child gets this chart passed in.
     */
    private void buildUserInterface() {
        content = new GridPane();
        content.getStyleClass().setAll("chart-pane");

        // The order of these adds fixes the indices the visibility methods use: rows 0 title, 1
        // canvas, 2 date; columns 0 value axis, 1 canvas.
        content.getRowConstraints().add(buildTitleRow());
        content.getRowConstraints().add(buildCanvasRow());
        content.getRowConstraints().add(buildDateRow());
        content.getColumnConstraints().add(buildValueColumn());
        content.getColumnConstraints().add(buildCanvasColumn());

        titleLabel = new Label();
        titleLabel.setWrapText(true);
        titleLabel.getStyleClass().setAll("chart-title-label");
        GridPane.setHalignment(titleLabel, HPos.CENTER);
        GridPane.setValignment(titleLabel, VPos.TOP);
        GridPane.setFillWidth(titleLabel, true);
        GridPane.setRowIndex(titleLabel, 0);
        GridPane.setColumnIndex(titleLabel, 0);
        GridPane.setColumnSpan(titleLabel, 2);

        valueAxis = new ChartValueAxis(this);
        GridPane.setRowIndex(valueAxis, 1);
        GridPane.setColumnIndex(valueAxis, 0);

        dateAxis = new ChartDateAxis(this);
        GridPane.setRowIndex(dateAxis, 2);
        GridPane.setColumnIndex(dateAxis, 1);

        canvas = new ChartCanvas(this);
        GridPane.setRowIndex(canvas, 1);
        GridPane.setColumnIndex(canvas, 1);

        content.getChildren().addAll(titleLabel, valueAxis, dateAxis, canvas);

        getChildren().add(content);
    }

    /**
     * Fixed 50-pixel row that does not grow; only the canvas row and column take extra space.
     */
    private RowConstraints buildTitleRow() {
        RowConstraints result = new RowConstraints();

        result.setFillHeight(true);
        result.setVgrow(Priority.NEVER);
        result.setMaxHeight(DATE_AXIS_HEIGHT - 10);
        result.setMinHeight(DATE_AXIS_HEIGHT - 10);

        return result;
    }

    private RowConstraints buildCanvasRow() {
        RowConstraints result = new RowConstraints();

        result.setFillHeight(true);
        result.setVgrow(Priority.ALWAYS);

        return result;
    }

    private RowConstraints buildDateRow() {
        RowConstraints result = new RowConstraints();

        result.setFillHeight(true);
        result.setVgrow(Priority.NEVER);
        result.setMaxHeight(DATE_AXIS_HEIGHT - 10);
        result.setMinHeight(DATE_AXIS_HEIGHT - 10);

        return result;
    }

    private ColumnConstraints buildValueColumn() {
        ColumnConstraints result = new ColumnConstraints();

        result.setFillWidth(true);
        result.setHgrow(Priority.NEVER);
        result.setMaxWidth(VALUE_AXIS_WIDTH);
        result.setMinWidth(VALUE_AXIS_WIDTH);

        return result;
    }

    private ColumnConstraints buildCanvasColumn() {
        ColumnConstraints result = new ColumnConstraints();

        result.setFillWidth(true);
        result.setHgrow(Priority.ALWAYS);

        return result;
    }

    /**
     * Hiding also unmanages the axis so the grid ignores it, and the row shrinks to 0 so the
     * canvas takes the space.
     */
    private void setDateAxisVisible(boolean visible) {
        dateAxis.setVisible(visible);
        dateAxis.setManaged(visible);

        content.getRowConstraints().get(2).setMaxHeight(visible ? DATE_AXIS_HEIGHT : 0);
        content.getRowConstraints().get(2).setMinHeight(visible ? DATE_AXIS_HEIGHT : 0);
    }

    private void setValueAxisVisible(boolean visible) {
        valueAxis.setVisible(visible);
        valueAxis.setManaged(visible);

        content.getColumnConstraints().get(0).setMaxWidth(visible ? VALUE_AXIS_WIDTH : 0);
        content.getColumnConstraints().get(0).setMinWidth(visible ? VALUE_AXIS_WIDTH : 0);
    }

    /**
     * Only managed is changed here because visible is already bound to titleVisible; the row
     * collapses to 0 or returns to 50.
     */
    private void setTitleVisibility(boolean visible) {
        titleLabel.setManaged(visible);

        content.getRowConstraints().get(0).setMaxHeight(visible ? DATE_AXIS_HEIGHT - 10 : 0);
        content.getRowConstraints().get(0).setMinHeight(visible ? DATE_AXIS_HEIGHT - 10 : 0);
    }

    // Fits the content into the available space while keeping the A4 aspect ratio
    private void updateChartSize(double controlWidth, double controlHeight) {
        // Padding is removed first, so the fitted size applies to the area inside the padding.
        double width = controlWidth - getPadding().getLeft() - getPadding().getRight();
        double height = controlHeight - getPadding().getTop() - getPadding().getBottom();

        double widthRatio = 0;
        double heightRatio = 0;

        // In HORIZONTAL the A4 sides are swapped, giving a landscape page.
        switch (getOrientation()) {
            case VERTICAL -> {
                // Negative space after padding is clamped to 0, so the ratios are never negative.
                widthRatio = Math.max(width, 0) / Paper.A4.getWidth();
                heightRatio = Math.max(height, 0) / Paper.A4.getHeight();
            }
            case HORIZONTAL -> {
                widthRatio = Math.max(width, 0) / Paper.A4.getHeight();
                heightRatio = Math.max(height, 0) / Paper.A4.getWidth();
            }
        }

        double newWidth;
        double newHeight;

        // Whichever side has relatively more room is sized from the other, then clamped if it
        // overshoots. Example, VERTICAL with 1000×700 and no padding: widthRatio is about 1.68 and
        // heightRatio about 0.83, so the else branch runs. Width 1000 gives height about 1414,
        // which is over 700, so the result becomes about 495×700.
        if (heightRatio > widthRatio) {
            newWidth = calculateWidthBasedOnHeight(height);
            newHeight = height;

            if (newWidth > width) {
                newWidth = width;
                newHeight = calculateHeightBasedOnWidth(width);
            }
        } else {
            newWidth = width;
            newHeight = calculateHeightBasedOnWidth(width);

            if (newHeight > height) {
                newWidth = calculateWidthBasedOnHeight(height);
                newHeight = height;
            }
        }

        // Only the preferred size is set; the layout bindings in initializeEvents centre the grid.
        content.setPrefSize(newWidth, newHeight);
    }

    /**
     * The ratio is height over width of the page as oriented: about 1.414 for VERTICAL and about
     * 0.707 for HORIZONTAL.
     */
    private double calculateHeightBasedOnWidth(double width) {
        double ratio = 0;

        switch (getOrientation()) {
            case VERTICAL -> ratio = Paper.A4.getHeight() / Paper.A4.getWidth();
            case HORIZONTAL -> ratio = Paper.A4.getWidth() / Paper.A4.getHeight();
        }

        return width * ratio;
    }

    /**
     * Inverse of calculateHeightBasedOnWidth, so converting a width to a height and back returns
     * the original width.
     */
    private double calculateWidthBasedOnHeight(double height) {
        double ratio = 0;

        switch (getOrientation()) {
            case VERTICAL -> ratio = Paper.A4.getWidth() / Paper.A4.getHeight();
            case HORIZONTAL -> ratio = Paper.A4.getHeight() / Paper.A4.getWidth();
        }

        return height * ratio;
    }

    /**
     * The changed dimension comes from the event's new value; the other is read from the current
     * property.
     */
    private ChangeListener<Number> buildWidthChangeListener() {
        return (obs, ov, nv) -> updateChartSize(nv.doubleValue(), getHeight());
    }

    private ChangeListener<Number> buildHeightChangeListener() {
        return (obs, ov, nv) -> updateChartSize(getWidth(), nv.doubleValue());
    }

    /**
     * The page sides swap, so the fit is recomputed with the unchanged control size.
     */
    private ChangeListener<Orientation> buildOrientationChangeListener() {
        return (obs, ov, nv) -> updateChartSize(getWidth(), getHeight());
    }

    /**
     * A change in the date axis tick count or end date changes the visible period, so the value
     * axis range is recomputed.
     */
    private ChangeListener<Number> buildTickCountChangeListener() {
        return (obs, ov, nv) -> valueAxis.updateRange();
    }

    private ChangeListener<LocalDate> buildEndDateChangeListener() {
        return (obs, ov, nv) -> valueAxis.updateRange();
    }

    private ChangeListener<Boolean> buildDateAxisVisibleChangeListener() {
        return (obs, ov, nv) -> setDateAxisVisible(nv);
    }

    private ChangeListener<Boolean> buildValueAxisVisibleChangeListener() {
        return (obs, ov, nv) -> setValueAxisVisible(nv);
    }

    private ChangeListener<Boolean> buildTitleLabelVisibleChangeListener() {
        return (obs, ov, nv) -> setTitleVisibility(nv);
    }

    /**
     * A secondary value hides the value axis. That fires the value axis visibility listener, which
     * collapses column 0.
     */
    private void initializeEvents() {
        widthProperty().addListener(weakWidthChangeListener);
        heightProperty().addListener(weakHeightChangeListener);
        orientation.addListener(weakOrientationChangeListener);
        secondaryValue.addListener(weakSecondaryStatisticChangeListener);

        // The date axis and canvas follow the chart's value and mode through one-way bindings, so
        // they must not be set directly.
        dateAxis.statisticProperty().bind(valueProperty());
        dateAxis.tickCountProperty().addListener(weakTickCountChangeListener);
        dateAxis.endDateProperty().addListener(weakEndDateChangeListener);
        dateAxis.modeProperty().bind(mode);

        // The canvas grid-line counts, y range and end date mirror the axes, so the lines stay
        // aligned with the axis labels.
        canvas.yAxisCountProperty().bind(valueAxis.tickCountProperty());
        canvas.xAxisCountProperty().bind(dateAxis.tickCountProperty());
        canvas.maxYAxisValueProperty().bind(valueAxis.maxValueProperty());
        canvas.minYAxisValueProperty().bind(valueAxis.minValueProperty());
        canvas.endDateProperty().bind(dateAxis.endDateProperty());
        canvas.statisticProperty().bind(value);
        canvas.secondaryStatisticProperty().bind(secondaryValue);
        canvas.modeProperty().bind(mode);
        canvas.readOnlyProperty().bind(readOnly);

        valueAxis.statisticProperty().bind(value);
        valueAxis.modeProperty().bind(mode);

        // The axes' own visibility drives the row and column sizes, so hiding an axis by any route
        // also collapses its space.
        dateAxis.visibleProperty().addListener(weakDateAxisVisibleChangeListener);

        valueAxis.visibleProperty().addListener(weakValueAxisVisibleChangeListener);

        // Added before the bind below so that a visibility change caused by binding still runs
        // setTitleVisibility.
        titleLabel.visibleProperty().addListener(weakTitleLabelVisibleChangeListener);
        // Because visible is bound, the title must be shown or hidden through titleVisible;
        // calling setVisible on the label would throw.
        titleLabel.visibleProperty().bind(titleVisibleProperty());
        // When no value is set, the title is an empty string.
        titleLabel.textProperty().bind(Bindings.createStringBinding(() -> value.getValue() != null ? value.getValue().getName() : "", value));

        // Centres the grid: layoutX = (chart width − grid width) / 2, e.g. (1000 − 495) / 2 =
        // 252.5.
        content.layoutXProperty().bind(widthProperty().subtract(content.widthProperty()).divide(2));
        content.layoutYProperty().bind(heightProperty().subtract(content.heightProperty()).divide(2));
    }

    @Override
    public void setWidth(double value) {
        super.setWidth(value);
    }

    @Override
    public void setHeight(double value) {
        super.setHeight(value);
    }

    /**
     * This adds a handler rather than replacing one, so each call registers one more handler.
     */
    public final void setOnEndWeekChanged(EventHandler<? super ChartEndDateChangedEvent> value) {
        addEventHandler(ChartEndDateChangedEvent.CHART_END_DATE_CHANGED_EVENT_TYPE, value);
    }

    public ChartDateAxis getDateAxis() {
        return dateAxis;
    }

    public ChartValueAxis getValueAxis() {
        return valueAxis;
    }

    /**
     * Goes through the axis visibility listeners, so the date row and value column collapse or
     * return as well. A non-null secondary value hides the value axis again only when the
     * secondary value next changes.
     */
    public void setAxesVisible(boolean visible) {
        dateAxis.setVisible(visible);
        valueAxis.setVisible(visible);
    }

    /**
     * Recomputes the value axis range on demand, the same step the date axis listeners trigger.
     */
    public void updateValueAxis() {
        getValueAxis().updateRange();
    }

    // Aligns a coordinate to the pixel center so that one-pixel lines are drawn sharply
    static double snap(double coordinate) {
        // Rounds to the nearest integer and then adds half a pixel, e.g. 10.2 gives 10.5 and 10.7
        // gives 11.5.
        return Math.round(coordinate) + 0.5;
    }
}
