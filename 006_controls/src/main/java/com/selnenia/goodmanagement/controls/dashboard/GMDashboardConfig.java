package com.selnenia.goodmanagement.controls.dashboard;

import java.util.List;

/**
 * Config which contains list of {@link GMWidgetConfig} objects for loading dashboard.
 * This is helper configuration object.
 *
 */
public class GMDashboardConfig {

    /**
     * Holds the widget configs.
     */
    private List<GMWidgetConfig> widgets;

    /**
     * Holds the dashboard name.
     */
    private String name;

    /**
     * Leaves widgets null until setWidgets is called; GMDashboard treats a null list as no
     * widgets.
     */
    public GMDashboardConfig() {
    }

    /**
     * {@link GMDashboardConfig#widgets}
     */
    public List<GMWidgetConfig> getWidgets() {
        return this.widgets;
    }

    /**
     * {@link GMDashboardConfig#widgets}
     */
    public void setWidgets(List<GMWidgetConfig> widgets) {
        this.widgets = widgets;
    }

    /**
     * {@link GMDashboardConfig#name}
     */
    public String getName() {
        return this.name;
    }

    /**
     * {@link GMDashboardConfig#name}
     */
    public void setName(String name) {
        this.name = name;
    }
}
