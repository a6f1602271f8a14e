/*
 * A JavaFX pane that plots statistic values as a line chart on one Canvas, placing ChartPoint
 * nodes as children at the positions it computes. Changes to its size, end date, axis counts,
 * value range, statistics or mode reach listeners that rebuild the point lists from the statistic
 * view models and then call draw. draw clears the canvas and paints the grid, then positions the
 * points, then strokes the lines, in that order. Weekly mode plots one point per week plus an
 * optional secondary series on its own scale. Daily mode plots the days of the week ending on the
 * end date, a two-point quota line and shaded areas around it.
 */
package com.selnenia.goodmanagement.controls.statistics;

import com.selnenia.goodmanagement.api.enums.StatisticType;
import com.selnenia.goodmanagement.classes.models.statistics.DailyStatisticsViewModel;
import com.selnenia.goodmanagement.classes.models.statistics.StatisticViewModel;
import com.selnenia.goodmanagement.classes.models.statistics.WeeklyStatisticsViewModel;
import com.selnenia.goodmanagement.classes.tools.WeakListenerManager;
import com.selnenia.goodmanagement.controls.enums.ChartMode;
import com.selnenia.goodmanagement.controls.enums.ChartPointStatus;
import com.selnenia.goodmanagement.controls.utils.ChartCanvasUtils;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.WeakChangeListener;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.collections.WeakListChangeListener;
import javafx.geometry.Point2D;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.scene.paint.Paint;

public class ChartCanvas extends Pane {
    /**
     * Stroke width for data lines in both modes; grid lines and borders are drawn with width 1.
     */
    private static final double GRID_CONTENT_LINE_WIDTH = 3;

    private static final Paint GRID_LINE_COLOR = Paint.valueOf("#b3b3b3");
    /**
     * Weekly segment colours: a segment and the point it ends on get the decline or the incline
     * colour, and the first point of a series always gets the incline colour.
     */
    private static final Color DECLINE_COLOR = Color.web("#f7464a");
    private static final Color INCLINE_COLOR = Color.web("#0000a0");
    /**
     * Colour of every segment and point of the weekly secondary series, whatever its direction.
     */
    private static final Color SECONDARY_COLOR = Color.web("#00FF00");
    /**
     * Daily mode colours: the quota line built from secondaryAxis and the line through the day
     * values in points.
     */
    private static final Color DAILY_QUOTA_COLOR = Color.web("#5e5e5e");
    private static final Color DAILY_ACTUAL_COLOR = Color.web("#0000a0");

    /**
     * Only stored and exposed by the accessors below; no drawing code in this class reads it.
     */
    private final BooleanProperty readOnly = new SimpleBooleanProperty(false);

    /**
     * Selects which of the weekly or daily routines run for the grid, the point rebuild, the
     * positioning and the lines; changing it goes through updateMode.
     */
    private final Property<ChartMode> mode = new SimpleObjectProperty<>(ChartMode.WEEKLY);
    /**
     * Weekly mode only: the width is split into xAxisCount - 1 intervals of one week each, so the
     * default 13 gives 12 intervals and week ends from the end date back 12 weeks, both ends
     * included.
     */
    private final IntegerProperty xAxisCount = new SimpleIntegerProperty(13);
    /**
     * Both modes split the height into yAxisCount - 1 intervals; with the defaults 11, 0 and 10,
     * each interval is worth 1.
     */
    private final IntegerProperty yAxisCount = new SimpleIntegerProperty(11);
    private final DoubleProperty minYAxisValue = new SimpleDoubleProperty(0);
    private final DoubleProperty maxYAxisValue = new SimpleDoubleProperty(10);
    /**
     * Right edge of the chart; every x position is measured in days back from this date.
     */
    private final Property<LocalDate> endDate = new SimpleObjectProperty<>(LocalDate.now());

    /**
     * Primary series, drawn in both modes; its weekly list is sorted in place on each weekly
     * rebuild.
     */
    private final Property<StatisticViewModel> statistic = new SimpleObjectProperty<>(null);
    /**
     * Drawn only in weekly mode; in daily mode changes to it still trigger a redraw but no points
     * are built for it.
     */
    private final Property<StatisticViewModel> secondaryStatistic = new SimpleObjectProperty<>(null);

    private Canvas canvasMain;
    private GraphicsContext gc;

    /**
     * Constructed with a reference to this pane.
     */
    private final ChartCanvasUtils utils = new ChartCanvasUtils(this);
    /**
     * Primary series points, kept in date order and each also added as a child of this pane while
     * in the list.
     */
    private final List<ChartPoint> points = new ArrayList<>();
    /**
     * In daily mode holds exactly two points, the start and end of the quota line, in that order;
     * empty otherwise.
     */
    private final List<ChartPoint> secondaryAxis = new ArrayList<>();
    /**
     * Weekly secondary series points, scaled separately from the primary axis range.
     */
    private final List<ChartPoint> secondaryPoints = new ArrayList<>();
    /**
     * Cached canvas size; draw reloads both from the canvas before using them.
     */
    private double canvasGridCurrentWidth;
    private double canvasGridCurrentHeight;

    /**
     * Holds the invalidation listeners on the daily quota points; every rebuild clears it, so
     * listeners from an older rebuild never keep redrawing.
     */
    private final WeakListenerManager pointsListenerManager = new WeakListenerManager();

    /**
     * A WeakChangeListener refers to its listener only weakly, so each strong lambda is kept in a
     * field; without it the lambda could be collected and the registration would silently stop
     * firing.
     */
    private final ChangeListener<Number> widthChangeListener = (obs, ov, nv) -> updateWidth(nv);
    private final WeakChangeListener<Number> weakWidthChangeListener = new WeakChangeListener<>(widthChangeListener);

    private final ChangeListener<Number> heightChangeListener = (obs, ov, nv) -> updateHeight(nv);
    private final WeakChangeListener<Number> weakHeightChangeListener = new WeakChangeListener<>(heightChangeListener);

    /**
     * End date, axis counts and value range changes all rebuild the series and redraw, because
     * both point membership and positions depend on them.
     */
    private final ChangeListener<LocalDate> endDateChangeListener = (obs, ov, nv) -> refresh();
    private final WeakChangeListener<LocalDate> weakEndDateChangeListener = new WeakChangeListener<>(endDateChangeListener);

    private final ChangeListener<Number> xAxisCountChangeListener = (obs, ov, nv) -> refresh();
    private final WeakChangeListener<Number> weakXAxisCountChangeListener = new WeakChangeListener<>(xAxisCountChangeListener);

    private final ChangeListener<Number> yAxisCountChangeListener = (obs, ov, nv) -> refresh();
    private final WeakChangeListener<Number> weakYAxisCountChangeListener = new WeakChangeListener<>(yAxisCountChangeListener);

    private final ChangeListener<Number> minYAxisValueChangeListener = (obs, ov, nv) -> refresh();
    private final WeakChangeListener<Number> weakMinYAxisValueChangeListener = new WeakChangeListener<>(minYAxisValueChangeListener);

    private final ChangeListener<Number> maxYAxisValueChangeListener = (obs, ov, nv) -> refresh();
    private final WeakChangeListener<Number> weakMaxYAxisValueChangeListener = new WeakChangeListener<>(maxYAxisValueChangeListener);

    /**
     * Receives the old value as well so listeners can be moved from the old statistic to the new
     * one.
     */
    private final ChangeListener<StatisticViewModel> statisticsChangeListener = (obs, ov, nv) -> updateStatistic(ov, nv);
    private final WeakChangeListener<StatisticViewModel> weakStatisticChangeListener = new WeakChangeListener<>(statisticsChangeListener);

    private final ChangeListener<StatisticViewModel> secondaryStatisticsChangeListener = (obs, ov, nv) -> updateSecondaryStatistic(ov, nv);
    private final WeakChangeListener<StatisticViewModel> weakSecondaryStatisticChangeListener = new WeakChangeListener<>(secondaryStatisticsChangeListener);

    private final ChangeListener<ChartMode> modeChangeListener = (obs, ov, nv) -> updateMode();
    private final WeakChangeListener<ChartMode> weakModeChangeListener = new WeakChangeListener<>(modeChangeListener);

    /**
     * Fires when a statistic's weekly list object is replaced, as opposed to its contents
     * changing.
     */
    private final ChangeListener<ObservableList<WeeklyStatisticsViewModel>> weekChangeListener = createWeekChangeListener();
    private final WeakChangeListener<ObservableList<WeeklyStatisticsViewModel>> weakWeekChangeListener = new WeakChangeListener<>(weekChangeListener);

    /**
     * Shared by the primary and secondary statistics, so a change in either list rebuilds both
     * series.
     */
    private final ListChangeListener<WeeklyStatisticsViewModel> weekContentChangeListener = createWeekContentChangeListener();
    private final WeakListChangeListener<WeeklyStatisticsViewModel> weakWeekContentChangeListener = new WeakListChangeListener<>(weekContentChangeListener);

    /**
     * Owning chart; asked to update its value axis whenever week values change.
     */
    private final Property<Chart> chart = new SimpleObjectProperty<>(null);

    /**
     * initialize must run before initializeEvents because the size listeners resize canvasMain and
     * draw through gc. Nothing is drawn until one of the listened properties changes, such as the
     * pane being laid out to a size.
     */
    public ChartCanvas(Chart chart) {
        this.chart.setValue(chart);

        initialize();
        initializeEvents();
    }

    /**
     * The canvas starts at size 0 and is resized by updateWidth and updateHeight to follow the
     * pane.
     */
    private void initialize() {
        canvasMain = new Canvas();
        gc = canvasMain.getGraphicsContext2D();

        getChildren().add(canvasMain);
    }

    /**
     * The secondary series is rebuilt only in weekly mode; in daily mode secondaryPoints stays as
     * updateMode left it, which is empty.
     */
    private void refresh() {
        updateChartPointsValues(getStatistic(), points);
        if (getMode() == ChartMode.WEEKLY) {
            updateChartPointsValues(getSecondaryStatistic(), secondaryPoints);
        }
        draw();
    }

    /**
     * Moves the content listener from the old weekly list to the new one before refreshing, so
     * edits to a replaced list stop reaching this pane and edits to the new one start.
     */
    private ChangeListener<ObservableList<WeeklyStatisticsViewModel>> createWeekChangeListener() {
        return (obs, ov, nv) -> {
            if (ov != null) {
                ov.removeListener(weakWeekContentChangeListener);
            }

            if (nv != null) {
                nv.addListener(weakWeekContentChangeListener);
            }

            chart.getValue().updateValueAxis();
            refresh();
        };
    }

    /**
     * Scans the change records and stops at the first add, remove or update; a change that only
     * reorders elements sets none of these flags, so the in-place sort done during a weekly
     * rebuild does not start another rebuild.
     */
    private ListChangeListener<WeeklyStatisticsViewModel> createWeekContentChangeListener() {
        return c -> {
            boolean updateRequired = false;

            while (c.next()) {
                if (c.wasRemoved() || c.wasAdded() || c.wasUpdated()) {
                    updateRequired = true;
                    break;
                }
            }

            // Same steps as refresh, with the value axis update first so the chart's axis reflects
            // the new contents.
            if (updateRequired) {
                chart.getValue().updateValueAxis();
                updateChartPointsValues(getStatistic(), points);
                if (getMode() == ChartMode.WEEKLY) {
                    updateChartPointsValues(getSecondaryStatistic(), secondaryPoints);
                }
                draw();
            }
        };
    }

    /**
     * Only the primary statistic's weeklyProperty is observed; the secondary statistic gets only
     * the content listener. The primary series is rebuilt for the current mode, and the secondary
     * series is left as it is.
     */
    private void updateStatistic(StatisticViewModel oldValue, StatisticViewModel newValue) {
        if (oldValue != null) {
            oldValue.weeklyProperty().removeListener(weakWeekChangeListener);
            if (oldValue.getWeekly() != null) {
                oldValue.getWeekly().removeListener(weakWeekContentChangeListener);
            }
        }

        // The content listener is attached to the list present now; if the list is later replaced,
        // weakWeekChangeListener moves it.
        if (newValue != null) {
            newValue.weeklyProperty().addListener(weakWeekChangeListener);
            if (newValue.getWeekly() != null) {
                newValue.getWeekly().addListener(weakWeekContentChangeListener);
            }
        }

        updateChartPointsValues(newValue, points);
        draw();
    }

    /**
     * Moves the shared content listener to the new statistic's weekly list; in daily mode the
     * secondary statistic has no points, so only a redraw follows.
     */
    private void updateSecondaryStatistic(StatisticViewModel oldValue, StatisticViewModel newValue) {
        if (oldValue != null) {
            if (oldValue.getWeekly() != null) {
                oldValue.getWeekly().removeListener(weakWeekContentChangeListener);
            }
        }

        if (newValue != null) {
            if (newValue.getWeekly() != null) {
                newValue.getWeekly().addListener(weakWeekContentChangeListener);
            }
        }

        if (getMode() == ChartMode.WEEKLY) {
            updateChartPointsValues(newValue, secondaryPoints);
        }
        draw();
    }

    /**
     * Keeps the canvas the same size as the pane; draw reads the size back from the canvas.
     */
    private void updateHeight(Number newValue) {
        canvasGridCurrentHeight = newValue.doubleValue();
        canvasMain.setHeight(canvasGridCurrentHeight);
        draw();
    }

    private void updateWidth(Number newValue) {
        canvasGridCurrentWidth = newValue.doubleValue();
        canvasMain.setWidth(canvasGridCurrentWidth);
        draw();
    }

    private void initializeEvents() {
        widthProperty().addListener(weakWidthChangeListener);
        heightProperty().addListener(weakHeightChangeListener);

        endDate.addListener(weakEndDateChangeListener);

        xAxisCount.addListener(weakXAxisCountChangeListener);
        yAxisCount.addListener(weakYAxisCountChangeListener);
        minYAxisValue.addListener(weakMinYAxisValueChangeListener);
        maxYAxisValue.addListener(weakMaxYAxisValueChangeListener);

        statistic.addListener(weakStatisticChangeListener);
        secondaryStatistic.addListener(weakSecondaryStatisticChangeListener);
        mode.addListener(weakModeChangeListener);
    }

    /**
     * Removes the secondary nodes from the children and empties both secondary lists before
     * refresh, so points built for the previous mode don't linger; the primary points are cleared
     * inside the rebuild itself.
     */
    private void updateMode() {
        getChildren().removeAll(secondaryAxis);
        secondaryAxis.clear();
        getChildren().removeAll(secondaryPoints);
        secondaryPoints.clear();
        refresh();
    }

    /**
     * Dispatches on mode; any other mode value draws no grid.
     */
    private void drawGrid() {
        switch (getMode()) { //NOSONAR
            case WEEKLY:
                drawGridWeekly();
                break;

            case DAILY:
                drawGridDaily();
                break;

            default:
        }
    }

    /**
     * Draws interior vertical and horizontal lines at every tick and then the four borders.
     * Example: width 600 and xAxisCount 13 give a tick of 50, so vertical lines at 50, 100 ...
     * 550; the loop stops before the width, and the right edge comes from the border instead.
     */
    private void drawGridWeekly() {
        final double zeroSnapped = Chart.snap(0);

        gc.setLineWidth(1);
        gc.setStroke(GRID_LINE_COLOR);

        //region Grid
        List<Double> gridXMarkersLocation = new ArrayList<>();
        List<Double> gridYMarkersLocation = new ArrayList<>();

        // With a count of 1 the divisor is 0 and the double division gives infinity, so the loop
        // adds no interior lines and only the borders are drawn.
        final double canvasGridCurrentXDistancePerTick = canvasGridCurrentWidth / (xAxisCount.get() - 1);
        final double canvasGridCurrentYDistancePerTick = canvasGridCurrentHeight / (yAxisCount.get() - 1);

        for (double x = canvasGridCurrentXDistancePerTick; x < canvasGridCurrentWidth; x += canvasGridCurrentXDistancePerTick) {
            gridXMarkersLocation.add(x);
        }

        for (double y = canvasGridCurrentYDistancePerTick; y < canvasGridCurrentHeight; y += canvasGridCurrentYDistancePerTick) {
            gridYMarkersLocation.add(y);
        }

        for (Double valueX : gridXMarkersLocation) {
            // Lines run from the top to height - 1, the last pixel row inside the canvas.
            gc.strokeLine(Chart.snap(valueX), zeroSnapped, Chart.snap(valueX), Chart.snap(canvasGridCurrentHeight - 1));
        }

        for (Double valueY : gridYMarkersLocation) {
            gc.strokeLine(zeroSnapped, Chart.snap(valueY), Chart.snap(canvasGridCurrentWidth - 1), Chart.snap(valueY));
        }
        //endregion

        //region Borders
        gc.strokeLine(zeroSnapped, zeroSnapped, Chart.snap(canvasGridCurrentWidth - 1), zeroSnapped);
        // The right and bottom borders sit at width - 1 and height - 1 so their strokes stay
        // inside the canvas.
        gc.strokeLine(Chart.snap(canvasGridCurrentWidth - 1), zeroSnapped, Chart.snap(canvasGridCurrentWidth - 1), Chart.snap(canvasGridCurrentHeight - 1));
        gc.strokeLine(Chart.snap(canvasGridCurrentWidth - 1), Chart.snap(canvasGridCurrentHeight - 1), zeroSnapped, Chart.snap(canvasGridCurrentHeight - 1));
        gc.strokeLine(zeroSnapped, Chart.snap(canvasGridCurrentHeight - 1), zeroSnapped, zeroSnapped);
        //endregion
    }

    /**
     * Same layout as the weekly grid, but the vertical lines mark days rather than weeks and
     * ignore xAxisCount.
     */
    private void drawGridDaily() {
        final double zeroSnapped = Chart.snap(0);

        gc.setLineWidth(1);
        gc.setStroke(GRID_LINE_COLOR);

        //region Grid
        List<Double> gridXMarkersLocation = new ArrayList<>();
        List<Double> gridYMarkersLocation = new ArrayList<>();

        // A cumulative statistic spans 7 intervals, from the zero point 7 days before the end date
        // up to it; other types span 6 intervals over 7 days. Example: width 700 and cumulative
        // give a tick of 100.
        final double canvasGridCurrentXDistancePerTick = statistic.getValue() != null && getStatistic().getType() == StatisticType.Cumulative ?
                canvasGridCurrentWidth / 7 :
                canvasGridCurrentWidth / 6;
        final double canvasGridCurrentYDistancePerTick = canvasGridCurrentHeight / (yAxisCount.get() - 1);

        for (double x = canvasGridCurrentXDistancePerTick; x < canvasGridCurrentWidth; x += canvasGridCurrentXDistancePerTick) {
            gridXMarkersLocation.add(x);
        }

        for (double y = canvasGridCurrentYDistancePerTick; y < canvasGridCurrentHeight; y += canvasGridCurrentYDistancePerTick) {
            gridYMarkersLocation.add(y);
        }

        for (Double valueX : gridXMarkersLocation) {
            gc.strokeLine(Chart.snap(valueX), zeroSnapped, Chart.snap(valueX), Chart.snap(canvasGridCurrentHeight - 1));
        }

        for (Double valueY : gridYMarkersLocation) {
            gc.strokeLine(zeroSnapped, Chart.snap(valueY), Chart.snap(canvasGridCurrentWidth - 1), Chart.snap(valueY));
        }
        //endregion

        //region Borders
        gc.strokeLine(zeroSnapped, zeroSnapped, Chart.snap(canvasGridCurrentWidth - 1), zeroSnapped);
        gc.strokeLine(Chart.snap(canvasGridCurrentWidth - 1), zeroSnapped, Chart.snap(canvasGridCurrentWidth - 1), Chart.snap(canvasGridCurrentHeight - 1));
        gc.strokeLine(Chart.snap(canvasGridCurrentWidth - 1), Chart.snap(canvasGridCurrentHeight - 1), zeroSnapped, Chart.snap(canvasGridCurrentHeight - 1));
        gc.strokeLine(zeroSnapped, Chart.snap(canvasGridCurrentHeight - 1), zeroSnapped, zeroSnapped);
        //endregion
    }

    /**
     * Rebuilds the given list, either points or secondaryPoints, from the statistic for the
     * current mode.
     */
    private void updateChartPointsValues(StatisticViewModel statistic, List<ChartPoint> array) {
        switch (getMode()) { //NOSONAR
            case WEEKLY:
                updateChartPointsValuesWeekly(statistic, array);
                break;

            case DAILY:
                updateChartPointsValuesDaily(statistic, array);
                break;

            default:
        }
    }

    /**
     * Removes the old nodes and empties the list first, so a null statistic leaves the series
     * empty. The listener manager is also cleared here, which drops any daily quota listeners.
     */
    private void updateChartPointsValuesWeekly(StatisticViewModel statistic, List<ChartPoint> array) {
        for (ChartPoint point : array) {
            getChildren().remove(point);
        }
        pointsListenerManager.clearAll();
        array.clear();

        if (statistic == null) {
            return;
        }

        // Example: xAxisCount 13 makes the window the end date minus 12 weeks up to the end date,
        // both ends included.
        LocalDate startGraph = getEndDate().minus(getXAxisCount() - 1, ChronoUnit.WEEKS);

        // Sorts the statistic's own weekly list in place so the points come out in date order,
        // which drawLinesWeekly needs to connect each point to the one before it.
        statistic.getWeekly().sort(Comparator.comparing(WeeklyStatisticsViewModel::getWeekEnd));

        for (WeeklyStatisticsViewModel week : statistic.getWeekly()) {
            LocalDate pointDate = week.getWeekEnd();

            // Weeks ending outside the window get no point.
            if (pointDate.isBefore(startGraph) || pointDate.isAfter(getEndDate())) {
                continue;
            }

            ChartPoint point = new ChartPoint();
            point.setDate(pointDate);
            // The point's value follows the week's actual value; each later change updates the
            // chart's value axis and redraws, without rebuilding the list.
            point.valueProperty().bind(week.actualProperty());
            point.valueProperty().addListener((ChangeListener<Number>) (obs, ov, nv) -> {
                chart.getValue().updateValueAxis();
                draw();
            });

            array.add(point);
        }

        getChildren().addAll(array);
    }

    /**
     * Removes both the day points and the quota points from the children before rebuilding, since
     * both depend on the statistic and the end date.
     */
    private void updateChartPointsValuesDaily(StatisticViewModel statistic, List<ChartPoint> array) {
        for (ChartPoint point : array) {
            getChildren().remove(point);
        }
        for (ChartPoint point : secondaryAxis) {
            getChildren().remove(point);
        }
        pointsListenerManager.clearAll();
        array.clear();
        secondaryAxis.clear();

        if (statistic == null || statistic.getWeekly() == null) {
            return;
        }

        // Averaged and Custom cover the 7 days ending on the end date; Cumulative starts one day
        // earlier, at the left edge where the running total is zero.
        LocalDate startGraph = null;
        switch (statistic.getType()) { //NOSONAR
            case Averaged:
            case Custom:
                startGraph = getEndDate().minus(6, ChronoUnit.DAYS);
                break;
            case Cumulative:
                startGraph = getEndDate().minus(7, ChronoUnit.DAYS);
                break;

            default:
        }

        // Only the week whose end equals the end date exactly is shown; if no week ends on the end
        // date the daily chart stays empty.
        WeeklyStatisticsViewModel selectedWeek = statistic.getWeekly().stream().filter(x -> x.getWeekEnd().isEqual(getEndDate())).findFirst().orElse(null);
        if (selectedWeek == null) {
            return;
        }

        // Anchors the running total at 0 on the left edge, so the first day's segment rises from
        // zero.
        if (statistic.getType() == StatisticType.Cumulative) {
            ChartPoint point = new ChartPoint();
            point.setDate(startGraph);
            point.setValue(0.0);
            array.add(point);
        }

        // Returning here skips adding any points as children and building the quota line, while a
        // cumulative zero point stays in the list.
        if (selectedWeek.getDailyStatistics() == null) {
            return;
        }

        for (DailyStatisticsViewModel day : selectedWeek.getDailyStatistics()) {
            // Maps the weekday onto a date in the selected week: previousOrSame steps back 0 to 6
            // days from the week end, so the week end's own weekday maps to the week end itself.
            // Because of this no day ever lands 7 days back, on the cumulative zero point's date.
            LocalDate pointDate = selectedWeek.getWeekEnd().with(TemporalAdjusters.previousOrSame(day.getDay()));

            if (pointDate.isBefore(startGraph) || pointDate.isAfter(getEndDate())) {
                continue;
            }

            ChartPoint point = new ChartPoint();
            point.setDate(pointDate);

            array.add(point);
        }

        // Orders the points by date, which the running sum and the line drawing both depend on.
        array.sort(Comparator.comparing(ChartPoint::getDate));

        switch (statistic.getType()) { //NOSONAR
            case Averaged:
            case Custom:
                for (ChartPoint point : array) {
                    DayOfWeek pointDay = point.getDate().getDayOfWeek();

                    // Each point takes the actual value of the first daily entry with its weekday.
                    selectedWeek.getDailyStatistics().stream().filter(x -> x.getDay().equals(pointDay)).findFirst().ifPresent(x -> point.setValue(x.getActual()));
                }
                break;

            // Starts at index 1 to skip the zero point. Example: actuals 2, 3 and 5 give values 2,
            // 5 and 10. Two entries with the same weekday give two points on one date, each adding
            // the first entry's actual.
            case Cumulative:
                double sum = 0.0;
                for (int i = 1; i < array.size(); i++) {
                    ChartPoint point = array.get(i);
                    DayOfWeek pointDay = point.getDate().getDayOfWeek();

                    DailyStatisticsViewModel day = selectedWeek.getDailyStatistics().stream().filter(x -> x.getDay().equals(pointDay)).findFirst().orElse(null);
                    if (day != null) {
                        sum += day.getActual();
                        point.setValue(sum);
                    }
                }
                break;

            default:
        }

        getChildren().addAll(array);

        // Custom statistics get no quota line and no shaded areas.
        if (statistic.getType() == StatisticType.Custom) {
            return;
        }

        // The quota line runs from the left edge date to the week end: flat at the quota for
        // Averaged, and rising from 0 to the quota for Cumulative to show the expected pace.
        ChartPoint start = new ChartPoint();
        switch (statistic.getType()) { //NOSONAR
            case Averaged:
            case Custom:
                start.setDate(selectedWeek.getWeekEnd().minusDays(6));
                break;
            case Cumulative:
                start.setDate(selectedWeek.getWeekEnd().minusDays(7));
                break;

            default:
        }

        ChartPoint end = new ChartPoint();
        end.setDate(selectedWeek.getWeekEnd());

        switch (statistic.getType()) { //NOSONAR
            case Averaged:
                // Binding makes the line follow the week's quota; the managed invalidation
                // listeners redraw when it changes.
                start.valueProperty().bind(selectedWeek.quotaProperty());
                end.valueProperty().bind(selectedWeek.quotaProperty());

                pointsListenerManager.addInvalidationListener(start.valueProperty(), i -> draw());
                pointsListenerManager.addInvalidationListener(end.valueProperty(), i -> draw());
                break;
            case Cumulative:
                start.setValue(0.0);
                end.valueProperty().bind(selectedWeek.quotaProperty());

                pointsListenerManager.addInvalidationListener(end.valueProperty(), i -> draw());
                break;

            default:
        }

        // drawAreasDaily reads index 0 as the left end and index 1 as the right end.
        secondaryAxis.add(start);
        secondaryAxis.add(end);

        getChildren().addAll(secondaryAxis);
    }

    /**
     * Dispatches on mode to compute each point's location and visibility.
     */
    private void drawChartPoints() {
        switch (getMode()) { //NOSONAR
            case WEEKLY:
                drawChartPointsWeekly();
                break;

            case DAILY:
                drawChartPointsDaily();
                break;

            default:
        }
    }

    /**
     * Positions every point on a tick scale. Example: range 0 to 10, yAxisCount 11 and height 500
     * give 1 per tick and 50 px per tick, so a value of 7 sits (10 - 7) / 1 * 50 = 150 px below
     * the top.
     */
    private void drawChartPointsWeekly() {
        final double XDistancePerTick = canvasGridCurrentWidth / (xAxisCount.get() - 1);
        final double YDistancePerTick = canvasGridCurrentHeight / (yAxisCount.get() - 1);
        final double mainValuePerTick = (maxYAxisValue.getValue() - minYAxisValue.getValue()) / (yAxisCount.get() - 1);
        final double maxValue = maxYAxisValue.getValue();

        for (ChartPoint chartPoint : points) {
            Point2D location = getLocation(chartPoint, XDistancePerTick, YDistancePerTick, mainValuePerTick, maxValue);
            chartPoint.setLocation(location);

            boolean visibility = checkVisibility(chartPoint, canvasGridCurrentWidth, canvasGridCurrentHeight);
            chartPoint.setVisible(visibility);
        }

        // The secondary points ignore the min and max properties and use their own range. Example:
        // values from 10 to 50 give maxY 60 and 5 per tick over 10 intervals, so 50 sits two ticks
        // down. When every value is 0 the range is 0, the positions become NaN and checkVisibility
        // hides the points.
        if (getSecondaryStatistic() != null && secondaryPoints.size() > 0) {
            StatisticViewModel secondaryStatistic = getSecondaryStatistic();

            // The secondary series is scaled to its own range, with 20% headroom above the maximum
            Double minY = secondaryPoints.stream().min(Comparator.comparing(ChartPoint::getValue)).map(p -> p.getValue()).orElse(0.0);
            Double maxY = secondaryPoints.stream().max(Comparator.comparing(ChartPoint::getValue)).map(p -> p.getValue() + (p.getValue() * 0.2)).orElse(0.0);
            final double secondaryValuePerTick = (maxY - minY) / (yAxisCount.get() - 1);

            for (ChartPoint chartPoint : secondaryPoints) {
                Point2D location = getLocation(chartPoint, XDistancePerTick, YDistancePerTick, secondaryValuePerTick, maxY);
                chartPoint.setLocation(location);

                boolean visibility = checkVisibility(chartPoint, canvasGridCurrentWidth, canvasGridCurrentHeight);
                chartPoint.setVisible(visibility);
            }
        }
    }

    /**
     * x counts fractional weeks back from the end date: a point 14 days earlier is 2 ticks left of
     * the right edge. y counts value ticks down from maxV at the top. A date after the end date
     * gives a negative count and an x beyond the width.
     */
    private Point2D getLocation(ChartPoint chartPoint, double xTick, double yTick, double vTick, double maxV) {
        double timeDifferenceInTicks = (double) ChronoUnit.DAYS.between(chartPoint.getDate(), getEndDate()) / 7;
        double coordinateX = timeDifferenceInTicks * xTick;

        double valueDifferenceInTicks = (maxV - chartPoint.getValue()) / vTick;
        double coordinateY = valueDifferenceInTicks * yTick;

        return new Point2D(canvasGridCurrentWidth - coordinateX, coordinateY);
    }

    /**
     * Visible only when both coordinates lie within the canvas, edges included; the negated
     * comparisons also hide NaN coordinates, since every comparison with NaN is false.
     */
    private boolean checkVisibility(ChartPoint chartPoint, double canvasGridCurrentWidth, double canvasGridCurrentHeight) {
        boolean shouldBeHidden = false;

        double coordinateX = chartPoint.getLocation().getX();
        double coordinateY = chartPoint.getLocation().getY();

        if (!(coordinateX <= canvasGridCurrentWidth) || !(coordinateX >= 0)) {
            shouldBeHidden = true;
        }
        if (!(coordinateY <= canvasGridCurrentHeight) || !(coordinateY >= 0)) {
            shouldBeHidden = true;
        }

        if (shouldBeHidden) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Each whole day back from the end date is one tick. Example: width 700 and a cumulative
     * statistic put a point 3 days back at 700 - 300 = 400, and the zero point 7 days back at x 0.
     */
    private void drawChartPointsDaily() {
        final double canvasGridCurrentXDistancePerTick = statistic.getValue() != null && getStatistic().getType() == StatisticType.Cumulative ?
                canvasGridCurrentWidth / 7 :
                canvasGridCurrentWidth / 6;
        final double canvasGridCurrentYDistancePerTick = canvasGridCurrentHeight / (yAxisCount.get() - 1);
        final double canvasGridCurrentValuePerTick = (maxYAxisValue.getValue() - minYAxisValue.getValue()) / (yAxisCount.get() - 1);

        for (ChartPoint chartPoint : points) {
            boolean shouldBeHidden = false;

            double timeDifferenceInTicks = ChronoUnit.DAYS.between(chartPoint.getDate(), getEndDate());
            double coordinateX = timeDifferenceInTicks * canvasGridCurrentXDistancePerTick;

            if (!(coordinateX <= canvasGridCurrentWidth) || !(coordinateX >= 0)) {
                shouldBeHidden = true;
            }

            double valueDifferenceInTicks = (maxYAxisValue.get() - chartPoint.getValue()) / canvasGridCurrentValuePerTick;
            double coordinateY = valueDifferenceInTicks * canvasGridCurrentYDistancePerTick;

            if (!(coordinateY <= canvasGridCurrentHeight) || !(coordinateY >= 0)) {
                shouldBeHidden = true;
            }

            if (shouldBeHidden) {
                chartPoint.setVisible(false);
            } else {
                chartPoint.setVisible(true);
            }

            // The stored location is measured down from the top, as in the weekly getLocation.
            chartPoint.setLocation(new Point2D(canvasGridCurrentWidth - coordinateX, coordinateY));
        }

        // The quota points use the primary value scale, so the quota line lines up with the day
        // values.
        for (ChartPoint chartPoint : secondaryAxis) {
            boolean shouldBeHidden = false;

            double timeDifferenceInTicks = ChronoUnit.DAYS.between(chartPoint.getDate(), getEndDate());
            double coordinateX = timeDifferenceInTicks * canvasGridCurrentXDistancePerTick;

            if (!(coordinateX <= canvasGridCurrentWidth) || !(coordinateX >= 0)) {
                shouldBeHidden = true;
            }

            double valueDifferenceInTicks = (maxYAxisValue.get() - chartPoint.getValue()) / canvasGridCurrentValuePerTick;
            double coordinateY = valueDifferenceInTicks * canvasGridCurrentYDistancePerTick;

            if (!(coordinateY <= canvasGridCurrentHeight) || !(coordinateY >= 0)) {
                shouldBeHidden = true;
            }

            if (shouldBeHidden) {
                chartPoint.setVisible(false);
            } else {
                chartPoint.setVisible(true);
            }

            chartPoint.setLocation(new Point2D(canvasGridCurrentWidth - coordinateX, coordinateY));
        }
    }

    /**
     * Dispatches on mode to stroke the series and set each point's fill and status.
     */
    private void drawLines() {
        switch (getMode()) { //NOSONAR
            case WEEKLY:
                drawLinesWeekly();
                break;

            case DAILY:
                drawLinesDaily();
                break;

            default:
        }
    }

    /**
     * Connects consecutive points in list order, using their stored locations whether or not they
     * are visible. Normally a rise is an incline; isReversed flips this, and an equal value counts
     * as a decline in both cases. Example, not reversed: 5 to 7 is an incline, 7 to 7 is a
     * decline.
     */
    private void drawLinesWeekly() {
        ChartPoint previousPoint = null;

        gc.setLineWidth(GRID_CONTENT_LINE_WIDTH);

        for (ChartPoint point : points) {
            if (previousPoint == null) {
                previousPoint = point;
                point.setFill(INCLINE_COLOR);
                point.setIncline(ChartPointStatus.INCLINE);
                continue;
            }

            if (!getStatistic().isReversed()) {
                if (previousPoint.getValue() >= point.getValue()) {
                    gc.setStroke(DECLINE_COLOR);
                    point.setFill(DECLINE_COLOR);
                    point.setIncline(ChartPointStatus.DECLINE);
                } else {
                    gc.setStroke(INCLINE_COLOR);
                    point.setFill(INCLINE_COLOR);
                    point.setIncline(ChartPointStatus.INCLINE);
                }
            } else {
                if (previousPoint.getValue() <= point.getValue()) {
                    gc.setStroke(DECLINE_COLOR);
                    point.setFill(DECLINE_COLOR);
                    point.setIncline(ChartPointStatus.DECLINE);
                } else {
                    gc.setStroke(INCLINE_COLOR);
                    point.setFill(INCLINE_COLOR);
                    point.setIncline(ChartPointStatus.INCLINE);
                }
            }

            gc.beginPath();
            gc.moveTo(previousPoint.getLocation().getX(), previousPoint.getLocation().getY());
            gc.lineTo(point.getLocation().getX(), point.getLocation().getY());
            gc.stroke();
            gc.closePath();

            previousPoint = point;
        }

        // The secondary series is drawn only while a primary statistic is set.
        if (getStatistic() == null) {
            return;
        }

        previousPoint = null;

        for (ChartPoint point : secondaryPoints) {
            if (previousPoint == null) {
                previousPoint = point;
                point.setFill(SECONDARY_COLOR);
                point.setIncline(ChartPointStatus.INCLINE);
                continue;
            }

            // Secondary segments keep one colour; only the status reflects direction, with the
            // same rule as the primary series but using the secondary statistic's isReversed.
            gc.setStroke(SECONDARY_COLOR);
            point.setFill(SECONDARY_COLOR);
            if (!getSecondaryStatistic().isReversed()) {
                point.setIncline(previousPoint.getValue() >= point.getValue() ? ChartPointStatus.DECLINE : ChartPointStatus.INCLINE);
            } else {
                point.setIncline((previousPoint.getValue() <= point.getValue()) ? ChartPointStatus.DECLINE : ChartPointStatus.INCLINE);
            }

            gc.beginPath();
            gc.moveTo(previousPoint.getLocation().getX(), previousPoint.getLocation().getY());
            gc.lineTo(point.getLocation().getX(), point.getLocation().getY());
            gc.stroke();
            gc.closePath();

            previousPoint = point;
        }
    }

    /**
     * Shades the areas first so the lines are painted over them.
     */
    private void drawLinesDaily() {
        drawAreasDaily();

        ChartPoint previousPoint = null;

        gc.setLineWidth(GRID_CONTENT_LINE_WIDTH);

        for (ChartPoint point : points) {
            if (previousPoint == null) {
                previousPoint = point;
                point.setFill(DAILY_ACTUAL_COLOR);
                // Only the first day point gets INCLINE; every later one gets DAILY_ACTUAL.
                point.setIncline(ChartPointStatus.INCLINE);
                continue;
            }

            gc.setStroke(DAILY_ACTUAL_COLOR);
            point.setFill(DAILY_ACTUAL_COLOR);
            point.setIncline(ChartPointStatus.DAILY_ACTUAL);

            gc.beginPath();
            gc.moveTo(previousPoint.getLocation().getX(), previousPoint.getLocation().getY());
            gc.lineTo(point.getLocation().getX(), point.getLocation().getY());
            gc.stroke();
            gc.closePath();

            previousPoint = point;
        }

        previousPoint = null;

        // Connects the two quota points; both get DAILY_QUOTA status.
        for (ChartPoint point : secondaryAxis) {
            if (previousPoint == null) {
                previousPoint = point;
                point.setFill(DAILY_QUOTA_COLOR);
                point.setIncline(ChartPointStatus.DAILY_QUOTA);
                continue;
            }

            gc.setStroke(DAILY_QUOTA_COLOR);
            point.setFill(DAILY_QUOTA_COLOR);
            point.setIncline(ChartPointStatus.DAILY_QUOTA);

            gc.beginPath();
            gc.moveTo(previousPoint.getLocation().getX(), previousPoint.getLocation().getY());
            gc.lineTo(point.getLocation().getX(), point.getLocation().getY());
            gc.stroke();
            gc.closePath();

            previousPoint = point;
        }
    }

    /**
     * Needs both quota points, so Custom statistics and early-returning rebuilds get no shading.
     */
    private void drawAreasDaily() {
        if (secondaryAxis.size() < 2) {
            return;
        }

        Point2D start = secondaryAxis.get(0).getLocation();
        Point2D end = secondaryAxis.get(1).getLocation();

        // Shade the areas above and below the quota line
        gc.setStroke(Color.TRANSPARENT);
        gc.setFill(getStatistic().isReversed() ?
                Color.web("#e3000040") :
                Color.web("#2ae30040"));
        gc.fillPolygon(new double[]{0, canvasGridCurrentWidth, canvasGridCurrentWidth, 0}, new double[]{0, 0, end.getY(), start.getY()}, 4);

        gc.setFill(getStatistic().isReversed() ?
                Color.web("#2ae30040") :
                Color.web("#e3000040"));
        gc.fillPolygon(new double[]{0, canvasGridCurrentWidth, canvasGridCurrentWidth, 0}, new double[]{canvasGridCurrentHeight, canvasGridCurrentHeight, end.getY(), start.getY()}, 4);
    }

    /**
     * Reads the size from the canvas because it can change between redraws. The order matters: the
     * grid goes underneath, the point locations are set before the lines that read them are
     * stroked, and clearing first removes the previous frame.
     */
    private void draw() {
        canvasGridCurrentWidth = canvasMain.getWidth();
        canvasGridCurrentHeight = canvasMain.getHeight();
        gc.clearRect(0, 0, canvasGridCurrentWidth, canvasGridCurrentHeight);

        drawGrid();
        drawChartPoints();
        drawLines();
    }

    public BooleanProperty readOnlyProperty() {
        return readOnly;
    }

    public void setReadOnly(boolean value) {
        readOnly.set(value);
    }

    public boolean isReadOnly() {
        return readOnly.get();
    }

    public Property<ChartMode> modeProperty() {
        return mode;
    }

    /**
     * Goes through the mode listener, which clears the secondary lists and rebuilds.
     */
    public void setMode(ChartMode value) {
        modeProperty().setValue(value);
    }

    public ChartMode getMode() {
        return mode.getValue();
    }

    public IntegerProperty xAxisCountProperty() {
        return xAxisCount;
    }

    public void setXAxisCount(int value) {
        xAxisCount.set(value);
    }

    public int getXAxisCount() {
        return xAxisCount.get();
    }

    public IntegerProperty yAxisCountProperty() {
        return yAxisCount;
    }

    public void setYAxisCount(int value) {
        yAxisCount.set(value);
    }

    public int getYAxisCount() {
        return yAxisCount.get();
    }

    public DoubleProperty minYAxisValueProperty() {
        return minYAxisValue;
    }

    public void setMinYAxisValue(double value) {
        minYAxisValue.set(value);
    }

    public double getMinYAxisValue() {
        return minYAxisValue.get();
    }

    public DoubleProperty maxYAxisValueProperty() {
        return maxYAxisValue;
    }

    public void setMaxYAxisValue(double value) {
        maxYAxisValue.set(value);
    }

    public double getMaxYAxisValue() {
        return maxYAxisValue.get();
    }

    public Property<LocalDate> endDateProperty() {
        return endDate;
    }

    /**
     * Triggers a full rebuild and redraw through the end date listener.
     */
    public void setEndDate(LocalDate value) {
        endDate.setValue(value);
    }

    public LocalDate getEndDate() {
        return endDate.getValue();
    }

    public Property<StatisticViewModel> statisticProperty() {
        return statistic;
    }

    public StatisticViewModel getStatistic() {
        return statistic.getValue();
    }

    /**
     * Triggers updateStatistic, which moves the week listeners to the new value and rebuilds the
     * primary series.
     */
    public void setStatistic(StatisticViewModel value) {
        statistic.setValue(value);
    }

    public Property<StatisticViewModel> secondaryStatisticProperty() {
        return secondaryStatistic;
    }

    public StatisticViewModel getSecondaryStatistic() {
        return secondaryStatistic.getValue();
    }

    /**
     * Triggers updateSecondaryStatistic; points are built for it only in weekly mode.
     */
    public void setSecondaryStatistic(StatisticViewModel value) {
        secondaryStatistic.setValue(value);
    }
}
