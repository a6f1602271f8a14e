/*
 * Base control for dashboard widgets that holds the owning dashboard, the widget's placement as a
 * WidgetLocation, its name, a dragged flag and a resizer, all as JavaFX properties. The
 * constructor sets the base style class, stores the dashboard and then passes the widget to
 * DashboardWidgetUtility.makeResizable. updateLocation turns the current pixel position and size
 * back into fractions of the dashboard's size.
 */
package com.selnenia.goodmanagement.controls.dashboard.widgets;

import com.selnenia.goodmanagement.controls.dashboard.GMDashboard;
import com.selnenia.goodmanagement.controls.records.WidgetLocation;
import com.selnenia.goodmanagement.controls.utils.DashboardWidgetUtility;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.control.Control;

public abstract class GMWidget extends Control {
    private final String STYLE_CLASS = "gm-widget";

    private final ObjectProperty<GMDashboard> dashboard = new SimpleObjectProperty<>();
    private final ObjectProperty<WidgetLocation> location = new SimpleObjectProperty<>();
    private final StringProperty name = new SimpleStringProperty("widget");
    private final BooleanProperty dragged = new SimpleBooleanProperty(false);
    private final ObjectProperty<DashboardWidgetUtility> resizer = new SimpleObjectProperty(null);

    public GMWidget(GMDashboard dashboard) {
       // initialize() can be overridden and runs here before any subclass field initializers, so
       // an override can rely only on compile-time constants; setAll also clears any style classes
       // already present.
       initialize();
       setDashboard(dashboard);
       //Добавляем возможность изменения размера виджета
       DashboardWidgetUtility.makeResizable(this);
    }

    protected void initialize() {
        this.getStyleClass().setAll(STYLE_CLASS);
    }

    /**
     * Сохранить новые координаты и
     * размеры виджета
     */
    public void updateLocation(){
       // Uses the dashboard's current size, so a dashboard must be set and already laid out with a
       // real size.
       double totalWidth = getDashboard().getWidth();
       double totalHeight = getDashboard().getHeight();
       // Each value is a fraction of the dashboard. On a 1000 by 800 dashboard, a widget
       // translated to (250, 200) and sized 500 by 400 gets (0.25, 0.25, 0.5, 0.5). A dashboard
       // with zero width or height gives infinite or NaN fractions, since double division does not
       // throw.
       WidgetLocation location = new WidgetLocation(getTranslateX() / totalWidth,
               getTranslateY() / totalHeight,
               getWidth() / totalWidth,
               getHeight() / totalHeight);

        setLocation(location);
    }

   public GMDashboard getDashboard() {
      return dashboard.get();
   }
   public ObjectProperty<GMDashboard> dashboardProperty() {
      return dashboard;
   }
   public void setDashboard(GMDashboard selectedTerminal) {
      this.dashboard.set(selectedTerminal);
   }

   public WidgetLocation getLocation() {
      return location.get();
   }
   public ObjectProperty<WidgetLocation> locationProperty() {
      return location;
   }
   public void setLocation(WidgetLocation location) {
      locationProperty().set(location);
   }

    public String getName() {
        return name.get();
    }

    public StringProperty nameProperty() {
        return name;
    }

    public void setName(String name) {
        nameProperty().set(name);
    }

    public boolean isDragged() {
        return dragged.get();
    }

    public BooleanProperty draggedProperty() {
        return dragged;
    }

    public void setDragged(boolean dragged) {
        draggedProperty().set(dragged);
    }

    public DashboardWidgetUtility getResizer() {
        return resizer.get();
    }

    public Property<DashboardWidgetUtility> resizerProperty() {
        return resizer;
    }

    public void setResizer(DashboardWidgetUtility resizer) {
        this.resizerProperty().setValue(resizer);
    }
}
