/*
 * Shows a statistic's weekly records as 13 fixed week rows, newest first, next to an optional
 * daily chart. Setting the statistic moves listeners onto its weekly list. updateItems then
 * matches each of the last 13 week ends, stepping back seven days from today, against the weekly
 * entries and unlocks only the newest row that has data. The width sets the minimized flag, and
 * minimized together with showChart decides whether the rows and the chart appear side by side or
 * only one is shown. Each listener is registered through a weak wrapper, while its strong field
 * keeps it alive as long as the viewer.
 */
package com.selnenia.goodmanagement.controls.statistics;

import com.selnenia.goodmanagement.api.enums.WeekDay;
import com.selnenia.goodmanagement.classes.helpers.DateHelper;
import com.selnenia.goodmanagement.classes.models.OrganizationSettingsViewModel;
import com.selnenia.goodmanagement.classes.models.WeekendChange;
import com.selnenia.goodmanagement.classes.models.statistics.StatisticViewModel;
import com.selnenia.goodmanagement.classes.models.statistics.WeeklyStatisticsViewModel;
import com.selnenia.goodmanagement.classes.tools.StatisticsWeekHelper;
import com.selnenia.goodmanagement.controls.enums.ChartMode;
import com.selnenia.goodmanagement.controls.enums.EditingMode;
import com.selnenia.goodmanagement.controls.events.DailyStatisticViewerWeekEditedEvent;

import io.github.palexdev.materialfx.controls.MFXScrollPane;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.WeakChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.collections.WeakListChangeListener;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

public class DailyStatisticViewer extends StackPane {
    //#region Variables
    private final Property<OrganizationSettingsViewModel> organizationSettings = new SimpleObjectProperty<>();
    private final BooleanProperty readOnly = new SimpleBooleanProperty(false);
    private final Property<StatisticViewModel> statistic = new SimpleObjectProperty<>();
    /**
     * Starts as an empty list rather than null, so the week-end lookups get a list even before a
     * caller sets one.
     */
    private final Property<List<WeekendChange>> weekends = new SimpleObjectProperty<>(FXCollections.observableArrayList());
    /**
     * Starts true with showChart false, which matches the weeks-only layout built in
     * createControls. The layout listeners run only on a change, so the first layout has to be
     * built by hand to agree with these defaults.
     */
    private final BooleanProperty minimized = new SimpleBooleanProperty(true);
    private final BooleanProperty showChart = new SimpleBooleanProperty(false);
    private HBox hbxMain;
    private MFXScrollPane scrWeeks;
    private VBox vbxChart;
    private VBox vbxWeeks;
    private VBox vbxWeeksContainer;
    private Chart chrStatistic;

    /**
     * Holds the 13 rows created in createWeeks. updateItems addresses them by loop index, so its
     * loop count must not exceed this size.
     */
    private List<DailyStatisticViewerItem> items;
    //#endregion

    //#region Listeners
    private final ListChangeListener<WeeklyStatisticsViewModel> weeklyListChangeListener = createWeeklyListener();
    private final WeakListChangeListener<WeeklyStatisticsViewModel> weakWeeklyListChangeListener = new WeakListChangeListener<>(weeklyListChangeListener);
    /**
     * Fires when the statistic swaps in a different weekly list. It moves the list listener from
     * the old list to the new one and then rebuilds the rows.
     */
    private final ChangeListener<ObservableList<WeeklyStatisticsViewModel>> weeklyChangeListener = (obs, ov, nv) -> {
        if (ov != null)
            ov.removeListener(weakWeeklyListChangeListener);
        if (nv != null)
            nv.addListener(weakWeeklyListChangeListener);
        updateItems();
    };
    private final WeakChangeListener<ObservableList<WeeklyStatisticsViewModel>> weakWeeklyChangeListener = new WeakChangeListener<>(weeklyChangeListener);
    private final ChangeListener<StatisticViewModel> statisticChangeListener = buildStatisticChangeListener();
    private final WeakChangeListener<StatisticViewModel> weakStatisticChangeListener = new WeakChangeListener<>(statisticChangeListener);
    private final ChangeListener<Boolean> showChartChangeListener = buildShowChartChangeListener();
    private final WeakChangeListener<Boolean> weakShowChartChangeListener = new WeakChangeListener<>(showChartChangeListener);
    private final ChangeListener<Boolean> minimizedChangeListener = buildMinimizedChangeListener();
    private final WeakChangeListener<Boolean> weakMinimizedChangeListener = new WeakChangeListener<>(minimizedChangeListener);
    private final ChangeListener<Number> widthChangeListener = buildWidthChangeListener();
    private final WeakChangeListener<Number> weakWidthChangeListener = new WeakChangeListener<>(widthChangeListener);
    //#endregion

    //#region Properties
    public Property<OrganizationSettingsViewModel> organizationSettingsProperty() {
        return organizationSettings;
    }

    public OrganizationSettingsViewModel getOrganizationSettings() {
        return organizationSettings.getValue();
    }

    public void setOrganizationSettings(OrganizationSettingsViewModel value) {
        organizationSettingsProperty().setValue(value);
    }

    public BooleanProperty readOnlyProperty() {
        return readOnly;
    }

    public boolean isReadOnly() {
        return readOnly.get();
    }

    public void setReadOnly(boolean value) {
        readOnlyProperty().setValue(value);
    }

    public Property<StatisticViewModel> statisticProperty() {
        return statistic;
    }

    public StatisticViewModel getStatistic() {
        return statistic.getValue();
    }

    public void setStatistic(StatisticViewModel value) {
        statisticProperty().setValue(value);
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

    public BooleanProperty minimizedProperty() {
        return minimized;
    }

    public boolean isMinimized() {
        return minimized.get();
    }

    public void setMinimized(boolean value) {
        minimizedProperty().set(value);
    }

    public BooleanProperty showChartProperty() {
        return showChart;
    }

    public boolean isShowChart() {
        return showChart.get();
    }

    public void setShowChart(boolean value) {
        showChartProperty().set(value);
    }
    //#endregion

    //#region Constructors
    public DailyStatisticViewer() {
        // The order matters: the listeners call into hbxMain, items and chrStatistic, so they are
        // attached only after those are built.
        initialize();
        createControls();
        initializeEventListeners();
    }
    //#endregion

    //#region Initialize
    private void initialize() {
        // Throws NullPointerException if the stylesheet is not found next to this class.
        getStylesheets().add(Objects.requireNonNull(this.getClass().getResource("DailyStatisticViewer.css")).toExternalForm());
        getStyleClass().add("content-pane");
    }
    //#endregion

    //#region Create controls
    private void createControls() {
        hbxMain = new HBox();
        hbxMain.setFillHeight(true);
        vbxChart = createChart();
        vbxWeeks = createWeeks();
        // Only the weeks column is added, matching the initial minimized state with the chart
        // hidden. vbxChart is added later by updateMinimized or updateShowChart.
        hbxMain.getChildren().addAll(vbxWeeks);
        getChildren().add(hbxMain);
    }

    private VBox createChart() {
        var result = new VBox();
        HBox.setHgrow(result, Priority.ALWAYS);

        // The settings are read once, at construction, and Thursday is used when none are set.
        // This happens before any caller could set them.
        var endWeek = organizationSettings.getValue() != null ? organizationSettings.getValue().getEndOfWeekDay() : WeekDay.Thursday;
        chrStatistic = new Chart();
        chrStatistic.setTitleVisible(false);
        chrStatistic.setMode(ChartMode.DAILY);
        chrStatistic.getDateAxis().setEndDate(DateHelper.getCurrentWeekEnd(LocalDate.now(), endWeek));
        VBox.setVgrow(chrStatistic, Priority.ALWAYS);
        VBox.setMargin(chrStatistic, new Insets(10, 10, 10, 0));
        result.getChildren().add(chrStatistic);

        return result;
    }

    private VBox createWeeks() {
        var result = new VBox();
        HBox.setHgrow(result, Priority.ALWAYS);

        vbxWeeksContainer = new VBox();
        // The rows have a fixed width of 730. In the wide layout the column is widened to 735 + 20
        // so the rows and the scroll pane fit.
        vbxWeeksContainer.setMinWidth(730);
        vbxWeeksContainer.setMaxWidth(730);

        scrWeeks = new MFXScrollPane();
        scrWeeks.setFitToWidth(true);
        scrWeeks.setContent(vbxWeeksContainer);
        VBox.setVgrow(scrWeeks, Priority.ALWAYS);

        items = new ArrayList<>();
        // The same count of 13 is repeated in updateItems and getWeeksAvailableForCreation. All
        // three must change together.
        for (int i = 0; i < 13; i++) {
            var item = new DailyStatisticViewerItem(this);
            // The bindings make every row follow the viewer's read-only flag and organization
            // settings, so callers set them only on the viewer.
            item.readOnlyProperty().bind(readOnly);
            item.organizationSettingsProperty().bind(organizationSettings);
            items.add(item);
            vbxWeeksContainer.getChildren().add(item);
        }
        result.getChildren().add(scrWeeks);

        return result;
    }
    //#endregion

    //#region Listeners builders
    private ChangeListener<StatisticViewModel> buildStatisticChangeListener() {
        return (obs, ov, nv) -> updateStatistic(ov, nv);
    }

    private ChangeListener<Boolean> buildMinimizedChangeListener() {
        return (obs, ov, nv) -> updateMinimized(nv);
    }

    private ChangeListener<Boolean> buildShowChartChangeListener() {
        return (obs, ov, nv) -> updateShowChart(nv);
    }

    private ChangeListener<Number> buildWidthChangeListener() {
        return (obs, ov, nv) -> updateMode(nv.doubleValue());
    }
    //#endregion

    //#region Event listening
    private void initializeEventListeners() {
        statistic.addListener(weakStatisticChangeListener);
        showChart.addListener(weakShowChartChangeListener);
        minimized.addListener(weakMinimizedChangeListener);
        this.widthProperty().addListener(weakWidthChangeListener);
    }
    //#endregion

    //#region Update
    private void updateStatistic(StatisticViewModel oldValue, StatisticViewModel statistic) {
        // Puts every row back into VIEW mode, so an edit in progress does not carry over to a
        // different statistic.
        resetItemsMode();

        // Detaches both the property listener and the list listener from the old statistic.
        // Otherwise changes to it would still rebuild these rows.
        if (oldValue != null) {
            oldValue.weeklyProperty().removeListener(weakWeeklyChangeListener);
            if (oldValue.getWeekly() != null)
                oldValue.getWeekly().removeListener(weakWeeklyListChangeListener);
        }

        // With no statistic, updateItems still runs: every row gets a null week and is locked,
        // which clears the view.
        if (statistic == null) {
            updateItems();
            return;
        }

        // Two levels are watched: the weekly property, for when the list is replaced, and the list
        // itself, for when entries are added or removed.
        statistic.weeklyProperty().addListener(weakWeeklyChangeListener);
        if (statistic.getWeekly() != null)
            statistic.getWeekly().addListener(weakWeeklyListChangeListener);

        updateItems();
    }

    private void resetItemsMode() {
        for (DailyStatisticViewerItem item : items)
            item.setMode(EditingMode.VIEW);
    }

    private void updateItems() {
        chrStatistic.setValue(statistic.getValue());

        var currentDate = LocalDate.now();
        boolean statisticOpened = false;
        var weekly = statistic.getValue() != null ? statistic.getValue().getWeekly() : null;
        // Row i covers the week containing today minus 7·i days. Row 0 holds the current week and
        // row 12 holds the week about 84 days back.
        for (int i = 0; i < 13; i++) {
            var weekend = StatisticsWeekHelper.getWeekendForDay(currentDate, getWeekends());

            // Takes the first weekly entry whose week end equals the computed week end, or null
            // when none matches. A duplicate entry for the same week end is ignored.
            var week = weekly == null ? null : weekly
                    .stream()
                    .filter(x -> x.getWeekEnd().isEqual(weekend))
                    .findFirst()
                    .orElse(null);
            items.get(i).setWeek(week);

            // Only the first row found with data is unlocked. For example, if weeks exist at rows
            // 2 and 5, row 2 is unlocked and rows 0, 1, 3, 4 and 5 onward stay locked.
            if (week != null && !statisticOpened) {
                items.get(i).setLocked(false);
                statisticOpened = true;
            } else
                items.get(i).setLocked(true);

            currentDate = currentDate.minusDays(7);
        }
    }

    private void updateMode(double width) {
        // The threshold is 1000 pixels: a width of 999 makes the view minimized and 1000 does not.
        // The layout changes only when the flag actually flips.
        setMinimized(width < 1000);
    }

    /**
     * Uses the same layout rule as updateMinimized, reading the other flag through its getter.
     * When not minimized, both columns are shown and the showChart value has no effect.
     */
    private void updateShowChart(boolean showChart) {
        // Clearing first keeps a node from being added twice, which JavaFX rejects for the
        // children of one parent.
        hbxMain.getChildren().clear();
        if (isMinimized()) {
            vbxWeeks.setMinWidth(0);
            vbxWeeks.setMaxWidth(Double.MAX_VALUE);
            if (showChart)
                hbxMain.getChildren().add(vbxChart);
            else
                hbxMain.getChildren().add(vbxWeeks);
        } else {
            vbxWeeks.setMinWidth(735 + 20);
            vbxWeeks.setMaxWidth(735 + 20);
            hbxMain.getChildren().addAll(vbxWeeks, vbxChart);
        }
    }

    private void updateMinimized(boolean minimized) {
        hbxMain.getChildren().clear();
        if (minimized) {
            vbxWeeks.setMinWidth(0);
            vbxWeeks.setMaxWidth(Double.MAX_VALUE);
            if (isShowChart())
                hbxMain.getChildren().add(vbxChart);
            else
                hbxMain.getChildren().add(vbxWeeks);
        } else {
            vbxWeeks.setMinWidth(735 + 20);
            vbxWeeks.setMaxWidth(735 + 20);
            hbxMain.getChildren().addAll(vbxWeeks, vbxChart);
        }
    }
    //#endregion

    //#region Listeners creators
    private ListChangeListener<WeeklyStatisticsViewModel> createWeeklyListener() {
        return change -> {
            // Sets null first because setting the same instance again would raise no change
            // notification, and the chart would not redraw after the list was edited.
            chrStatistic.setValue(null);
            chrStatistic.setValue(statistic.getValue());
            updateItems();
        };
    }
    //#endregion

    //#region Help functions
    public List<LocalDate> getWeeksAvailableForCreation() {
        List<LocalDate> result = new ArrayList<>();
        if (statistic.getValue() == null)
            return result;

        var currentDate = LocalDate.now();
        for (int i = 0; i < 13; i++) {
            var weekend = StatisticsWeekHelper.getWeekendForDay(currentDate, getWeekends());
            var week = statistic.getValue().getWeekly()
                    .stream()
                    .filter(x -> x.getWeekEnd().isEqual(weekend))
                    .findFirst()
                    .orElse(null);
            if (week != null)
                break;
            result.add(weekend);
            currentDate = currentDate.minusDays(7);
        }

        return result;
    }

    /**
     * Lets callers force a chart redraw after changing weekly entries in place, using the same
     * null-then-value reset.
     */
    public void update() {
        chrStatistic.setValue(null);
        chrStatistic.setValue(statistic.getValue());
    }
    //#endregion

    //#region Events handling
    public final void setOnWeekEdit(EventHandler<? super DailyStatisticViewerWeekEditedEvent> value) {
        // Adds a handler instead of replacing one, so calling this twice leaves both handlers
        // registered.
        addEventHandler(DailyStatisticViewerWeekEditedEvent.DAILY_STATISTIC_VIEWER_WEEK_EDITED_EVENT_TYPE, value);
    }
    //#endregion
}
