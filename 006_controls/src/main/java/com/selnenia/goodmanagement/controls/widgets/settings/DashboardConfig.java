/*
 * Holds a dashboard setting, the planning date range, as a plain mutable field that stays null
 * until set.
 */
package com.selnenia.goodmanagement.controls.widgets.settings;

import com.selnenia.goodmanagement.controls.enums.PlanningDateRange;

public class DashboardConfig {
    private PlanningDateRange dateRange;

    public PlanningDateRange getDateRange() {
        return dateRange;
    }

    public void setDateRange(PlanningDateRange dateRange) {
        this.dateRange = dateRange;
    }
}
