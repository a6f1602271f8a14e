/*
 * Turns a document view model that may be null or partly filled into values ready for display.
 * Every getter tolerates a missing document and missing nested parts and returns a placeholder, an
 * empty string, 0 or null instead of throwing. Sender and recipient labels are built in layers.
 * The base is the terminal name. It gets the party's organization in brackets unless both parties
 * belong to the same organization. The user's full name follows when one is known.
 */
package com.selnenia.goodmanagement.classes.tools;

import com.selnenia.goodmanagement.api.enums.DocumentPriority;
import com.selnenia.goodmanagement.api.enums.DocumentType;
import com.selnenia.goodmanagement.api.enums.Status;
import com.selnenia.goodmanagement.api.enums.TaskStatus;
import com.selnenia.goodmanagement.classes.enums.MailSection;
import com.selnenia.goodmanagement.classes.helpers.DateTimeConverter;
import com.selnenia.goodmanagement.classes.models.DocumentViewModel;
import com.selnenia.goodmanagement.classes.models.planning.ObjectiveViewModel;

import java.time.LocalDateTime;

/**
 * Класс служит для получения данных из модели документа.
 * Представьте, что он работает, как умный геттер.
 */
public class DocumentFieldHelper {
    private final DocumentViewModel document;
    private final MailSection section;

    public DocumentFieldHelper(DocumentViewModel document) {
        this.document = document;
        this.section = null;
    }

    public DocumentFieldHelper(DocumentViewModel document, MailSection section) {
        this.document = document;
        this.section = section;
    }

    public String getTopic() {
        if (document == null || document.getTopic() == null || document.getTopic().isBlank())
            return "Отсутствует";
        return document.getTopic();
    }

    public LocalDateTime getLastMessageDate() {
        if (document == null)
            return null;
        return document.getLastMessage();
    }

    public DocumentType getDocumentType() {
        if (document == null)
            return null;
        return document.getType();
    }

    public Status getDocumentStatus() {
        if (document == null)
            return null;
        return document.getStatus();
    }

    public DocumentPriority getPriority() {
        if (document == null)
            return null;
        return document.getPriority();
    }

    public int getRecipientId() {
        // Returns 0 when the document or recipient is missing, so 0 means that no party is set.
        // The sender and creator ids below work the same way.
        return (document != null && document.getRecipient() != null)
            ? document.getRecipient().getId()
            : 0;
    }

    public int getSenderId() {
        return (document != null && document.getSender() != null)
            ? document.getSender().getId()
            : 0;
    }

    public int getCreatorId() {
        return (document != null && document.getCreator() != null)
            ? document.getCreator().getId()
            : 0;
    }

    public String getRecipientFull() {
        // Example: recipient terminal "Sales" in organization "North", sender in another
        // organization, recipient user with first name A and last name B gives "[North] Sales A
        // B". Without a user name the result is just "[North] Sales".
        if (document == null || document.getRecipient() == null)
            return "Отсутствует";

        String user = getRecipientUserFullName();
        if (!user.isBlank())
            return String.format("%s %s", getRecipient(), user);

        return getRecipient();
    }

    public String getRecipient() {
        if (document == null || document.getRecipient() == null || document.getRecipient().getName() == null)
            return "Отсутствует";

        // A name that is present but blank shows as "Безымянный пост". A null name has already
        // returned "Отсутствует" above.
        String terminalName = document.getRecipient().getName().isBlank() ? "Безымянный пост" : document.getRecipient().getName();
        // The bracketed prefix is dropped only when both parties have an organization with equal
        // ids. If either organization is missing, the prefix is kept and its name falls back to an
        // empty string, giving "[] Sales".
        if (isRecipientAndSenderShareOrganization())
            return terminalName;

        return String.format("[%s] %s", getRecipientOrganizationName(), terminalName);
    }

    public String getSenderFull() {
        if (document == null || document.getSender() == null)
            return "Отсутствует";

        String user = getSenderUserFullName();
        if (!user.isBlank())
            return String.format("%s %s", getSender(), user);

        return getSender();
    }

    public String getSender() {
        if (document == null || document.getSender() == null || document.getSender().getName() == null)
            return "Отсутствует";

        String terminalName = document.getSender().getName().isBlank() ? "Безымянный пост" : document.getSender().getName();
        if (isRecipientAndSenderShareOrganization())
            return terminalName;

        return String.format("[%s] %s", getSenderOrganizationName(), terminalName);
    }

    /**
     * Returns false instead of throwing whenever either party or its organization is absent, which
     * makes both label getters add the organization prefix.
     */
    private boolean isRecipientAndSenderShareOrganization() {
        if (document == null || document.getRecipient() == null || document.getSender() == null ||
            document.getRecipient().getOrganization() == null || document.getSender().getOrganization() == null)
            return false;

        return document.getRecipient().getOrganization().getId() == document.getSender().getOrganization().getId();
    }

    /**
     * The empty string keeps String.format from printing "null" inside the brackets.
     */
    private String getRecipientOrganizationName() {
        if (document == null || document.getRecipient() == null || document.getRecipient().getOrganization() == null ||
            document.getRecipient().getOrganization().getName() == null)
            return "";

        return document.getRecipient().getOrganization().getName();
    }

    private String getSenderOrganizationName() {
        if (document == null || document.getSender() == null || document.getSender().getOrganization() == null ||
            document.getSender().getOrganization().getName() == null)
            return "";

        return document.getSender().getOrganization().getName();
    }

    public String getRecipientUserFullName() {
        if (document == null || document.getRecipient() == null || document.getRecipient().getUser() == null)
            return "";

        // Null names become empty strings here so the blank checks below cannot throw.
        String firstName = (document.getRecipient().getUser().getFirstName() == null) ? "" : document.getRecipient().getUser().getFirstName();
        String lastName = (document.getRecipient().getUser().getLastName() == null) ? "" : document.getRecipient().getUser().getLastName();

        // When one part is blank, only the other part is returned. When both are blank, the last
        // name is returned as it is, which can be whitespace. Test the result with isBlank, as
        // getRecipientFull does.
        if (firstName.isBlank())
            return lastName;

        if (lastName.isBlank())
            return firstName;

        return String.format("%s %s", firstName, lastName);
    }

    public String getSenderUserFullName() {
        if (document == null || document.getSender() == null || document.getSender().getUser() == null)
            return "";

        String firstName = (document.getSender().getUser().getFirstName() == null) ? "" : document.getSender().getUser().getFirstName();
        String lastName = (document.getSender().getUser().getLastName() == null) ? "" : document.getSender().getUser().getLastName();

        // Unlike the recipient version, two blank parts give an empty string here. In every other
        // case the two methods return the same text.
        if (firstName.isBlank() && lastName.isBlank())
            return "";

        if (firstName.isBlank() && !lastName.isBlank())
            return lastName;

        if (lastName.isBlank() && !firstName.isBlank())
            return firstName;

        return String.format("%s %s", firstName, lastName);
    }

    public ObjectiveViewModel getObjective() {
        if(document == null || document.getObjective() == null)
            return null;
        return document.getObjective();
    }

    public int getObjectiveId() {
        if(document == null || document.getObjective() == null)
            return 0;
        return document.getObjective().getId();
    }
    public String getObjectiveGoal() {
        if(document == null || document.getObjective() == null)
            return "";
        return document.getObjective().getGoal();
    }
    public TaskStatus getObjectiveStatus() {
        if(document == null || document.getObjective() == null || document.getObjective().getStatus() == null)
            return null;
        return document.getObjective().getStatus();
    }

    public String getObjectiveDeadline() {
        if(document == null || document.getObjective() == null || document.getObjective().getDeadline() == null)
            return "";
        // The deadline is formatted as a two-digit day, a two-digit month and a four-digit year,
        // separated by dots.
        return DateTimeConverter.toString(document.getObjective().getDeadline(),"dd.MM.yyyy");
    }

    public String getOrderText() {
        // Unlike the name getters, a missing message gives null, not an empty string, so callers
        // must check for null.
        if(document == null || document.getMessage() == null)
            return null;
        return document.getMessage();
    }

    public int getDirectiveId() {
        // 0 means no directive, like the other id getters above.
        if(document == null || document.getDirective() == null)
            return 0;
        return document.getDirective().getId();
    }

    public String getDirectiveTitle() {
        if(document == null || document.getDirective() == null || document.getDirective().getTitle() == null)
            return "";
        return document.getDirective().getTitle();
    }
}
