package com.selnenia.goodmanagement.controls.dashboard;

import java.util.Map;

/**
 * Saved form of one dashboard widget: its options, such as "widget" (the widget name) and
 * "location" (its location as text).
 */
public class GMWidgetConfig {

    /**
     * Holds the widget options.
     */
    private Map<String, String> options;

    /**
     * The options stay null until setOptions is called.
     */
    public GMWidgetConfig() {
    }

    /**
     * {@link GMWidgetConfig#options}
     */
    public Map<String, String> getOptions() {
        return this.options;
    }

    /**
     * {@link GMWidgetConfig#options}
     */
    public void setOptions(Map<String, String> options) {
        // The map is stored as given, without a copy.
        this.options = options;
    }
}
