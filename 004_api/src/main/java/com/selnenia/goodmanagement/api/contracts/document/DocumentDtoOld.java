/*
 * Carries one document thread: topic, type, status, priority, creator, sender, recipient and
 * observers, its messages and attachments, and an optional linked objective or directive. Gson
 * maps it through the annotated fields. Most keys are written in PascalCase and also read in
 * camelCase, but a few use different alternates, so the JSON spelling must match the annotation
 * exactly. Participants appear both as ids and as nested TerminalDtoOld objects under separate
 * keys, and Gson fills each independently.
 */
package com.selnenia.goodmanagement.api.contracts.document;

import com.google.gson.annotations.SerializedName;
import com.selnenia.goodmanagement.api.contracts.attachments.AttachmentDtoOld;
import com.selnenia.goodmanagement.api.contracts.directive.DirectiveDtoOld;
import com.selnenia.goodmanagement.api.contracts.planning.ObjectiveDtoOld;
import com.selnenia.goodmanagement.api.contracts.terminal.TerminalDtoOld;
import com.selnenia.goodmanagement.api.enums.DocumentPriority;
import com.selnenia.goodmanagement.api.enums.DocumentType;
import com.selnenia.goodmanagement.api.enums.Status;
import com.selnenia.goodmanagement.api.enums.TemplateType;

import java.time.ZonedDateTime;
import java.util.List;

@Deprecated
public class DocumentDtoOld {
    /**
     * A missing Id key leaves this primitive at 0.
     */
    @SerializedName(value = "Id", alternate = {"id"})
    private int id;

    @SerializedName(value = "Topic", alternate = {"topic"})
    private String topic;

    /**
     * ZonedDateTime needs a type adapter registered on the parsing Gson, because Gson has none
     * built in for java.time.
     */
    @SerializedName(value = "LastMessage", alternate = {"lastMessage"})
    private ZonedDateTime lastMessage;

    /**
     * Primitive, so a missing key reads as false.
     */
    @SerializedName(value = "IsLastMessageInDialog", alternate = {"isLastMessageInDialog"})
    private boolean isLastMessageInDialog;

    /**
     * Boxed, so this is null when the key is absent. isApproved() returns this Boolean, so
     * unboxing it in a condition throws NullPointerException when it is null. setApproved can only
     * store true or false and never resets it to null.
     */
    @SerializedName(value = "IsApproved", alternate = {"isApproved"})
    private Boolean isApproved;

    /**
     * Written as "Type", but the accepted camelCase key is "documentType". A lowercase "type" key
     * is not read into this field.
     */
    @SerializedName(value = "Type", alternate = {"documentType"})
    private DocumentType type;

    /**
     * Gson reads Status by its constant name, and an unmatched string gives null.
     */
    @SerializedName(value = "Status", alternate = {"status"})
    private Status status;

    /**
     * CreatorId and Creator are separate keys, like the sender and recipient pairs below.
     */
    @SerializedName(value = "CreatorId", alternate = {"creatorId"})
    private Integer creatorId;

    @SerializedName(value = "Creator", alternate = {"creator"})
    private TerminalDtoOld creator;

    @SerializedName(value = "Created", alternate = {"created"})
    private ZonedDateTime created;

    /**
     * Written as "DocumentPriority", and input may also use "priority".
     */
    @SerializedName(value = "DocumentPriority", alternate = {"priority"})
    private DocumentPriority priority;

    @SerializedName(value = "SenderId", alternate = {"senderId"})
    private Integer senderId;

    @SerializedName(value = "Sender", alternate = {"sender"})
    private TerminalDtoOld sender;

    /**
     * RecipientId and Recipient are separate keys that Gson fills independently, and nothing here
     * ties them together.
     */
    @SerializedName(value = "RecipientId", alternate = {"recipientId"})
    private Integer recipientId;


    @SerializedName(value = "Recipient", alternate = {"recipient"})
    private TerminalDtoOld recipient;


    /**
     * ObserversIds and Observers are separate lists. Each stays null when its key is missing, and
     * neither is kept in step with the other.
     */
    @SerializedName(value = "ObserversIds", alternate = {"observersIds"})
    private List<Integer> observersIds;

    @SerializedName(value = "Observers", alternate = {"observers"})
    private List<TerminalDtoOld> observers;

    /**
     * This is null, not empty, when the Messages key is missing.
     */
    @SerializedName(value = "Messages", alternate = {"messages"})
    private List<MessageDtoOld> messages;

    /**
     * TemplateType is independent of Type, and Gson sets each from its own key.
     */
    @SerializedName(value = "TemplateType", alternate = {"templateType"})
    private TemplateType templateType;

    /**
     * Objective and Directive are optional nested objects. The directive also has its own
     * DirectiveId key, which Gson fills without regard to the nested object.
     */
    @SerializedName(value = "Objective", alternate = {"objective"})
    private ObjectiveDtoOld objective;

    @SerializedName(value = "Directive", alternate = {"directive"})
    private DirectiveDtoOld directive;

    @SerializedName(value = "DirectiveId", alternate = {"directiveId"})
    private Integer directiveId;

    /**
     * This is null when the key is missing, so guard before iterating.
     */
    @SerializedName(value = "Attachments", alternate = {"attachments"})
    private List<AttachmentDtoOld> attachments;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public ZonedDateTime getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(ZonedDateTime lastMessage) {
        this.lastMessage = lastMessage;
    }

    public DocumentType getType() {
        return type;
    }

    public void setType(DocumentType type) {
        this.type = type;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public DocumentPriority getPriority() {
        return priority;
    }

    public void setPriority(DocumentPriority priority) {
        this.priority = priority;
    }

    public TerminalDtoOld getSender() {
        return sender;
    }

    public void setSender(TerminalDtoOld sender) {
        this.sender = sender;
    }

    public TerminalDtoOld getRecipient() {
        return recipient;
    }

    public void setRecipient(TerminalDtoOld recipient) {
        this.recipient = recipient;
    }

    public List<TerminalDtoOld> getObservers() {
        return observers;
    }

    public void setObservers(List<TerminalDtoOld> observers) {
        this.observers = observers;
    }

    public List<MessageDtoOld> getMessages() {
        return messages;
    }

    public void setMessages(List<MessageDtoOld> messages) {
        this.messages = messages;
    }

    public boolean isLastMessageInDialog() {
        return isLastMessageInDialog;
    }

    public void setLastMessageInDialog(boolean lastMessageInDialog) {
        isLastMessageInDialog = lastMessageInDialog;
    }

    public TemplateType getTemplateType() {
        return templateType;
    }

    public void setTemplateType(TemplateType templateType) {
        this.templateType = templateType;
    }

    public ObjectiveDtoOld getObjective() {
        return objective;
    }

    public void setObjective(ObjectiveDtoOld objective) {
        this.objective = objective;
    }

    public List<Integer> getObserversIds() {
        return observersIds;
    }

    public void setObserversIds(List<Integer> observersIds) {
        this.observersIds = observersIds;
    }

    public Integer getRecipientId() {
        return recipientId;
    }

    public void setRecipientId(Integer recipientId) {
        this.recipientId = recipientId;
    }

    public Integer getSenderId() {
        return senderId;
    }

    public void setSenderId(Integer senderId) {
        this.senderId = senderId;
    }

    public Integer getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(Integer creatorId) {
        this.creatorId = creatorId;
    }

    public Boolean isApproved() {
        return isApproved;
    }

    /**
     * Takes a primitive and autoboxes it, so after this call isApproved() can no longer return
     * null.
     */
    public void setApproved(boolean approved) {
        isApproved = approved;
    }

    public TerminalDtoOld getCreator() {
        return creator;
    }

    public void setCreator(TerminalDtoOld creator) {
        this.creator = creator;
    }

    public DirectiveDtoOld getDirective() {
        return directive;
    }

    public void setDirective(DirectiveDtoOld directive) {
        this.directive = directive;
    }

    public List<AttachmentDtoOld> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<AttachmentDtoOld> attachments) {
        this.attachments = attachments;
    }

    public ZonedDateTime getCreated() {
        return created;
    }

    public void setCreated(ZonedDateTime created) {
        this.created = created;
    }

    public Integer getDirectiveId() {
        return directiveId;
    }

    public void setDirectiveId(Integer directiveId) {
        this.directiveId = directiveId;
    }
}
