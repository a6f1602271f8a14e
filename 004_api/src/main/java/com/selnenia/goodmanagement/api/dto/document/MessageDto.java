/*
 * Holds one message with its text, creation time, sender, recipient and attachments, as a
 * Gson-bound bean with no logic.
 */
package com.selnenia.goodmanagement.api.dto.document;

import com.google.gson.annotations.SerializedName;
import com.selnenia.goodmanagement.api.dto.attacments.AttachmentDto;
import com.selnenia.goodmanagement.api.dto.terminal.TerminalDocumentDto;

import java.time.ZonedDateTime;
import java.util.List;

public class MessageDto {
    @SerializedName("id")
    private int id;

    @SerializedName("text")
    private String text;

    /**
     * created carries a time zone. Gson has no built-in ZonedDateTime adapter, so one must be
     * registered on the Gson instance that reads it.
     */
    @SerializedName("created")
    private ZonedDateTime created;

    /**
     * sender and recipient share the TerminalDocumentDto type, and each is null when its key is
     * missing.
     */
    @SerializedName("sender")
    private TerminalDocumentDto sender;

    @SerializedName("recipient")
    private TerminalDocumentDto recipient;

    /**
     * The elements are AttachmentDto, which adds no fields to AttachmentDtoOld. The getter returns
     * this list itself, and null means no attachments key was sent.
     */
    @SerializedName("attachments")
    private List<AttachmentDto> attachments;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public ZonedDateTime getCreated() {
        return created;
    }

    public void setCreated(ZonedDateTime created) {
        this.created = created;
    }

    public TerminalDocumentDto getSender() {
        return sender;
    }

    public void setSender(TerminalDocumentDto sender) {
        this.sender = sender;
    }

    public TerminalDocumentDto getRecipient() {
        return recipient;
    }

    public void setRecipient(TerminalDocumentDto recipient) {
        this.recipient = recipient;
    }

    public List<AttachmentDto> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<AttachmentDto> attachments) {
        this.attachments = attachments;
    }
}
