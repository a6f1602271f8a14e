/*
 * Creates dashboard widgets by name and gives each new widget the dashboard passed to the
 * constructor.
 */
package com.selnenia.goodmanagement.controls.utils;

import com.selnenia.goodmanagement.controls.dashboard.GMDashboard;
import com.selnenia.goodmanagement.controls.dashboard.widgets.GMContactsWidget;
import com.selnenia.goodmanagement.controls.dashboard.widgets.GMPlanningWidget;
import com.selnenia.goodmanagement.controls.dashboard.widgets.GMPolicyWidget;
import com.selnenia.goodmanagement.controls.dashboard.widgets.GMStatisticsWidget;
import com.selnenia.goodmanagement.controls.dashboard.widgets.GMWidget;

public class WidgetFactory {
	
	private final GMDashboard dashboard;

    public WidgetFactory(GMDashboard dashboard) {
    	this.dashboard = dashboard;
    }

    /**
     * Returns a new instance on every call. A null name yields null, and any name other than
     * planning, contacts, statistics or policy throws IllegalArgumentException. For example,
     * "Planning" throws because the match is case-sensitive.
     */
    public GMWidget getWidget(String name) {
    	if (name == null) {
    		return null;
    	}
    	
        GMWidget widget;
        switch (name) {
            case "planning" -> widget = new GMPlanningWidget(dashboard);
            case "contacts" -> widget = new GMContactsWidget(dashboard);
            case "statistics" -> widget = new GMStatisticsWidget(dashboard);
            case "policy" -> widget = new GMPolicyWidget(dashboard);
            default -> throw new IllegalArgumentException();
        }
        
        return widget;
    }
}
