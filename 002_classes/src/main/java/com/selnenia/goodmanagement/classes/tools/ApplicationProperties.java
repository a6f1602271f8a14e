/*
 * Holds the signed-in session state for the whole process in static fields: the authentication and
 * refresh tokens, the current user and the organization settings. Each accessor reads or
 * overwrites one shared value directly, so a value set anywhere is seen by every later reader, and
 * each getter returns null until its setter has been called.
 */
package com.selnenia.goodmanagement.classes.tools;

import com.selnenia.goodmanagement.classes.application.ApplicationUser;
import com.selnenia.goodmanagement.classes.application.OrganizationSettings;

public class ApplicationProperties {
    private static String authenticationToken;
    private static String refreshToken;
    /**
     * PermissionChecker reads this user's organization terminal id without a null check, so it
     * must be set before any permission is checked.
     */
    private static ApplicationUser applicationUser;
    private static OrganizationSettings organizationSettings;

    public static String getAuthenticationToken() {
        return authenticationToken;
    }

    public static void setAuthenticationToken(String authenticationToken) {
        ApplicationProperties.authenticationToken = authenticationToken;
    }

    public static ApplicationUser getApplicationUser() {
        return applicationUser;
    }

    public static void setApplicationUser(ApplicationUser applicationUser) {
        ApplicationProperties.applicationUser = applicationUser;
    }

    public static OrganizationSettings getOrganizationSettings() {
        return organizationSettings;
    }

    public static void setOrganizationSettings(OrganizationSettings organizationSettings) {
        ApplicationProperties.organizationSettings = organizationSettings;
    }

    public static String getRefreshToken() {
        return refreshToken;
    }

    public static void setRefreshToken(String refreshToken) {
        ApplicationProperties.refreshToken = refreshToken;
    }
}
