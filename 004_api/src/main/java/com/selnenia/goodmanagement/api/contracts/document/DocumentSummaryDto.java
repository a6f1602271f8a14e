/*
 * Carries a short view of a document for lists: id, topic, extended status, creation and
 * last-message times, message count, creator and recipient. Gson maps it through the annotated
 * fields, writing PascalCase keys and also reading camelCase ones.
 */
package com.selnenia.goodmanagement.api.contracts.document;

import com.google.gson.annotations.SerializedName;
import com.selnenia.goodmanagement.api.contracts.terminal.TerminalDtoOld;
import com.selnenia.goodmanagement.api.enums.ExtendedDocumentStatus;

import java.time.ZonedDateTime;

@Deprecated
public class DocumentSummaryDto {

    @SerializedName(value = "Id", alternate = {"id"})
    private int id;

    @SerializedName(value = "Topic", alternate = {"topic"})
    private String topic;

    /**
     * ExtendedDocumentStatus is a different enum from the Status used by DocumentDtoOld, so values
     * of one can't be assigned to the other.
     */
    @SerializedName(value = "Status", alternate = {"status"})
    private ExtendedDocumentStatus status;

    /**
     * Both timestamps are ZonedDateTime, so the parsing Gson needs a java.time adapter. Either one
     * stays null when its key is absent.
     */
    @SerializedName(value = "CreatedDate", alternate = {"createdDate"})
    private ZonedDateTime createdDate;

    @SerializedName(value = "LastMessageDate", alternate = {"lastMessageDate"})
    private ZonedDateTime lastMessageDate;

    /**
     * Boxed count, so null means the key was missing, as distinct from 0 messages.
     */
    @SerializedName(value = "MessagesAmount", alternate = {"messagesAmount"})
    private Integer messagesAmount;

    @SerializedName(value = "Creator", alternate = {"creator"})
    private TerminalDtoOld creator;

    @SerializedName(value = "Recipient", alternate = {"recipient"})
    private TerminalDtoOld recipient;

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

    public ExtendedDocumentStatus getStatus() {
        return status;
    }

    public void setStatus(ExtendedDocumentStatus status) {
        this.status = status;
    }

    public ZonedDateTime getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(ZonedDateTime createdDate) {
        this.createdDate = createdDate;
    }

    public ZonedDateTime getLastMessageDate() {
        return lastMessageDate;
    }

    public void setLastMessageDate(ZonedDateTime lastMessageDate) {
        this.lastMessageDate = lastMessageDate;
    }

    public Integer getMessagesAmount() {
        return messagesAmount;
    }

    public void setMessagesAmount(Integer messagesAmount) {
        this.messagesAmount = messagesAmount;
    }

    public TerminalDtoOld getCreator() {
        return creator;
    }

    /**
     * Stores the argument in creator. The parameter name creatorRole does not change the JSON key,
     * which comes from the field annotation.
     */
    public void setCreator(TerminalDtoOld creatorRole) {
        this.creator = creatorRole;
    }

    public TerminalDtoOld getRecipient() {
        return recipient;
    }

    public void setRecipient(TerminalDtoOld recipientRole) {
        this.recipient = recipientRole;
    }
}
