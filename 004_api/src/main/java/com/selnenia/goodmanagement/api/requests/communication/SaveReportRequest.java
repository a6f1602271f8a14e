/*
 * Gson payload for saving a report: the approval state, objective, sender and recipient ids,
 * observer ids and a nested SaveMessageRequest. Keys are PascalCase, and camelCase alternates are
 * accepted on read.
 */
package com.selnenia.goodmanagement.api.requests.communication;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SaveReportRequest {
    @SerializedName(value = "Id", alternate = "id")
    private int id;

    /**
     * A boxed Boolean gives three states: true and false are written, while null is omitted under
     * Gson's default settings.
     */
    @SerializedName(value = "Approved", alternate = "approved")
    private Boolean approved;

    /**
     * ObjectiveId, like the other primitive ids here, is always sent and is 0 if never set.
     */
    @SerializedName(value = "ObjectiveId", alternate = "objectiveId")
    private int objectiveId;

    @SerializedName(value = "SenderId", alternate = "senderId")
    private int senderId;

    @SerializedName(value = "RecipientId", alternate = "recipientId")
    private int recipientId;

    /**
     * The setter keeps the caller's list itself, not a copy.
     */
    @SerializedName(value = "Observers", alternate = "observers")
    private List<Integer> observers;

    /**
     * Nested object written under Message, with its own Text and Attachments keys.
     */
    @SerializedName(value = "Message", alternate = "message")
    private SaveMessageRequest message;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Boolean getApproved() {
        return approved;
    }

    public void setApproved(Boolean approved) {
        this.approved = approved;
    }

    public int getObjectiveId() {
        return objectiveId;
    }

    public void setObjectiveId(int objectiveId) {
        this.objectiveId = objectiveId;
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

    public List<Integer> getObservers() {
        return observers;
    }

    public void setObservers(List<Integer> observers) {
        this.observers = observers;
    }

    public SaveMessageRequest getMessage() {
        return message;
    }

    public void setMessage(SaveMessageRequest message) {
        this.message = message;
    }
}
