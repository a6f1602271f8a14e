/*
 * Draws the row of date labels under a statistics chart, in WEEKLY mode (one label per tick, seven
 * days apart) or DAILY mode (seven or eight consecutive days). Changes to the width, height,
 * statistic, tick count or end date all trigger draw(), which first resizes the cached label list
 * and then positions the labels. Listeners are attached through weak wrappers whose strong
 * counterparts live in fields, so they stay registered as long as the axis itself is reachable.
 * Changing the end date also fires a ChartEndDateChangedEvent that reports whether the date moved
 * forward or backward.
 */
package com.selnenia.goodmanagement.controls.statistics;

import com.selnenia.goodmanagement.api.enums.StatisticType;
import com.selnenia.goodmanagement.classes.models.statistics.StatisticViewModel;
import com.selnenia.goodmanagement.controls.enums.ChartMode;
import com.selnenia.goodmanagement.controls.events.ChartEndDateChangedEvent;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.WeakChangeListener;
import javafx.scene.layout.Pane;

public class ChartDateAxis extends Pane {
    // The chart this axis belongs to and the number of ticks
    //
    private final Property<Chart> chart = new SimpleObjectProperty<>(null);
    public Property<Chart> chartProperty() {
        return this.chart;
    }
    public Chart getChart() {
        return this.chart.getValue();
    }

    /**
     * Sets the number of weekly labels, the weekly spacing and the reach of getStartDate(). Any
     * change redraws the axis.
     */
    private final IntegerProperty tickCount = new SimpleIntegerProperty(13);
    public IntegerProperty tickCountProperty() { return tickCount; }
    public int getTickCount() { return this.tickCount.get(); }
    public void setTickCount(int value) {
        this.tickCount.set(value);
    }

    // Display mode of this axis (weekly or daily)
    //
    private final Property<ChartMode> mode = new SimpleObjectProperty<>(ChartMode.WEEKLY);
    public Property<ChartMode> modeProperty() {
        return this.mode;
    }
    public ChartMode getMode() { return this.mode.getValue(); }
    public void setMode(ChartMode value) {
        modeProperty().setValue(value);
    }

    // Properties defining preconditions of this axis
    //
    private final Property<LocalDate> endDate = new SimpleObjectProperty<>(LocalDate.now());
    public Property<LocalDate> endDateProperty() {
        return this.endDate;
    }
    public LocalDate getEndDate() {
        return this.endDate.getValue();
    }
    public void setEndDate(LocalDate value) {
        this.endDate.setValue(value);
    }
    /**
     * Counts back tickCount weeks from the end date. With the default of 13 ticks, that is 91 days
     * before the end date.
     */
    public LocalDate getStartDate() { return this.endDate.getValue().minusDays(this.tickCount.get() * 7L); }

    private final Property<StatisticViewModel> statistic = new SimpleObjectProperty<>(null);
    public Property<StatisticViewModel> statisticProperty() { return this.statistic; }
    public StatisticViewModel getStatistic() { return this.statistic.getValue(); }
    public void setStatistic(StatisticViewModel value) {
        this.statistic.setValue(value);
    }

    // The actual labels
    //
    private final List<ChartAxisXLabel> XMarkers = new ArrayList<>();

    /**
     * Each listener is held in a final field next to its weak wrapper. The wrapper alone would let
     * the lambda be collected and silently stop the redraws.
     */
    private final ChangeListener<Number> widthChangeListener = (observable, oldValue, newValue) -> this.draw();
    private final WeakChangeListener<Number> weakWidthChangeListener = new WeakChangeListener<>(this.widthChangeListener);

    private final ChangeListener<Number> heightChangeListener = (observable, oldValue, newValue) -> this.draw();
    private final WeakChangeListener<Number> weakHeightChangeListener = new WeakChangeListener<>(this.heightChangeListener);

    private final ChangeListener<Number> xAxisCountChangeListener = (observable, oldValue, newValue) -> this.draw();
    private final WeakChangeListener<Number> weakXAxisCountChangeListener = new WeakChangeListener<>(this.xAxisCountChangeListener);

    private final ChangeListener<LocalDate> endDateChangeListener = buildEndDateChangeListener();
    private final WeakChangeListener<LocalDate> weakEndDateChangeListener = new WeakChangeListener<>(this.endDateChangeListener);
    /**
     * Redraws first, then tells listeners which way the end date moved.
     */
    private ChangeListener<LocalDate> buildEndDateChangeListener() {
        return (observable, oldValue, newValue) -> {
            this.draw();

            // Only a date later than the previous one counts as FORWARD. Any other change is
            // reported as BACKWARD.
            this.fireEvent(new ChartEndDateChangedEvent(newValue, newValue.isAfter(oldValue) ?
                    ChartEndDateChangedEvent.DateChangeDirection.FORWARD : ChartEndDateChangedEvent.DateChangeDirection.BACKWARD));
        };
    }

    private final ChangeListener<StatisticViewModel> statisticChangeListener = (observable, oldValue, newValue) -> this.draw();
    private final WeakChangeListener<StatisticViewModel> weakStatisticChangeListener = new WeakChangeListener<>(this.statisticChangeListener);

    // ############################## CONSTRUCTORS #####################################

    public ChartDateAxis(Chart chart) {
        // No draw runs here. The first layout happens when the width, or another observed
        // property, first changes.
        this.chart.setValue(chart);
        this.initialize();
        this.init_events();
    }

    // ############################### PRIVATE/PROTECTED METHODS #######################

    private void initialize() {
        // Apply custom style
        this.getStyleClass().setAll("axis-date-pane");
    }

    /**
     * Statistic, tick count and end date changes trigger a redraw, as do resizes. Mode changes do
     * not, so a new mode shows up on the next of those events.
     */
    private void init_events() {
        // The following will trigger when the container is resized
        //
        this.widthProperty().addListener(weakWidthChangeListener);
        this.heightProperty().addListener(weakHeightChangeListener);

        this.statistic.addListener(weakStatisticChangeListener);
        this.tickCount.addListener(weakXAxisCountChangeListener);
        this.endDate.addListener(weakEndDateChangeListener);
    }

    /**
     * Drawing the axis. There are two different axises that could be displayed
     */

    private void updateLabelCount() {
        // The mode decides both how many labels exist and which dates they show.
        switch (this.mode.getValue()) {
            case WEEKLY:
                this.updateLabelCountWeekly();
                break;
            case DAILY:
                this.updateLabelCountDaily();
                break;
        }
    }

    private void updateLabelCountWeekly() {
        // Add, or remove elements (cached)
        //
        if(this.XMarkers.size() > this.tickCount.getValue()) {
            // Removes surplus labels from the end of the list and from the pane's children
            // together, so both stay in sync and the remaining labels are reused.
            while(this.XMarkers.size() > this.tickCount.getValue()) {
                this.getChildren().remove(this.XMarkers.get(this.XMarkers.size() - 1));
                this.XMarkers.remove(this.XMarkers.size() - 1);
            }
        } else if(this.XMarkers.size() < this.tickCount.getValue()) {
            // New labels are rotated -90 degrees so the dates read vertically.
            while(this.XMarkers.size() < this.tickCount.getValue()) {
                ChartAxisXLabel label = new ChartAxisXLabel();
                label.getStyleClass().setAll("chart-axis-date-label-text");
                label.setRotate(-90);
                this.XMarkers.add(label);
                this.getChildren().add(label);
            }
        }

        // Get useful information
        //
        int canvasGridCurrentDaysPerTick = 7;

        // Walks from the last label backwards, so the rightmost label shows the end date. With 3
        // ticks and end date D, the labels read D-14, D-7, D.
        LocalDate currentDate = this.endDate.getValue();
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd.MM.yy");

        // Assign content
        //
        for(int i = this.XMarkers.size() - 1; i >= 0; i--) {
            this.XMarkers.get(i).setText(currentDate.format(formatter));
            this.XMarkers.get(i).setDate(currentDate);

            currentDate = currentDate.minusDays(canvasGridCurrentDaysPerTick);
        }
    }

    private void updateLabelCountDaily() {
        // Add, or remove elements (cached)
        //
        int markerCount = this.getChart().getValue() != null && this.getChart().getValue().getType() == StatisticType.Cumulative ? 8 : 7;

        // The count is 8 when the chart's value is non-null and of type Cumulative, and 7
        // otherwise. It ignores tickCount.
        if(this.XMarkers.size() > markerCount) {
            // Remove
            while(this.XMarkers.size() > markerCount) {
                this.getChildren().remove(this.XMarkers.get(this.XMarkers.size() - 1));
                this.XMarkers.remove(this.XMarkers.size() - 1);
            }
        } else if(this.XMarkers.size() < markerCount) {
            // Add
            while(this.XMarkers.size() < markerCount) {
                ChartAxisXLabel label = new ChartAxisXLabel();
                label.getStyleClass().setAll("chart-axis-date-label-text");
                label.setRotate(-90);
                this.XMarkers.add(label);
                this.getChildren().add(label);
            }
        }

        // Get useful information
        //
        int canvasGridCurrentDaysPerTick = 1;

        // Labels are consecutive days ending at the end date. With 7 markers and end date D, the
        // first label is D-6.
        LocalDate currentDate = this.endDate.getValue();
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd.MM.yy");

        // Assign content
        //
        for(int i = this.XMarkers.size() - 1; i >= 0; i--) {
            this.XMarkers.get(i).setText(currentDate.format(formatter));
            this.XMarkers.get(i).setDate(currentDate);

            currentDate = currentDate.minusDays(canvasGridCurrentDaysPerTick);
        }
    }

    private void updateLabelLocations() {
        switch (this.mode.getValue()) {
            case WEEKLY:
                this.updateLabelLocationsWeekly();
                break;
            case DAILY:
                this.updateLabelLocationsDaily();
                break;
        }
    }

    private void updateLabelLocationsWeekly() {
        // Get helpful specifications
        //
        double layoutY = -25;
        // Spreads the labels evenly across the width. With a width of 650 and 13 ticks, the
        // spacing is 650/12 ≈ 54.17. With a single tick the spacing is infinite, but only the
        // first position (-25) is used.
        double canvasGridCurrentYDistancePerTick = this.getWidth() / (tickCount.get() - 1);

        // Position each label along the axis
        //
        for(ChartAxisXLabel marker : XMarkers) {
            marker.setLayoutY(Chart.snap(20));
            // Despite its name, layoutY holds the horizontal position. It starts at -25 and steps
            // by the spacing, so the last weekly label sits at width - 25.
            marker.setLayoutX(Chart.snap(layoutY));

            layoutY += canvasGridCurrentYDistancePerTick;
        }
    }

    private void updateLabelLocationsDaily() {
        // Get helpful specifications
        //
        double layoutY = -25;
        // The divisor is one less than the daily marker count from updateLabelCountDaily, so the
        // last label also lands at width - 25. With a width of 700 and a cumulative chart, the
        // spacing is 100 and the labels sit at -25, 75, …, 675.
        double canvasGridCurrentYDistancePerTick = this.getChart().getValue() != null && this.getChart().getValue().getType() == StatisticType.Cumulative ?
                this.getWidth() / 7 : this.getWidth() / 6;

        // Position each label along the axis
        //
        for(ChartAxisXLabel marker : XMarkers) {
            marker.setLayoutY(Chart.snap(20));
            marker.setLayoutX(Chart.snap(layoutY));

            layoutY += canvasGridCurrentYDistancePerTick;
        }
    }

    private void draw() {
        // The count must be updated first, because positioning iterates over whatever labels are
        // currently in the list.
        this.updateLabelCount();
        this.updateLabelLocations();
    }
}
