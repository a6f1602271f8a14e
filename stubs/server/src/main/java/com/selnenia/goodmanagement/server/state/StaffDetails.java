package com.selnenia.goodmanagement.server.state;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in server (replaces the outside GoodManagement server for local runs and tests).
 * A user's personal details kept by the staff screen (users/{id}); the entity id is the user id.
 * Avatar image bytes are kept here too (users/{id}/avatar).
 */
public class StaffDetails extends Entity {
    /** A Gender name. */
    public String gender = "NotSelected";
    public LocalDate birthday;
    public boolean trainee;
    public List<Contact> contacts = new ArrayList<>();
    public byte[] avatar;

    /** One contact: a ContactType name and its value. */
    public static class Contact {
        public String type;
        public String value;
    }
}
