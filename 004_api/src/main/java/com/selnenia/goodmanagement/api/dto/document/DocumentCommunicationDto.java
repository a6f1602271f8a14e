/*
 * Describes one document in a communication listing for Gson. It holds the id, topic, type,
 * status, priority, template type, time of the last message, the recipient, sender and creator
 * terminals, and an optional directive id. The accessors only copy fields.
 */
package com.selnenia.goodmanagement.api.dto.document;

import com.google.gson.annotations.SerializedName;
import com.selnenia.goodmanagement.api.dto.terminal.TerminalDocumentDto;
import com.selnenia.goodmanagement.api.enums.DocumentPriority;
import com.selnenia.goodmanagement.api.enums.DocumentType;
import com.selnenia.goodmanagement.api.enums.Status;
import com.selnenia.goodmanagement.api.enums.TemplateType;

import java.time.ZonedDateTime;

public class DocumentCommunicationDto {
    @SerializedName("id")
    private int id;
    @SerializedName("topic")
    private String topic;
    /**
     * The field is named type but the JSON key is documentType, so getType and setType read and
     * write the documentType value.
     */
    @SerializedName("documentType")
    private DocumentType type;
    @SerializedName("status")
    private Status status;
    @SerializedName("priority")
    private DocumentPriority priority;
    @SerializedName("templateType")
    private TemplateType templateType;
    /**
     * A ZonedDateTime keeps the offset and zone as well as the instant. Gson has no built-in
     * adapter for it, so its form on the wire depends on the Gson configuration.
     */
    @SerializedName("lastMessage")
    private ZonedDateTime lastMessage;
    /**
     * Recipient, sender and creator share one type, TerminalDocumentDto, and each one may be null
     * independently of the others.
     */
    @SerializedName("recipient")
    private TerminalDocumentDto recipient;
    @SerializedName("sender")
    private TerminalDocumentDto sender;
    @SerializedName("creator")
    private TerminalDocumentDto creator;
    /**
     * Boxed Integer, so a missing directiveId stays null rather than reading 0.
     */
    @SerializedName("directiveId")
    private Integer directiveId;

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

    public TemplateType getTemplateType() {
        return templateType;
    }

    public void setTemplateType(TemplateType templateType) {
        this.templateType = templateType;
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

    public Integer getDirectiveId() {
        return directiveId;
    }

    public void setDirectiveId(Integer directiveId) {
        this.directiveId = directiveId;
    }
}
