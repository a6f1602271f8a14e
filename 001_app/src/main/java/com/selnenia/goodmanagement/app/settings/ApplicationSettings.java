/*
 * Holds the application's local settings as one shared object that Gson serializes to and from
 * JSON. It covers the last selected organization, user, terminal and statistics terminal ids, a
 * notification date number and a favourite objective id. It also keeps dashboard widget and window
 * locations keyed by string, plus the dashboard and workspace configs. getInstance builds a
 * default object on first use. initialize installs a loaded object only if nothing has been marked
 * initialized yet, so it must run before any getInstance call.
 */
package com.selnenia.goodmanagement.app.settings;

import com.google.gson.annotations.SerializedName;
import com.selnenia.goodmanagement.controls.assistant.settings.GMWorkspaceConfig;
import com.selnenia.goodmanagement.controls.dashboard.GMDashboardConfig;
import com.selnenia.goodmanagement.controls.records.Location;
import com.selnenia.goodmanagement.controls.records.WindowLocation;

import java.util.HashMap;

public class ApplicationSettings {

    /**
     * Set by whichever of getInstance or initialize runs first; after that initialize is ignored
     * and never replaces the stored instance.
     */
    private static boolean isInitialized = false;

    /**
     * Lazily creates defaults whenever no instance is stored, including after initialize was given
     * null.
     */
    public static ApplicationSettings getInstance() {
        if (applicationSettings == null) {
            applicationSettings = new ApplicationSettings();
            isInitialized = true;
        }

        return applicationSettings;
    }

    public static void initialize(ApplicationSettings applicationSettings) {
        if (!isInitialized) {
            ApplicationSettings.applicationSettings = applicationSettings;
            isInitialized = true;
        }
    }

    /**
     * Stores or overwrites the location for key; the containsKey check followed by replace or put
     * gives the same result as a single put.
     */
    public void setDashboardWidgets(String key, Location listItem) {
        if (dashboardWidgetsLocations.containsKey(key))
            dashboardWidgetsLocations.replace(key, listItem);
        else
            dashboardWidgetsLocations.put(key, listItem);
    }

    /**
     * Returns null when no location was stored for key.
     */
    public WindowLocation getWindowLocation(String key) {
        return windowsLocations.get(key);
    }

    public void setWindowLocations(String key, WindowLocation listItem) {
        if (windowsLocations.containsKey(key))
            windowsLocations.replace(key, listItem);
        else
            windowsLocations.put(key, listItem);
    }

    public GMDashboardConfig getDashboard() {
        return dashboard;
    }

    public void setDashboard(GMDashboardConfig config) {
        this.dashboard = config;
    }

    public GMWorkspaceConfig getWorkspace() {
        return workspace;
    }

    public void setWorkspace(GMWorkspaceConfig config) {
        this.workspace = config;
    }

    public Integer getLastSelectedOrganizationId() { return lastSelectedOrganizationId; }

    public void setLastSelectedOrganizationId(Integer id) { lastSelectedOrganizationId = id; }

    public Integer getLastSelectedUserId() { return lastSelectedUserId; }

    public void setLastSelectedUserId(Integer id) { lastSelectedUserId = id; }

    public Integer getLastTerminalId() {
        return lastTerminalId;
    }

    public void setLastTerminalId(Integer id) {
        lastTerminalId = id;
    }

    public Integer getLastStatisticTerminalId() {
        return lastStatisticTerminalId;
    }

    public void setLastStatisticTerminalId(Integer id) {
        lastStatisticTerminalId = id;
    }

    public Integer getLastNotificationDate() { return lastNotificationDate; }

    public void setLastNotificationDate(Integer date) { lastNotificationDate = date; }

    public Integer getFavouriteObjectiveId() { return favouriteObjectiveId; }

    public void setFavouriteObjectiveId(Integer id) { favouriteObjectiveId = id; }

    private static ApplicationSettings applicationSettings;

    /**
     * Private, so instances come only from getInstance or from Gson. The defaults here keep
     * dashboard, workspace and the window map non-null when the JSON lacks those keys.
     */
    private ApplicationSettings() {

        dashboard = new GMDashboardConfig();
        workspace = new GMWorkspaceConfig();
        windowsLocations = new HashMap<>();
    }

    /**
     * Written under the capitalized name; alternate lets Gson also read the lower-case spelling
     * when loading.
     */
    @SerializedName(value = "LastSelectedOrganizationId",
            alternate = "lastSelectedOrganizationId")
    private Integer lastSelectedOrganizationId;

    @SerializedName(value = "LastSelectedUserId",
            alternate = "lastSelectedUserId")
    private Integer lastSelectedUserId;

    @SerializedName(value = "lastTerminalId")
    private Integer lastTerminalId;

    @SerializedName(value = "lastStatisticTerminalId")
    private Integer lastStatisticTerminalId;

    @SerializedName(value = "lastNotificationDate")
    private Integer lastNotificationDate;

    @SerializedName(value = "FavouriteObjectiveId",
            alternate = "favouriteObjectiveId")
    private Integer favouriteObjectiveId;

    @SerializedName(value = "DashboardWidgets")
    private final HashMap<String, Location> dashboardWidgetsLocations = new HashMap<>();
    /**
     * Has no SerializedName, so Gson uses the field name windowsLocations as the JSON key.
     */
    private final HashMap<String, WindowLocation> windowsLocations;

    @SerializedName("dashboard")
    private GMDashboardConfig dashboard;
    @SerializedName("workspace")
    private GMWorkspaceConfig workspace;
}
