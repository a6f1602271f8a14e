/*
 * Static shortcuts into the application user held by ApplicationProperties: one returns the
 * selected role terminal, the other the user's organization.
 */
package com.selnenia.goodmanagement.classes.helpers;

import com.selnenia.goodmanagement.classes.application.ApplicationOrganization;
import com.selnenia.goodmanagement.classes.application.ApplicationTerminal;
import com.selnenia.goodmanagement.classes.tools.ApplicationProperties;

public class ApplicationPropertiesHelper {
    public static ApplicationTerminal getApplicationUserSelectedRole() {
        // Fetches the user on every call, so the result follows whatever user is stored at call
        // time.
        return ApplicationProperties.getApplicationUser().getSelectedRole();
    }

    public static ApplicationOrganization getApplicationUserOrganization() {
        return ApplicationProperties.getApplicationUser().getOrganizationTerminal();
    }
}
