/*
 * Reads display strings for a message's sender and recipient from a MessageViewModel that may be
 * null or partly filled. A missing terminal or name gives "Отсутствует", and a blank terminal name
 * gives "Безымянный пост". Absent or blank first and last names give an empty string, and a
 * missing gender gives Gender.NotSelected, so no result is null. Unlike DocumentFieldHelper, it
 * adds no organization prefix and builds no combined full name.
 */
package com.selnenia.goodmanagement.classes.tools;

import com.selnenia.goodmanagement.api.enums.Gender;
import com.selnenia.goodmanagement.classes.models.MessageViewModel;

public class MessageStringHelper {
    private final MessageViewModel message;

    public MessageStringHelper(MessageViewModel message) {
        this.message = message;
    }

    public String getRecipient() {
        if (message == null || message.getRecipient() == null || message.getRecipient().getName() == null)
            return "Отсутствует";
        return (message.getRecipient().getName().isBlank()) ? "Безымянный пост" : message.getRecipient().getName();
    }

    public String getRecipientFirstName() {
        if (message == null || message.getRecipient() == null || message.getRecipient().getUser() == null ||
            message.getRecipient().getUser().getFirstName() == null)
            return "";
        // A whitespace-only first name becomes the empty string, so a caller joining first and
        // last names only has to test isEmpty.
        return message.getRecipient().getUser().getFirstName().isBlank() ? "" : message.getRecipient().getUser().getFirstName();
    }

    public Gender getRecipientGender() {
        if (message == null || message.getRecipient() == null || message.getRecipient().getUser() == null ||
            message.getRecipient().getUser().getGender() == null)
            return Gender.NotSelected;
        // NotSelected is returned for a missing user or gender, so callers can switch on the
        // result without a null check.
        return message.getRecipient().getUser().getGender();
    }

    public String getRecipientLastName() {
        if (message == null || message.getRecipient() == null || message.getRecipient().getUser() == null ||
            message.getRecipient().getUser().getLastName() == null)
            return "";
        return message.getRecipient().getUser().getLastName().isBlank() ? "" : message.getRecipient().getUser().getLastName();
    }

    public String getSender() {
        if (message == null || message.getSender() == null || message.getSender().getName() == null)
            return "Отсутствует";
        return (message.getSender().getName().isBlank()) ? "Безымянный пост" : message.getSender().getName();
    }

    public String getSenderFirstName() {
        if (message == null || message.getSender() == null || message.getSender().getUser() == null ||
            message.getSender().getUser().getFirstName() == null)
            return "";

        // Same rules as the recipient's first name: null, blank and whitespace-only names all give
        // the empty string.
        return message.getSender().getUser().getFirstName().isBlank() ? "" : message.getSender().getUser().getFirstName();
    }

    public String getSenderLastName() {
        if (message == null || message.getSender() == null || message.getSender().getUser() == null ||
            message.getSender().getUser().getLastName() == null)
            return "";

        return message.getSender().getUser().getLastName().isBlank() ? "" : message.getSender().getUser().getLastName();
    }
}
