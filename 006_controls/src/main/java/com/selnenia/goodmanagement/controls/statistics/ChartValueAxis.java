/*
 * A JavaFX pane that draws a chart's vertical value axis as a column of ChartAxisYLabel texts
 * spread evenly over its height, plus one label naming the number scale. Changes to width, height,
 * tick count, minimum or maximum call draw(), which sets the scale name, the number of labels,
 * their texts and their positions. Toggling auto or replacing the statistic recomputes the bounds
 * from that statistic, limited to the dates on the chart's date axis. Those new bounds then
 * trigger draw() through the minimum and maximum listeners. Mode has no listener, so a mode change
 * only takes effect on the next updateRange() call.
 */
package com.selnenia.goodmanagement.controls.statistics;

import com.selnenia.goodmanagement.classes.models.statistics.DailyStatisticsViewModel;
import com.selnenia.goodmanagement.classes.models.statistics.StatisticViewModel;
import com.selnenia.goodmanagement.classes.models.statistics.WeeklyStatisticsViewModel;
import com.selnenia.goodmanagement.controls.enums.ChartMode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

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
import javafx.geometry.Insets;
import javafx.scene.control.Label;
import javafx.scene.layout.Pane;

public class ChartValueAxis extends Pane
{
    // Свойства
    //
	// chart
    private final Property<Chart> chart = new SimpleObjectProperty<Chart>(null);
    /**
     * The range methods read the date axis from this chart to decide which weeks count.
     */
    public Property<Chart> chartProperty() { return chart; }
    public Chart getChart() { return chart.getValue(); }
	
	// Режим отображения
	private final Property<ChartMode> mode = new SimpleObjectProperty<ChartMode>(ChartMode.WEEKLY);
	public Property<ChartMode> modeProperty() { return mode; }
	public ChartMode getMode() { return mode.getValue(); }
	public void setMode(ChartMode value) { modeProperty().setValue(value); }
	
	// Автоматическая установка диапазона
	private final BooleanProperty auto = new SimpleBooleanProperty(true);
	public BooleanProperty autoProperty() { return auto; }
	public boolean isAuto() { return auto.get(); }
	public void setAuto(boolean value) { autoProperty().setValue(value); }

	// Количество линий
    private final IntegerProperty tickCount = new SimpleIntegerProperty(11);
    public IntegerProperty tickCountProperty() { return tickCount; }
    public int getTickCount() { return tickCount.get(); }
    public void setTickCount(int value) { tickCount.set(value); }

    // Нижнее значение оси
    private final DoubleProperty minValue = new SimpleDoubleProperty(0);
    public DoubleProperty minValueProperty() { return minValue; }
    public double getMinValue() { return minValue.get(); }
    public void setMinValue(double value) { minValue.set(value); }

    // Верхнее значение оси
    private final DoubleProperty maxValue = new SimpleDoubleProperty(10);
    public DoubleProperty maxValueProperty() { return maxValue; }
    public double getMaxValue() { return maxValue.get(); }
    public void setMaxValue(double value) { maxValue.set(value); }

    // Отображаемая статистика
    private final Property<StatisticViewModel> statistic = new SimpleObjectProperty<StatisticViewModel>(null);
	public Property<StatisticViewModel> statisticProperty() { return statistic; }
	public StatisticViewModel getStatistic() { return statistic.getValue(); }
	public void setStatistic(StatisticViewModel value) { statistic.setValue(value); }

    // ChangeListeners
    private final ChangeListener<Number> widthChangeListener = (observable, oldValue, newValue) -> draw();
    /**
     * The fields keep strong references to the lambdas for as long as the axis lives, while the
     * properties only hold these weak wrappers.
     */
    private final WeakChangeListener<Number> weakWidthChangeListener = new WeakChangeListener(widthChangeListener);
    private final ChangeListener<Number> heightChangeListener = (observable, oldValue, newValue) -> draw();
    private final WeakChangeListener<Number> weakHeightChangeListener = new WeakChangeListener(heightChangeListener);
    private final ChangeListener<Number> tickCountChangeListener = (observable, oldValue, newValue) -> draw();
    private final WeakChangeListener<Number> weakTickCountChangeListener = new WeakChangeListener(tickCountChangeListener);
    /**
     * Calls draw() itself because updateRange() may leave the bounds unchanged, and then no bound
     * listener would fire.
     */
    private final ChangeListener<Boolean> autoChangeListener = (observable, oldValue, newValue) -> { updateRange(); draw(); };
    private final WeakChangeListener<Boolean> weakAutoChangeListener = new WeakChangeListener(autoChangeListener);
    private final ChangeListener<Number> minValueChangeListener = (observable, oldValue, newValue) -> draw();
    private final WeakChangeListener<Number> weakMinValueChangeListener = new WeakChangeListener(minValueChangeListener);
    private final ChangeListener<Number> maxValueChangeListener = (observable, oldValue, newValue) -> draw();
    private final WeakChangeListener<Number> weakMaxValueChangeListener = new WeakChangeListener(maxValueChangeListener);
    /**
     * Only recomputes the bounds; the redraw comes from the minimum and maximum listeners, and
     * only if a bound actually changes.
     */
    private final ChangeListener<StatisticViewModel> statisticChangeListener = (observable, oldValue, newValue) -> updateRange(newValue);
    private final WeakChangeListener<StatisticViewModel> weakStatisticChangeListener = new WeakChangeListener<StatisticViewModel>(statisticChangeListener);

    // Вспомога
    private final List<ChartAxisYLabel> YMarkers = new ArrayList<ChartAxisYLabel>();
    private Label numberNameLabel;

    /** Конструктор класса ChartValueAxis
     */
    public ChartValueAxis(Chart chart)
    {
        // Получить экземпляр графика
        this.chart.setValue(chart);

        // Инициализация
        initialize();

        // Для подписки на события
        initializeEvents();
    }

    /**
     * Стиль и подпись порядка чисел
     */
    private void initialize()
    {
        getStyleClass().setAll("axis-value-pane");
        
        numberNameLabel = new Label();
        // Places the scale name 15 px above the pane's top edge, over the first value label.
        numberNameLabel.setLayoutY(-15);
        numberNameLabel.setLayoutX(50);
        getChildren().add(numberNameLabel);
    }

    /**
     * Для полдписки на события
     */
    private void initializeEvents()
    {
        widthProperty().addListener(weakWidthChangeListener);
        heightProperty().addListener(weakHeightChangeListener);
        tickCount.addListener(weakTickCountChangeListener);
        auto.addListener(weakAutoChangeListener);
        minValue.addListener(weakMinValueChangeListener);
        maxValue.addListener(weakMaxValueChangeListener);
        statistic.addListener(weakStatisticChangeListener);
    }

    /**
     * Инициализация экземпляров Lable для значений по оси Y
     */
    private void updateLabelCount()
    {
        // Existing labels are reused: surplus ones are removed from the end, and missing ones are
        // appended both to the list and to the pane's children.
        if (YMarkers.size() > tickCount.get())
            while (YMarkers.size() > tickCount.get())
            {
                getChildren().remove(YMarkers.get(YMarkers.size() - 1));
                YMarkers.remove(YMarkers.size() - 1);
            }
        else if (YMarkers.size() < tickCount.get())
            while (YMarkers.size() < tickCount.get())
            {
                ChartAxisYLabel label = new ChartAxisYLabel();
                label.getStyleClass().setAll("chart-axis-label-text");
                YMarkers.add(label);
                this.getChildren().add(label);
            }

        // Equal value steps from top to bottom, e.g. min 0, max 10 and 11 labels give a step of 1
        // and texts 10, 9, … 0.
        double canvasGridCurrentValuePerTick = (maxValue.get() - minValue.get()) / (YMarkers.size() - 1);
        double currentValue = maxValue.get();
        int digitSeparator;
        // The divisor uses the same digit thresholds as updateNumberName, so, e.g., a maximum of
        // 25000 has 5 digits, is divided by 1000 and shows as 25.00 under the thousands label.
        int digitCount = getDigitCount(minValue.get(), maxValue.get());
        
        if (digitCount > 9)
        {
        	digitSeparator = (int) Math.pow(10, 9);        	
        }
        else if (digitCount > 6)
        	digitSeparator = (int) Math.pow(10, 6);
        else if (digitCount > 3)
        	digitSeparator = (int) Math.pow(10, 3);
        else
        	digitSeparator = (int) Math.pow(10, 0);
        
        for (ChartAxisYLabel yMarker : YMarkers)
        {
            // Padding is reset on every draw, for new and reused labels alike.
            yMarker.setPadding(new Insets(0, 0, 0, 0));
            double displayValue = currentValue / digitSeparator;
            // String.format uses the default locale, so the decimal separator can be a comma.
            yMarker.setText(String.format("%.2f", displayValue));
            // The label keeps the unscaled value, while only its text is divided.
            yMarker.setValue(currentValue);
            currentValue -= canvasGridCurrentValuePerTick;
        }
    }

    /**
     * Расположить подписи равномерно по высоте оси
     */
    private void updateLabelLocations()
    {
        // The first label sits 9 px above the top edge, and each next one sits one step lower;
        // e.g. height 200 with 11 ticks gives a step of 20 and positions -9, 11, … 191.
        double layoutY = -9;
        // Spacing uses tickCount, not the list size; the two match only because draw() runs
        // updateLabelCount first.
        double canvasGridCurrentYDistancePerTick = getHeight() / (tickCount.get() - 1);

        for (ChartAxisYLabel marker : YMarkers)
        {            
            marker.setLayoutX(Chart.snap(0));
            marker.setLayoutY(Chart.snap(layoutY));
            layoutY += canvasGridCurrentYDistancePerTick;
        }
    }

    /**
     * Обновить
     */
    private void draw()
    {
    	// Order matters: positions are computed over the label list that updateLabelCount has just
    	// resized to tickCount.
    	updateNumberName();
        updateLabelCount();
        updateLabelLocations();
    }
    
    /**
     * Подпись порядка чисел по количеству разрядов
     */
    private void updateNumberName()
    {
        // Picks the scale by the digit count of the largest absolute bound: above 12 digits
        // trillions, above 9 billions, above 6 millions, above 3 thousands, otherwise no name;
        // e.g. 1500000 has 7 digits and gets the millions abbreviation.
        int digitCount = getDigitCount(minValue.get(), maxValue.get());
        
        if (digitCount > 12)
        	numberNameLabel.setText("трлн.");
        else if (digitCount> 9)
        	numberNameLabel.setText("млрд.");
        else if (digitCount > 6)
        	numberNameLabel.setText("млн.");
        else if (digitCount > 3)
        	numberNameLabel.setText("тыс.");
        else
        	numberNameLabel.setText("");
    }

    /**
     * Recomputes the bounds from the current statistic; callers need it after a mode or date axis
     * change, which nothing here listens to.
     */
    public void updateRange()
    {
        updateRange(statistic.getValue());
    }

    private void updateRange(StatisticViewModel statistic)
    {
        // A mode other than WEEKLY or DAILY leaves the bounds as they are.
        switch(mode.getValue())
        {
            case WEEKLY:
                updateRangeWeekly(statistic);
                break;
            case DAILY:
                updateRangeDaily(statistic);
                break;
        }
    }

    private void updateRangeWeekly(StatisticViewModel statistic)
    {
        if (statistic == null || !auto.get())
            return;

        // Keeps the weeks whose end date lies between the date axis start and end dates, both ends
        // included.
        List<WeeklyStatisticsViewModel> weeks = statistic.getWeekly().stream()
                .filter(x -> (x.getWeekEnd().isEqual(chart.getValue().getDateAxis().getStartDate()) || x.getWeekEnd().isAfter(chart.getValue().getDateAxis().getStartDate()))
                    && (x.getWeekEnd().isEqual(chart.getValue().getDateAxis().getEndDate()) || x.getWeekEnd().isBefore(chart.getValue().getDateAxis().getEndDate()))).collect(Collectors.toList());
        // With no matching weeks both bounds fall back to 0; e.g. actuals 40, 55 and 70 give min
        // 40 and max 70.
        double max = weeks.stream().map(WeeklyStatisticsViewModel::getActual).max(Comparator.naturalOrder()).orElse(0.0);
        double min = weeks.stream().map(WeeklyStatisticsViewModel::getActual).min(Comparator.naturalOrder()).orElse(0.0);
        // Adds 20% headroom to the maximum only, so the example's max becomes 84 while min stays
        // 40.
        max += 0.2*max;

        // Reversed statistics swap the bounds, so the smallest actual appears at the top of the
        // axis.
        if (statistic.isReversed())
        {
            // Bound properties are skipped, because setting a bound JavaFX property throws.
            if (!maxValueProperty().isBound())
                setMaxValue(min);

            if (!minValueProperty().isBound())
                setMinValue(max);
        }
        else
        {
            if (!maxValueProperty().isBound())
                setMaxValue(max);

            if (!minValueProperty().isBound())
                setMinValue(min);
        }
    }

    private void updateRangeDaily(StatisticViewModel statistic)
    {
        if (statistic == null || statistic.getWeekly() == null || !auto.get())
            return;

        // Daily mode shows a single week: the first one whose end date equals the date axis end
        // date; if no week matches, the bounds stay unchanged.
        WeeklyStatisticsViewModel selectedWeek = statistic.getWeekly().stream().filter(x -> x.getWeekEnd().isEqual(chart.getValue().getDateAxis().getEndDate())).findFirst().orElse(null);

        if (selectedWeek == null)
            return;

        double max = 0;
        double min = 0;
        switch (statistic.getType())
        {
            // Cumulative keeps min at 0 and sets max to the week's total, raised to the quota if
            // that is larger; e.g. days 3, 4 and 5 with quota 15 give max 15, then 18 after the
            // headroom.
            case Cumulative:
                max = 0;
                min = 0;
                if (selectedWeek.getDailyStatistics() != null)
                {
                    for (DailyStatisticsViewModel day : selectedWeek.getDailyStatistics())
                        max += day.getActual();

                    if (selectedWeek.getQuota() > max)
                        max = selectedWeek.getQuota();
                }
                break;
            // Averaged takes the largest and smallest single daily actual and raises max to the
            // quota if the quota is larger.
            case Averaged:
                // Sentinel starting values let the first day replace both bounds; after the loop,
                // any sentinel that is still there is turned into 0.
                max = Double.MIN_VALUE;
                min = Double.MAX_VALUE;
                if (selectedWeek.getDailyStatistics() != null)
                {
                    for (DailyStatisticsViewModel day : selectedWeek.getDailyStatistics())
                    {
                        if (day.getActual() > max)
                            max = day.getActual();

                        if (day.getActual() < min)
                            min = day.getActual();
                    }
                    if (selectedWeek.getQuota() > max)
                        max = selectedWeek.getQuota();
                }
                break;
            // Custom spans the daily actuals like Averaged, but ignores the quota.
            case Custom:
                max = Double.MIN_VALUE;
                min = Double.MAX_VALUE;
                if (selectedWeek.getDailyStatistics() != null)
                {
                    for (DailyStatisticsViewModel day : selectedWeek.getDailyStatistics())
                    {
                        if (day.getActual() > max)
                            max = day.getActual();

                        if (day.getActual() < min)
                            min = day.getActual();
                    }
                }
                break;
        }

        // With no daily values, the bounds that were not reached fall back to 0, as in weekly mode.
        if (min == Double.MAX_VALUE)
            min = 0;
        if (max == Double.MIN_VALUE)
            max = 0;

        // Same 20% headroom as in weekly mode, added before the bounds are swapped for reversed
        // statistics.
        max += 0.2*max;

        if (statistic.isReversed())
        {
            if (!maxValueProperty().isBound())
                setMaxValue(min);

            if (!minValueProperty().isBound())
                setMinValue(max);
        }
        else
        {
            if (!maxValueProperty().isBound())
                setMaxValue(max);

            if (!minValueProperty().isBound())
                setMinValue(min);
        }
    }

    // Количество разрядов в наибольшем по модулю значении оси
    private static int getDigitCount(double min, double max)
    {   
        // Counts integer digits as ceil(log10(|v| + 0.5)); the 0.5 makes powers of ten count
        // correctly, e.g. 1000 gives 4 digits and 999 gives 3. Magnitudes below 0.5 give 0, and
        // exactly 0 returns 1, and both cases fall into the branch with no scale name.
        double maxAxisValue = Math.max(Math.abs(min), Math.abs(max));
        return maxAxisValue == 0.0 ? 1 : (int)Math.ceil(Math.log10(Math.abs(maxAxisValue) + 0.5));
    }
}
