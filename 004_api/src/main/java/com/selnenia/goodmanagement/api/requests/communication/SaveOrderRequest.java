/*
 * Gson payload for saving an order: topic, sender and recipient ids, a start date and a deadline
 * date, and a nested SaveMessageRequest. All keys are PascalCase, and camelCase alternates are
 * accepted on read.
 */
package com.selnenia.goodmanagement.api.requests.communication;

import com.google.gson.annotations.SerializedName;

import java.time.LocalDate;

public class SaveOrderRequest {
    /**
     * Id, SenderId and RecipientId are primitive ints, so they are always written and default to
     * 0.
     */
    @SerializedName(value = "Id", alternate = "id")
    private int id;

    @SerializedName(value = "Topic", alternate = "topic")
    private String topic;

    /**
     * Gson ships no adapter for java.time types, so how this date appears in the JSON depends on
     * the Gson instance doing the serialization.
     */
    @SerializedName(value = "ObjectiveDeadline", alternate = "objectiveDeadline")
    private LocalDate objectiveDeadline;

    @SerializedName(value = "SenderId", alternate = "senderId")
    private int senderId;

    @SerializedName(value = "RecipientId", alternate = "recipientId")
    private int recipientId;

    /**
     * Written as a nested object with Text and Attachments keys.
     */
    @SerializedName(value = "Message", alternate = "message")
    private SaveMessageRequest message;

    /**
     * This class enforces no ordering between this date and ObjectiveDeadline.
     */
    @SerializedName(value = "ObjectiveStartline", alternate = "objectiveStartline")
    private LocalDate objectiveStartline;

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

    public LocalDate getObjectiveDeadline() {
        return objectiveDeadline;
    }

    public void setObjectiveDeadline(LocalDate objectiveDeadline) {
        this.objectiveDeadline = objectiveDeadline;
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

    public SaveMessageRequest getMessage() {
        return message;
    }

    public void setMessage(SaveMessageRequest message) {
        this.message = message;
    }

    public LocalDate getObjectiveStartline() {
        return objectiveStartline;
    }

    public void setObjectiveStartline(LocalDate objectiveStartline) {
        this.objectiveStartline = objectiveStartline;
    }
}
