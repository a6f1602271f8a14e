package com.selnenia.goodmanagement.server.state;

/**
 * Stand-in server (replaces the outside GoodManagement server for local runs and tests).
 * The settings of one organisation (settings/org/{id}); the entity id is the organisation id.
 * Read from the seed, or made with defaults the first time an organisation's settings are read.
 */
public class SettingsOrganization extends Entity {
    /** A WeekDay name. */
    public String endOfWeekDay = "Thursday";
    /** hh:mm:ss, as the server's TimeSpan is written. */
    public String endOfWeekTime = "14:00:00";
    /** Minutes. */
    public int documentBecomesUrgentAfter = 60 * 24;
    /** Minutes. */
    public int documentBecomesOutdatedAfter = 60 * 24 * 3;
    /** A DateDisplayFormat name. */
    public String dateDisplayFormat = "Date";
    /** Set by the Yandex disk sign-in service, for which the seed stands in; never by the settings screen. */
    public boolean yandexDiskAttached;
}
