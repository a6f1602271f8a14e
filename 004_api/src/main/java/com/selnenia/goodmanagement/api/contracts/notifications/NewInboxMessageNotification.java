/*
 * Gson payload for an inbox notice: its topic, sender, message count, id, document type and
 * recipient id. Keys are read capitalized or lowercase and written capitalized. The three int
 * fields stay 0 when their keys are absent, so a 0 cannot be told apart from a missing value.
 */
package com.selnenia.goodmanagement.api.contracts.notifications;

import com.google.gson.annotations.SerializedName;
import com.selnenia.goodmanagement.api.enums.DocumentType;

public class NewInboxMessageNotification {
    @SerializedName(value = "Topic", alternate = "topic")
    private String topic;

    @SerializedName(value = "Sender", alternate = "sender")
    private String sender;

    @SerializedName(value = "MessageAmount", alternate = "messageAmount")
    private int messageAmount;

    @SerializedName(value = "Id", alternate = "id")
    private int id;

    /**
     * An enum matched by constant name; an unrecognized name reads as null.
     */
    @SerializedName(value = "DocumentType", alternate = "documentType")
    private DocumentType documentType;

    @SerializedName(value = "RecipientId", alternate = "recipientId")
    private int recipientId;

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public int getMessageAmount() {
        return messageAmount;
    }

    public void setMessageAmount(int messageAmount) {
        this.messageAmount = messageAmount;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public DocumentType getDocumentType() {
        return documentType;
    }

    public void setDocumentType(DocumentType documentType) {
        this.documentType = documentType;
    }

    public int getRecipientId() {
        return recipientId;
    }

    public void setRecipientId(int recipientId) {
        this.recipientId = recipientId;
    }
}
