/*
 * A settings holder for a workspace that keeps its dashboard configurations as a list, which
 * starts out empty.
 */
package com.selnenia.goodmanagement.controls.assistant.settings;

import com.selnenia.goodmanagement.controls.dashboard.GMDashboardConfig;

import java.util.ArrayList;
import java.util.List;

public class GMWorkspaceConfig
{
    private List<GMDashboardConfig> dashboards;

    public GMWorkspaceConfig() {
        dashboards = new ArrayList<>();
    }

    /**
     * Returns the stored list itself, so changes made by callers change this config.
     */
    public List<GMDashboardConfig> getDashboards() {
        return dashboards;
    }

    /**
     * Replaces the list reference directly, without copying it.
     */
    public void setDashboards(List<GMDashboardConfig> dashboards) {
        this.dashboards = dashboards;
    }
}
