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
 * Создан для визуального отображения целей пользователя.
 *
 * @see GMWidget
 * @see GMDashboard
 * @see Skin
 */
public class GMPlanningWidget extends GMWidget {

    //region Fields

    /** Стиль для оформления составных элементов виджета. */
    private final String STYLE_CLASS = "gm-planning-widget";
    /** Путь к css-файлу. */
    private final String STYLESHEET = ResourceManager.load("css/GMPlanningWidget.css");
    /** Установленный период для отображения в целях пользователя. */
    private final ObjectProperty<PlanningDateRange> dateRange = new SimpleObjectProperty<>(PlanningDateRange.DAY);
    /** Дата используемая для отображения целей пользователя. */
    private final ObjectProperty<LocalDate> date = new SimpleObjectProperty<>(LocalDate.now());
    /** Дата окончания рабочей недели для отображения целей пользователя. */
    private final ObjectProperty<DayOfWeek> weekend = new SimpleObjectProperty<>(DayOfWeek.THURSDAY);
    /** Текущий процент увеличения размера ячейки. */
    private final DoubleProperty weeklyZoom = new SimpleDoubleProperty(1);
    /** Статус открытия/закрытия бокового меню. */
    private final BooleanProperty menuOpened = new SimpleBooleanProperty(true);
    /** Развёрнутый объект цели пользователя. */
    private final ObjectProperty<GMPlanningWidgetSkin.ObjectiveBoard.ObjectiveBoardItem> expandedItem = new SimpleObjectProperty<>(null);
    /** Панель для отображения основной информацию о цели. */
    private final ObjectProperty<GMPlanningWidgetSkin.ObjectiveBoard.ObjectiveBoardItem> detailedItem = new SimpleObjectProperty<>(null);
    /** Быстрый запрос для фильтрации. */
    private final FilterQuery query = new FilterQuery(this);

    /**
     * Set only when JavaFX asks for the default skin; until then it is null and the show*Dialog
     * methods throw.
     */
    private GMPlanningWidgetSkin skin;

    //endregion

    //region Constructors

    public GMPlanningWidget(GMDashboard dashboard) {
        // The base constructor calls the overridden initialize(); STYLE_CLASS is a compile-time
        // constant, so "gm-widget" and "gm-planning-widget" are already set then.
        super(dashboard);

        // Called again; setAll in the base initialize() resets the list, so no class is doubled.
        initialize();
        setName("planning");
        // Half of the dashboard's width and height, anchored at the top-left.
        setLocation(new WidgetLocation(0, 0, 0.5, 0.5));

        // Bound one way, so the query always follows the widget's date and period; setting them on
        // the query directly throws while bound.
        query.dateProperty().bind(dateProperty());
        query.dateRangeProperty().bind(dateRangeProperty());
    }

    // endregion

    //region Overridden methods

    @Override
    protected void initialize() {
        super.initialize();
        //Назначаем установленный стиль для элемента: gm-planning-widget

        getStyleClass().add(STYLE_CLASS);
    }

    @Override
    protected Skin<?> createDefaultSkin() {
        // Kept so the public dialog methods can reach the skin, which owns the dialogs.
        skin = new GMPlanningWidgetSkin(this);
        return skin;
    }

    @Override
    public String getUserAgentStylesheet() {
        // Loaded once per widget when the field is initialized and returned on every request.
        return STYLESHEET;
    }

    //endregion

    //region Properties

    public PlanningDateRange getDateRange() {
        return dateRange.get();
    }

    public ObjectProperty<PlanningDateRange> dateRangeProperty() {
        return dateRange;
    }

    public void setDateRange(PlanningDateRange dateRange) {
        this.dateRangeProperty().set(dateRange);
    }

    public LocalDate getDate() {
        return date.get();
    }

    public ObjectProperty<LocalDate> dateProperty() {
        return date;
    }

    public void setDate(LocalDate date) {
        this.dateProperty().set(date);
    }

    public DayOfWeek getWeekend() {
        return weekend.get();
    }

    public ObjectProperty<DayOfWeek> weekendProperty() {
        return weekend;
    }

    public void setWeekend(DayOfWeek weekend) {
        this.weekendProperty().set(weekend);
    }

    public double getWeeklyZoom() {
        return weeklyZoom.get();
    }

    public DoubleProperty weeklyZoomProperty() {
        return weeklyZoom;
    }

    public void setWeeklyZoom(double weeklyZoom) {
        this.weeklyZoomProperty().set(weeklyZoom);
    }

    public boolean isMenuOpened() {
        return menuOpened.get();
    }

    public BooleanProperty menuOpenedProperty() {
        return menuOpened;
    }

    public void setMenuOpened(boolean menuOpened) {
        this.menuOpenedProperty().set(menuOpened);
    }

    public GMPlanningWidgetSkin.ObjectiveBoard.ObjectiveBoardItem getExpandedItem() {
        return expandedItem.get();
    }

    public ObjectProperty<GMPlanningWidgetSkin.ObjectiveBoard.ObjectiveBoardItem> expandedItemProperty() {
        return expandedItem;
    }

    public void setExpandedItem(GMPlanningWidgetSkin.ObjectiveBoard.ObjectiveBoardItem expandedItem) {
        this.expandedItemProperty().set(expandedItem);
    }

    public GMPlanningWidgetSkin.ObjectiveBoard.ObjectiveBoardItem getDetailedItem() {
        return detailedItem.get();
    }

    public ObjectProperty<GMPlanningWidgetSkin.ObjectiveBoard.ObjectiveBoardItem> detailedItemProperty() {
        return detailedItem;
    }

    public void setDetailedItem(GMPlanningWidgetSkin.ObjectiveBoard.ObjectiveBoardItem detailedItem) {
        this.detailedItemProperty().set(detailedItem);
    }

    public FilterQuery getQuery() {
        return query;
    }

    //endregion

    //region Public methods

    public void showCreateDialog(LocalDate date) {
        // Fails with a NullPointerException if called before the skin exists, that is, before the
        // control has been shown.
        skin.showCreateDialog(date);
    }

    public void showEditDialog(ObjectiveViewModel objective) {
        skin.showEditDialog(objective);
    }

    public void showRepeatDialog(ObjectiveViewModel objective) {
        skin.showRepeatDialog(objective);
    }

    //endregion
}
