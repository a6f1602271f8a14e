/*
 * Base JavaFX control for dashboard widgets, keeping the owning dashboard, a location stored as
 * fractions of the dashboard size, a short name and a drag flag as observable properties. The
 * constructor runs the overridable initialize() first, then stores the dashboard, and last hands
 * the widget to DashboardWidgetUtility.makeResizable. updateLocation() turns the widget's current
 * pixel position and size into those fractions, so it needs a dashboard that is already set and
 * laid out.
 */
package com.selnenia.goodmanagement.controls.dashboard.widgets;

import com.selnenia.goodmanagement.controls.dashboard.GMDashboard;
import com.selnenia.goodmanagement.controls.records.WidgetLocation;
import com.selnenia.goodmanagement.controls.utils.DashboardWidgetUtility;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.control.Control;

/**
 * Абстрактный класс виджета.
 * Создан для описания виджета.
 *
 * @see Control
 */
public abstract class GMWidget extends Control {

    //region Fields

    /** Стиль для оформления составных элементов виджета. */
    private final String STYLE_CLASS = "gm-widget";
    /** Управляющей панель, владеющая данным виджетом. */
    private final ObjectProperty<GMDashboard> dashboard = new SimpleObjectProperty<>();
    /** Расположение виджета на экране. */
    private final ObjectProperty<WidgetLocation> location = new SimpleObjectProperty<>();
    /** Короткое название виджета. */
    private final StringProperty name = new SimpleStringProperty("widget");
    /** Мод перемещения виджета. */
    private final BooleanProperty dragged = new SimpleBooleanProperty(false);

    //endregion

    //region Constructors

    public GMWidget(GMDashboard dashboard) {
        // initialize() is overridable and runs here, before any subclass field initializers have
        // run, so an override can only rely on subclass fields that are compile-time constants.
        initialize();
        setDashboard(dashboard);

        DashboardWidgetUtility.makeResizable(this);
    }

    // endregion

    //region Protected methods

    /** Инициализация элементов виджета: gm-widget. */
    protected void initialize() {
        // setAll replaces the whole list, so a repeated call resets it to gm-widget alone, and a
        // subclass adds its own class after calling super.
        getStyleClass().setAll(STYLE_CLASS);
    }

    //endregion

    //region Public methods

    /** Расчитать расположение виджета в зависимости от доступного разрешения дашборда. */
    public void updateLocation() {
        double totalWidth = getDashboard().getWidth();
        double totalHeight = getDashboard().getHeight();

        // Each pixel value is divided by the matching dashboard dimension: translateX 300 on a
        // 1200-wide dashboard gives 0.25, and a widget width of 600 gives 0.5; a zero dashboard
        // width or height gives infinite or NaN fractions.
        WidgetLocation location = new WidgetLocation(
                getTranslateX() / totalWidth,
                getTranslateY() / totalHeight,
                getWidth() / totalWidth,
                getHeight() / totalHeight);

        setLocation(location);
    }

    //endregion

    //region Properties

    public GMDashboard getDashboard() {
        return dashboard.get();
    }

    public ObjectProperty<GMDashboard> dashboardProperty() {
        return dashboard;
    }

    public void setDashboard(GMDashboard dashboard) {
        this.dashboard.set(dashboard);
    }

    public WidgetLocation getLocation() {
        return location.get();
    }

    public ObjectProperty<WidgetLocation> locationProperty() {
        return location;
    }

    public void setLocation(WidgetLocation location) {
        this.locationProperty().set(location);
    }

    public String getName() {
        return name.get();
    }

    public StringProperty nameProperty() {
        return name;
    }

    public void setName(String name) {
        this.nameProperty().set(name);
    }

    public boolean isDragged() {
        return dragged.get();
    }

    public BooleanProperty draggedProperty() {
        return dragged;
    }

    public void setDragged(boolean dragged) {
        this.draggedProperty().set(dragged);
    }

    //endregion
}
