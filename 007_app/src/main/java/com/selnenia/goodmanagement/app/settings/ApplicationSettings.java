/*
 * Holds the application's remembered user state: recent selections, widget and window positions,
 * and dashboard configuration, in one shared instance whose fields Gson can read and write as
 * JSON. Callers reach it through getInstance. A loaded copy can be installed with initialize, but
 * only if that happens before the first getInstance call. The map setters and the dashboard
 * getters change this shared object in place, so every holder of the instance sees the change.
 */
package com.selnenia.goodmanagement.app.settings;

import com.google.gson.annotations.SerializedName;
import com.selnenia.goodmanagement.controls.dashboard.GMDashboardConfig;
import com.selnenia.goodmanagement.controls.records.Location;
import com.selnenia.goodmanagement.controls.records.WindowLocation;
import com.selnenia.goodmanagement.controls.widgets.settings.DashboardConfig;

import java.util.HashMap;

public class ApplicationSettings {


    /**
     * Set by whichever of getInstance or initialize runs first, so later initialize calls are
     * ignored. Gson skips static fields by default, so this flag and the instance are never
     * written to JSON.
     */
    private static boolean isInitialized = false;
    private static ApplicationSettings applicationSettings;

    /**
     * The value name is used when writing JSON, while reading also accepts the alternate
     * lower-case name.
     */
    @SerializedName(value = "LastSelectedOrganizationId", alternate = "lastSelectedOrganizationId")
    private Integer lastSelectedOrganizationId;
    @SerializedName(value = "LastSelectedUserId", alternate = "lastSelectedUserId")
    private Integer lastSelectedUserId;
    @SerializedName("lastTerminalId")
    private Integer lastTerminalId;
    @SerializedName("lastStatisticTerminalId")
    private Integer lastStatisticTerminalId;
    @SerializedName("lastNotificationDate")
    private Integer lastNotificationDate;
    @SerializedName(value = "FavouriteObjectiveId", alternate = "favouriteObjectiveId")
    private Integer favouriteObjectiveId;
    @SerializedName("DashboardWidgets")
    private final HashMap<String, Location> dashboardWidgetsLocations =
            new HashMap<>();
    /**
     * Has no SerializedName, so Gson uses the field name itself as the JSON key.
     */
    private final HashMap<String, WindowLocation> windowsLocations;
    private final DashboardConfig dashboardConfig = new DashboardConfig();

    @SerializedName("dashboard")
    private GMDashboardConfig dashboard = new GMDashboardConfig();

    private ApplicationSettings() {
        windowsLocations = new HashMap<>();
    }


    /**
     * Lazily creates an empty default instance when none exists. If initialize was given null,
     * this still returns a fresh default instance rather than null.
     */
    public static ApplicationSettings getInstance() {
        if (ApplicationSettings.applicationSettings == null) {
            ApplicationSettings.applicationSettings = new ApplicationSettings();
            isInitialized = true;
        }
        return ApplicationSettings.applicationSettings;
    }

    /**
     * Only takes effect before any getInstance call. For example, calling getInstance first and
     * then initialize(loaded) keeps the empty default and drops the loaded data.
     */
    public static void initialize(ApplicationSettings data) {
        if (!isInitialized) {
            ApplicationSettings.applicationSettings = data;
            isInitialized = true;
        }
    }

    /**
     * Both branches leave the key mapped to the given location, overwriting any earlier entry.
     */
    public void setDashboardWidgets(String key, Location rectangle) {
        if (dashboardWidgetsLocations.containsKey(key)) {
            dashboardWidgetsLocations.replace(key, rectangle);
        } else {
            dashboardWidgetsLocations.put(key, rectangle);
        }
    }

    /**
     * Returns null for a key that has never been stored.
     */
    public WindowLocation getWindowLocation(String key) {
        return windowsLocations.get(key);
    }

    public void setWindowLocations(String key, WindowLocation rectangle) {
        if(windowsLocations.containsKey(key)) {
            windowsLocations.replace(key, rectangle);
        } else {
            windowsLocations.put(key, rectangle);
        }
    }

    /**
     * Returns the live object, not a copy, so changes to it update the shared settings.
     */
    public DashboardConfig getDashboardConfig() {
        return dashboardConfig;
    }

    public GMDashboardConfig getDashboard() {
        return dashboard;
    }

    public void setDashboard(GMDashboardConfig dashboard) {
        this.dashboard = dashboard;
    }

    public Integer getLastSelectedOrganizationId() {
        return lastSelectedOrganizationId;
    }

    public void setLastSelectedOrganizationId(Integer lastSelectedOrganizationId) {
        this.lastSelectedOrganizationId = lastSelectedOrganizationId;
    }

    public Integer getLastSelectedUserId() {
        return lastSelectedUserId;
    }

    public void setLastSelectedUserId(Integer lastSelectedUserId) {
        this.lastSelectedUserId = lastSelectedUserId;
    }

    /**
     * These IDs are boxed and start as null until they are set or read from JSON, so callers must
     * check for null before unboxing.
     */
    public Integer getLastTerminalId() {
        return lastTerminalId;
    }

    public void setLastTerminalId(Integer lastTerminalId) {
        this.lastTerminalId = lastTerminalId;
    }

    public Integer getLastStatisticTerminalId() {
        return lastStatisticTerminalId;
    }

    public void setLastStatisticTerminalId(Integer lastStatisticTerminalId) {
        this.lastStatisticTerminalId = lastStatisticTerminalId;
    }

    public Integer getLastNotificationDate() {
        return lastNotificationDate;
    }

    public void setLastNotificationDate(Integer lastNotificationDate) {
        this.lastNotificationDate = lastNotificationDate;
    }

    public Integer getFavouriteObjectiveId() {
        return favouriteObjectiveId;
    }

    public void setFavouriteObjectiveId(Integer favouriteObjectiveId) {
        this.favouriteObjectiveId = favouriteObjectiveId;
    }

}
