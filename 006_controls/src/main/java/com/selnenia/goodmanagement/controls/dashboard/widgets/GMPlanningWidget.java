/*
 * Holds the state of a planning board that shows objectives for a chosen period: the selected date
 * and range, the weekday treated as the weekend, a weekly zoom factor, whether the menu is open,
 * and which board items are expanded or opened in detail. A FilterQuery built on this widget has
 * its date and range bound to the widget's own properties, so changing either one updates the
 * query. The skin is created in createDefaultSkin and kept in a field. The dialog and objective
 * methods only forward to that skin, so they work only after JavaFX has asked the control for its
 * skin.
 */
package com.selnenia.goodmanagement.controls.dashboard.widgets;

import com.selnenia.goodmanagement.classes.models.planning.ObjectiveViewModel;
import com.selnenia.goodmanagement.controls.ResourceManager;
import com.selnenia.goodmanagement.controls.dashboard.GMDashboard;
import com.selnenia.goodmanagement.controls.enums.PlanningDateRange;
import com.selnenia.goodmanagement.controls.records.WidgetLocation;
import com.selnenia.goodmanagement.controls.skins.dashboard.widgets.GMPlanningWidgetSkin;
import com.selnenia.goodmanagement.controls.utils.FilterQuery;

import java.time.DayOfWeek;
import java.time.LocalDate;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.Skin;

/**
 * Виджет планирования.
 * Отображает доску целей в выбранный период.
 */
public class GMPlanningWidget extends GMWidget {
    /**
     * This is a compile-time constant, so its value already exists when the base constructor makes
     * the first initialize() call, before this class's other field initializers have run.
     */
    private final String STYLE_CLASS = "gm-planning-widget";
    /**
     * Loaded once per widget and returned by getUserAgentStylesheet, which JavaFX uses as this
     * control's default stylesheet.
     */
    private final String STYLESHEET = ResourceManager.load("css/GMPlanningWidget.css");

    private final ObjectProperty<PlanningDateRange> dateRange = new SimpleObjectProperty<>(PlanningDateRange.DAY);
    /**
     * Starts at the day the widget is created; combined with the DAY range above, a new widget
     * starts on today alone.
     */
    private final ObjectProperty<LocalDate> date = new SimpleObjectProperty<>(LocalDate.now());
    private final ObjectProperty<DayOfWeek> weekend = new SimpleObjectProperty<>(DayOfWeek.THURSDAY);
    private final DoubleProperty weeklyZoom = new SimpleDoubleProperty(1.0);
    private final BooleanProperty menuOpened = new SimpleBooleanProperty(true);
    /**
     * Both item properties start as null, meaning no board item is expanded or opened in detail;
     * their values are items of the skin's objective board.
     */
    private final ObjectProperty<GMPlanningWidgetSkin.ObjectiveBoard.ObjectiveBoardItem> expandedItem = new SimpleObjectProperty<GMPlanningWidgetSkin.ObjectiveBoard.ObjectiveBoardItem>(null);
    private final ObjectProperty<GMPlanningWidgetSkin.ObjectiveBoard.ObjectiveBoardItem> detailedItem = new SimpleObjectProperty<GMPlanningWidgetSkin.ObjectiveBoard.ObjectiveBoardItem>(null);
    /**
     * Built during field initialization, before the constructor body binds its date and range;
     * once bound, those two query properties follow the widget and cannot be set on the query
     * directly.
     */
    private final FilterQuery query =  new FilterQuery(this);
    /**
     * Null until createDefaultSkin runs, and every dialog and objective method below dereferences
     * it.
     */
    private GMPlanningWidgetSkin skin;

    public GMPlanningWidget(GMDashboard dashboard){
        super(dashboard);
        initialize();
        // The constructor runs initialize() once through GMWidget and again here; each run resets
        // the list to "gm-widget" through the base initialize() and adds "gm-planning-widget", so
        // both style classes end up set once.
        setName("planning");
        setLocation(new WidgetLocation(0,0,0.5,0.5));
        // A binding rather than a one-time copy keeps the query in step with every later setDate
        // and setDateRange call.
        query.dateProperty().bind(dateProperty());
        query.dateRangeProperty().bind(dateRangeProperty());
    }

    @Override
    protected void initialize() {
        super.initialize();
        getStyleClass().add(STYLE_CLASS);
    }

    @Override
    protected Skin<?> createDefaultSkin() {
        // The returned skin is also stored so the widget can forward dialog and objective calls to
        // this same instance.
        skin = new GMPlanningWidgetSkin(this);
        return skin;
    }

    @Override
    public String getUserAgentStylesheet() {
        return STYLESHEET;
    }

    /**
     * Диапазон дат 
     * @return
     */
    public PlanningDateRange getDateRange() {
        return dateRange.get();
    }

    public ObjectProperty<PlanningDateRange> dateRangeProperty() {
        return dateRange;
    }

    public void setDateRange(PlanningDateRange dateRange) {
        dateRangeProperty().set(dateRange);
    }

    /**
     * Выбранная дата 
     * @return
     */
    public LocalDate getDate() {
        return date.get();
    }

    public ObjectProperty<LocalDate> dateProperty() {
        return date;
    }

    public void setDate(LocalDate date) {
        dateProperty().set(date);
    }

    /**
     * День недели, который считается выходным
     * @return
     */
    public DayOfWeek getWeekend() {
        return weekend.get();
    }

    public ObjectProperty<DayOfWeek> weekendProperty() {
        return weekend;
    }

    public void setWeekend(DayOfWeek weekend) {
        weekendProperty().set(weekend);
    }

    public double getWeeklyZoom() {
        return weeklyZoom.get();
    }

    public DoubleProperty weeklyZoomProperty() {
        return weeklyZoom;
    }

    public void setWeeklyZoom(double weeklyZoom) {
        weeklyZoomProperty().set(weeklyZoom);
    }

    public boolean isMenuOpened() {
        return menuOpened.get();
    }

    public BooleanProperty menuOpenedProperty() {
        return menuOpened;
    }

    public void setMenuOpened(boolean menuOpened) {
        menuOpenedProperty().set(menuOpened);
    }

    public GMPlanningWidgetSkin.ObjectiveBoard.ObjectiveBoardItem getExpandedItem() {
        return expandedItem.get();
    }

    public ObjectProperty<GMPlanningWidgetSkin.ObjectiveBoard.ObjectiveBoardItem> expandedItemProperty() {
        return expandedItem;
    }

    public void setExpandedItem(GMPlanningWidgetSkin.ObjectiveBoard.ObjectiveBoardItem expandedItem) {
        expandedItemProperty().set(expandedItem);
    }

    public GMPlanningWidgetSkin.ObjectiveBoard.ObjectiveBoardItem getDetailedItem() {
        return detailedItem.get();
    }

    public ObjectProperty<GMPlanningWidgetSkin.ObjectiveBoard.ObjectiveBoardItem> detailedItemProperty() {
        return detailedItem;
    }

    public void setDetailedItem(GMPlanningWidgetSkin.ObjectiveBoard.ObjectiveBoardItem detailedItem) {
        detailedItemProperty().set(detailedItem);
    }

    public FilterQuery getQuery() {
        return query;
    }

    /**
     * Показать диалог создания новой цели на
     * указанную дату
     * @param date
     */
    public void showCreateDialog(LocalDate date){
        // Forwards to the skin, which builds and shows the dialog; like each forwarding method
        // below, it needs the skin to have been created first.
        skin.showCreateDialog(date);
    }

    /**
     * Показать диалог редактирования указанной цели
     * @param item
     */
    public void showEditDialog(ObjectiveViewModel item){
        skin.showEditDialog(item);
    }

    /**
     * Показать диалог повторения указанной цели
     * @param item
     */
    public void showRepeatDialog(ObjectiveViewModel item){
        skin.showRepeatDialog(item);
    }

    /**
     * Both go through the skin, which changes the dashboard's list and rebuilds the board.
     */
    public void addObjective(ObjectiveViewModel objective){
        skin.addObjective(objective);
    }

    public void removeObjective(ObjectiveViewModel objective){
        skin.removeObjective(objective);
    }
}
