/*
 * Gson payload for saving a document: sender, recipient, topic, priority and observer ids, plus
 * one nested SaveMessageRequest whose text and attachment ids are written as an object under
 * Message. Every key is written in PascalCase, and camelCase alternates are accepted when reading.
 */
package com.selnenia.goodmanagement.api.requests.communication;

import com.google.gson.annotations.SerializedName;
import com.selnenia.goodmanagement.api.enums.DocumentPriority;

import java.util.List;

public class SaveDocumentRequest {
    /**
     * Id, SenderId and RecipientId are primitive ints, so each is always serialized and defaults
     * to 0.
     */
    @SerializedName(value = "Id", alternate = "id")
    private int id;

    @SerializedName(value = "SenderId", alternate = "senderId")
    private int senderId;

    @SerializedName(value = "RecipientId", alternate = "recipientId")
    private int recipientId;

    @SerializedName(value = "Topic", alternate = "topic")
    private String topic;

    /**
     * DocumentPriority enum; with Gson's default settings a null priority is left out.
     */
    @SerializedName(value = "Priority", alternate = "priority")
    private DocumentPriority priority;

    /**
     * Observer user ids, stored as the caller's list itself rather than a copy.
     */
    @SerializedName(value = "Observers", alternate = "observers")
    private List<Integer> observers;

    /**
     * Primitive boolean: false is written explicitly when the flag is never set.
     */
    @SerializedName(value = "LastMessage", alternate = "lastMessage")
    private boolean lastMessage;

    /**
     * Nested request; a null message is omitted rather than sent as an empty object.
     */
    @SerializedName(value = "Message", alternate = "message")
    private SaveMessageRequest message;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getSenderId() {
        return senderId;
    }

    public void setSenderId(int senderId) {
        this.senderId = senderId;
    }

    public int getRecipientId() {
        return recipientId;
    }

    public void setRecipientId(int recipientId) {
        this.recipientId = recipientId;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public DocumentPriority getPriority() {
        return priority;
    }

    public void setPriority(DocumentPriority priority) {
        this.priority = priority;
    }

    public List<Integer> getObservers() {
        return observers;
    }

    public void setObservers(List<Integer> observers) {
        this.observers = observers;
    }

    public boolean isLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(boolean lastMessage) {
        this.lastMessage = lastMessage;
    }

    public SaveMessageRequest getMessage() {
        return message;
    }

    public void setMessage(SaveMessageRequest message) {
        this.message = message;
    }
}
