/*
 * Carries the data for saving a communication template as JSON through Gson: topic, sender,
 * creator and recipient, template type, the nested message, observers and priority. Each field is
 * written under its capitalized key and read from either the capitalized or the camel-case key, so
 * both spellings map to the same field.
 */
package com.selnenia.goodmanagement.api.requests.communication;

import com.google.gson.annotations.SerializedName;
import com.selnenia.goodmanagement.api.enums.DocumentPriority;
import com.selnenia.goodmanagement.api.enums.TemplateType;

import java.util.List;

public class SaveTemplateRequest {

    /**
     * Boxed, so it can be left null, whereas a primitive would read as 0.
     */
    @SerializedName(value = "Id", alternate = "id")
    private Integer id;

    @SerializedName(value = "Topic", alternate = "topic")
    private String topic;

    @SerializedName(value = "SenderId", alternate = "senderId")
    private Integer senderId;


    /**
     * Primitive int, so an unset creator reads as 0 rather than null, unlike the boxed sender and
     * recipient ids around it.
     */
    @SerializedName(value = "CreatorId", alternate = "creatorId")
    private int creatorId;

    @SerializedName(value = "RecipientId", alternate = "recipientId")
    private Integer recipientId;

    /**
     * Enum written by Gson under its constant name unless the enum declares its own serialized
     * names.
     */
    @SerializedName(value = "TemplateType", alternate = "templateType")
    private TemplateType templateType;

    @SerializedName(value = "Message", alternate = "message")
    private SaveMessageRequest message;

    /**
     * Observers are held only as integer ids. The list may be null or empty, and this class does
     * not check it for duplicates.
     */
    @SerializedName(value = "Observers", alternate = "observers")
    private List<Integer> observers;

    @SerializedName(value = "Priority", alternate = "priority")
    private DocumentPriority priority;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public Integer getSenderId() {
        return senderId;
    }

    public void setSenderId(Integer senderId) {
        this.senderId = senderId;
    }

    public int getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(int creatorId) {
        this.creatorId = creatorId;
    }

    public Integer getRecipientId() {
        return recipientId;
    }

    public void setRecipientId(Integer recipientId) {
        this.recipientId = recipientId;
    }

    public TemplateType getTemplateType() {
        return templateType;
    }

    public void setTemplateType(TemplateType templateType) {
        this.templateType = templateType;
    }

    public SaveMessageRequest getMessage() {
        return message;
    }

    public void setMessage(SaveMessageRequest message) {
        this.message = message;
    }

    public List<Integer> getObservers() {
        return observers;
    }

    public void setObservers(List<Integer> observers) {
        this.observers = observers;
    }

    public DocumentPriority getPriority() {
        return priority;
    }

    public void setPriority(DocumentPriority priority) {
        this.priority = priority;
    }
}
