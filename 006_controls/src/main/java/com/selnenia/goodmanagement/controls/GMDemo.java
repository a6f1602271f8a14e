/*
 * Sets up a dashboard widget that replaces its style classes with gm-demo, is drawn by GMDemoSkin,
 * and loads its own stylesheet per instance as the user-agent stylesheet.
 */
package com.selnenia.goodmanagement.controls;

import com.selnenia.goodmanagement.controls.dashboard.GMDashboard;
import com.selnenia.goodmanagement.controls.dashboard.widgets.GMWidget;
import com.selnenia.goodmanagement.controls.skins.GMDemoSkin;

import javafx.scene.control.Skin;

public class GMDemo extends GMWidget {
    private final String STYLE_CLASS = "gm-demo";
    private final String STYLESHEET = ResourceManager.load("css/GMDemo.css");

    public GMDemo(GMDashboard dashboard) {
        super(dashboard);
        // Runs after the GMWidget constructor has finished, so the gm-demo style class is set
        // last.
        initialize();
    }

    @Override
    protected void initialize() {
        getStyleClass().setAll(STYLE_CLASS);
    }

    @Override
    protected Skin<?> createDefaultSkin() {
        return new GMDemoSkin(this);
    }

    @Override
    public String getUserAgentStylesheet() {
        return STYLESHEET;
    }
}
