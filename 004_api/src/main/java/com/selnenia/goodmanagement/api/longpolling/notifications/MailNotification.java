/*
 * Keeps application-wide mail state in static fields: the list of per-role counters, the currently
 * selected role and the time of the last update, each reachable and bindable from anywhere.
 */
package com.selnenia.goodmanagement.api.longpolling.notifications;

import java.time.LocalDateTime;
import java.util.List;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleObjectProperty;

public final class MailNotification {
    private static List<MailCount> mail;

    public static List<MailCount> getMail() {
        return mail;
    }

    public static void setMail(List<MailCount> mail) {
        MailNotification.mail = mail;
    }

    private static final ObjectProperty<MailCount> selectedRole = new SimpleObjectProperty<>();

    public static MailCount getSelectedRole() {
        return selectedRole.get();
    }

    public static void setSelectedRole(MailCount role) { selectedRole.set(role); }

    public static ObjectProperty<MailCount> selectedRoleProperty() {
        return selectedRole;
    }

    private static final Property<LocalDateTime> mailUpdateTime = new SimpleObjectProperty<>(null);

    public static Property<LocalDateTime> mailUpdateTimeProperty() {
        return mailUpdateTime;
    }

    /**
     * Scans the list in order and returns the first record whose role id equals the argument, so
     * with role ids 3 and 7 a call for 7 returns the second. It returns null when the list was
     * never set or no record matches.
     */
    public static MailCount getMailCountByRoleId(int roleId) {
        if (mail == null) {
            return null;
        }

        for (MailCount currentMail : mail) {
            if (currentMail.getRoleId() == roleId) {
                return currentMail;
            }
        }
        return null;
    }
}
