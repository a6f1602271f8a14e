/*
 * Carries a compact view of one document for Gson: its id, topic, status, time of the last
 * message, and the recipient, sender and creator terminals, with plain accessors and no logic.
 */
package com.selnenia.goodmanagement.api.dto.document;

import com.google.gson.annotations.SerializedName;
import com.selnenia.goodmanagement.api.dto.terminal.TerminalDocumentDto;
import com.selnenia.goodmanagement.api.enums.Status;

import java.time.ZonedDateTime;

public class DocumentSummaryDto {
    /**
     * Primitive int, so the id reads 0 when the key is missing.
     */
    @SerializedName("id")
    private int id;
    @SerializedName("topic")
    private String topic;
    @SerializedName("status")
    private Status status;
    /**
     * The JSON key is lastMessageDate, not lastMessage as in DocumentCommunicationDto and
     * DocumentFullDto. JSON written by either of those types and parsed as this one therefore
     * leaves this field null.
     */
    @SerializedName("lastMessageDate")
    private ZonedDateTime lastMessage;
    @SerializedName("recipient")
    private TerminalDocumentDto recipient;
    @SerializedName("sender")
    private TerminalDocumentDto sender;
    @SerializedName("creator")
    private TerminalDocumentDto creator;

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

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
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
}
