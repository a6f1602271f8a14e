/*
 * Holds the full view of one document for Gson. Its header fields resemble those of
 * DocumentCommunicationDto, but without templateType and directiveId. On top of them it carries
 * the list of messages, the attachments, the observers, an objective and an approval flag. The
 * accessors only read and write fields.
 */
package com.selnenia.goodmanagement.api.dto.document;

import com.google.gson.annotations.SerializedName;
import com.selnenia.goodmanagement.api.dto.attacments.AttachmentDto;
import com.selnenia.goodmanagement.api.dto.objective.ObjectiveDocumentDto;
import com.selnenia.goodmanagement.api.dto.terminal.TerminalDocumentDto;
import com.selnenia.goodmanagement.api.enums.DocumentPriority;
import com.selnenia.goodmanagement.api.enums.DocumentType;
import com.selnenia.goodmanagement.api.enums.Status;

import java.time.ZonedDateTime;
import java.util.List;

public class DocumentFullDto {

    @SerializedName("id")
    private int id;
    @SerializedName("topic")
    private String topic;
    /**
     * The JSON key documentType maps onto the field named type.
     */
    @SerializedName("documentType")
    private DocumentType type;
    @SerializedName("status")
    private Status status;
    @SerializedName("priority")
    private DocumentPriority priority;
    /**
     * This is keyed lastMessage here, while DocumentSummaryDto uses lastMessageDate for the same
     * value.
     */
    @SerializedName("lastMessage")
    private ZonedDateTime lastMessage;
    @SerializedName("recipient")
    private TerminalDocumentDto recipient;
    @SerializedName("sender")
    private TerminalDocumentDto sender;
    @SerializedName("creator")
    private TerminalDocumentDto creator;
    /**
     * messages, attachments and observers are null, not empty, when their keys are absent. The
     * getters return the lists themselves, so edits through them change this object.
     */
    @SerializedName("messages")
    private List<MessageDto> messages;
    @SerializedName("attachments")
    private List<AttachmentDto> attachments;
    /**
     * Observers reuse TerminalDocumentDto, the same type as recipient, sender and creator.
     */
    @SerializedName("observers")
    private List<TerminalDocumentDto> observers;
    @SerializedName("objective")
    private ObjectiveDocumentDto objective;
    /**
     * The JSON key is isApproved while the field is approved. As a primitive boolean it reads
     * false when the key is missing, and its getter is isApproved, following the bean convention
     * for booleans.
     */
    @SerializedName("isApproved")
    private boolean approved;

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

    public ZonedDateTime getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(ZonedDateTime lastMessage) {
        this.lastMessage = lastMessage;
    }

    public TerminalDocumentDto getRecipient() {
        return recipient;
    }

    public void setRecipient(TerminalDocumentDto recipient) {
        this.recipient = recipient;
    }

    public TerminalDocumentDto getSender() {
        return sender;
    }

    public void setSender(TerminalDocumentDto sender) {
        this.sender = sender;
    }

    public TerminalDocumentDto getCreator() {
        return creator;
    }

    public void setCreator(TerminalDocumentDto creator) {
        this.creator = creator;
    }

    public List<MessageDto> getMessages() {
        return messages;
    }

    public void setMessages(List<MessageDto> messages) {
        this.messages = messages;
    }

    public List<AttachmentDto> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<AttachmentDto> attachments) {
        this.attachments = attachments;
    }

    public List<TerminalDocumentDto> getObservers() {
        return observers;
    }

    public void setObservers(List<TerminalDocumentDto> observers) {
        this.observers = observers;
    }

    public ObjectiveDocumentDto getObjective() {
        return objective;
    }

    public void setObjective(ObjectiveDocumentDto objective) {
        this.objective = objective;
    }

    public boolean isApproved() {
        return approved;
    }

    public void setApproved(boolean approved) {
        this.approved = approved;
    }
}
