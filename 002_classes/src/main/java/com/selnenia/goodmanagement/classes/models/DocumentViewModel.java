/*
 * Holds the full state of one document for the UI: id and topic, timestamps, status and flags,
 * type, priority and template, the terminals involved, links to an objective or directive, a
 * message text, and lists of attachments and messages. Every value is a JavaFX property. The
 * getters and setters are final, while the property accessors stay overridable.
 * AnnouncementViewModel builds on this class. Object fields start null, boolean flags start false,
 * and each list starts as its own empty observable list.
 */
package com.selnenia.goodmanagement.classes.models;

import com.selnenia.goodmanagement.api.enums.DocumentPriority;
import com.selnenia.goodmanagement.api.enums.DocumentType;
import com.selnenia.goodmanagement.api.enums.Status;
import com.selnenia.goodmanagement.api.enums.TemplateType;
import com.selnenia.goodmanagement.classes.models.organizationalpolicy.DirectiveViewModel;
import com.selnenia.goodmanagement.classes.models.planning.ObjectiveViewModel;

import java.time.LocalDateTime;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public class DocumentViewModel {
    /**
     * Stored as an int, so an unset id reads 0.
     */
    private final IntegerProperty id = new SimpleIntegerProperty();
    public final int getId() {return id.get();}
    public IntegerProperty idProperty() {return id;}
    public final void setId(int value) {id.set(value);}

    /**
     * Starts null, because SimpleStringProperty has no initial text.
     */
    private final StringProperty topic = new SimpleStringProperty();
    public final String getTopic() {return topic.get();}
    public StringProperty topicProperty() {return topic;}
    public final void setTopic(String value) {topic.set(value);}

    /**
     * Time of the last message, unlike the String lastMessage in DocumentViewModelBase; starts
     * null.
     */
    private final Property<LocalDateTime> lastMessage =
            new SimpleObjectProperty<LocalDateTime>();
    public final LocalDateTime getLastMessage() {return lastMessage.getValue();}
    public Property<LocalDateTime> lastMessageProperty() {return lastMessage;}
    public final void setLastMessage(LocalDateTime value) {lastMessage.setValue(value);}

    private final Property<LocalDateTime> created =
            new SimpleObjectProperty<LocalDateTime>();
    public final LocalDateTime getCreated() {return created.getValue();}
    public Property<LocalDateTime> createdProperty() {return created;}
    public final void setCreated(LocalDateTime value) {created.setValue(value);}

    /**
     * Uses the Status enum and starts null.
     */
    private final Property<Status> status =
            new SimpleObjectProperty<Status>();
    public final Status getStatus() {return status.getValue();}
    public Property<Status> statusProperty() {return status;}
    public final void setStatus(Status value) {status.setValue(value);}

    /**
     * Starts false. Callers set it directly; nothing in this class derives it from the messages
     * list.
     */
    private final BooleanProperty IsLastMessageInDialog = new SimpleBooleanProperty();
    public final boolean isLastMessageInDialog() {return IsLastMessageInDialog.get();}
    public BooleanProperty isLastMessageInDialogProperty() {return IsLastMessageInDialog;}
    public final void setLastMessageInDialog(boolean value) {IsLastMessageInDialog.set(value);}

    /**
     * isApproved returns a boxed Boolean from the property. A boolean property never holds null,
     * so the value is never null, and it starts false.
     */
    private final BooleanProperty IsApproved = new SimpleBooleanProperty();
    public final Boolean isApproved() {return IsApproved.getValue();}
    public BooleanProperty isApprovedProperty() {return IsApproved;}
    public final void setApproved(boolean value) {IsApproved.set(value);}

    /**
     * Explicitly starts false, the same as the default of a plain SimpleBooleanProperty.
     */
    private final BooleanProperty unread = new SimpleBooleanProperty(false);
    public final boolean isUnread() {return unread.get();}
    public BooleanProperty unreadProperty() {return unread;}
    public final void setUnread(boolean value) {unread.set(value);}

    /**
     * Type, priority and template type all start null until set.
     */
    private final Property<DocumentType> type =
            new SimpleObjectProperty<DocumentType>();
    public final DocumentType getType() {return type.getValue();}
    public Property<DocumentType> typeProperty() {return type;}
    public final void setType(DocumentType value) {type.setValue(value);}

    private final Property<DocumentPriority> priority =
            new SimpleObjectProperty<DocumentPriority>();
    public final DocumentPriority getPriority() {return priority.getValue();}
    public Property<DocumentPriority> priorityProperty() {return priority;}
    public final void setPriority(DocumentPriority value) {priority.setValue(value);}

    private final Property<TemplateType> templateType =
            new SimpleObjectProperty<TemplateType>();
    public final TemplateType getTemplateType() {return templateType.getValue();}
    public Property<TemplateType> templateTypeProperty() {return templateType;}
    public final void setTemplateType(TemplateType value) {templateType.setValue(value);}

    /**
     * Sender, recipient and creator are separate terminal properties. Nothing here links them, so
     * the same terminal can fill several roles, or any of them may stay null.
     */
    private final Property<TerminalViewModel> sender =
            new SimpleObjectProperty<TerminalViewModel>();
    /**
     * Reads through senderProperty(), which a subclass may override, while getCreator reads the
     * field directly.
     */
    public final TerminalViewModel getSender() {return senderProperty().getValue();}
    public Property<TerminalViewModel> senderProperty() {return sender;}
    public final void setSender(TerminalViewModel value) {senderProperty().setValue(value);}

    private final Property<TerminalViewModel> recipient =
            new SimpleObjectProperty<TerminalViewModel>();
    public final TerminalViewModel getRecipient() {return recipientProperty().getValue();}
    public Property<TerminalViewModel> recipientProperty() {return recipient;}
    public final void setRecipient(TerminalViewModel value) {recipientProperty().setValue(value);}

    private final Property<TerminalViewModel> creator =
            new SimpleObjectProperty<TerminalViewModel>();
    public final TerminalViewModel getCreator() {return creator.getValue();}
    public Property<TerminalViewModel> creatorProperty() {return creator;}
    public final void setCreator(TerminalViewModel value) {creator.setValue(value);}

    /**
     * Each instance creates its own empty list, so instances never share observers. setObservers
     * replaces the list object: property listeners fire, but anyone holding the earlier list keeps
     * the stale one.
     */
    private final Property<ObservableList<TerminalViewModel>> observers =
            new SimpleObjectProperty<>(FXCollections.observableArrayList());
    public final ObservableList<TerminalViewModel> getObservers() {return observers.getValue();}
    public Property<ObservableList<TerminalViewModel>> observersProperty() {return observers;}
    public final void setObservers(ObservableList<TerminalViewModel> value) {observers.setValue(value);}

    /**
     * Objective and directive both start null; this class does not require that only one of them
     * be set.
     */
    private final Property<ObjectiveViewModel> objective =
            new SimpleObjectProperty<ObjectiveViewModel>();
    public final ObjectiveViewModel getObjective() {return objective.getValue();}
    public Property<ObjectiveViewModel> objectiveProperty() {return objective;}
    public final void setObjective(ObjectiveViewModel value) {objective.setValue(value);}

    private final Property<DirectiveViewModel> directive =
            new SimpleObjectProperty<DirectiveViewModel>();
    public final DirectiveViewModel getDirective() {return directive.getValue();}
    public Property<DirectiveViewModel> directiveProperty() {return directive;}
    public final void setDirective(DirectiveViewModel value) {directive.setValue(value);}

    /**
     * A single message text, separate from the messages list below; nothing here keeps the two in
     * step.
     */
    private final StringProperty message = new SimpleStringProperty();
    public final String getMessage() {return message.get();}
    public StringProperty messageProperty() {return message;}
    public final void setMessage(String value) {message.set(value);}

    /**
     * Same per-instance empty list and whole-list replacement rules as observers.
     */
    private final Property<ObservableList<AttachmentViewModel>> attachments =
            new SimpleObjectProperty<>(FXCollections.observableArrayList());
    public final ObservableList<AttachmentViewModel> getAttachments() {return attachments.getValue();}
    public Property<ObservableList<AttachmentViewModel>> attachmentsProperty() {return attachments;}
    public final void setAttachments(ObservableList<AttachmentViewModel> value) {attachments.setValue(value);}

    /**
     * Same rules again. Adding to getMessages() notifies list listeners, while setMessages
     * notifies property listeners.
     */
    private final Property<ObservableList<MessageViewModel>> messages =
            new SimpleObjectProperty<>(FXCollections.observableArrayList());
    public final ObservableList<MessageViewModel> getMessages() {return messages.getValue();}
    public Property<ObservableList<MessageViewModel>> messagesProperty() {return messages;}
    public final void setMessages(ObservableList<MessageViewModel> value) {messages.setValue(value);}
}
