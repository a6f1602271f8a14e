/*
 * Carries one message between two terminals as a Gson-mapped data holder: an id, text, creation
 * time, sender, recipient and attachment list, each set and read through plain accessors with no
 * checks or derived values. Gson writes each field under its capitalised JSON key and also accepts
 * the lowercase spelling when reading.
 */
package com.selnenia.goodmanagement.api.contracts.document;

import com.google.gson.annotations.SerializedName;
import com.selnenia.goodmanagement.api.contracts.attachments.AttachmentDtoOld;
import com.selnenia.goodmanagement.api.contracts.terminal.TerminalDtoOld;

import java.time.ZonedDateTime;
import java.util.List;

@Deprecated
public class MessageDtoOld {
    /**
     * Because id is a primitive, it reads back as 0 when the JSON has neither key, so 0 cannot be
     * told apart from a missing id.
     */
    @SerializedName(value = "Id", alternate = "id")
    private int id;

    @SerializedName(value = "Text", alternate = "text")
    private String text;

    @SerializedName(value = "Created", alternate = "created")
    private ZonedDateTime created;

    @SerializedName(value = "Sender", alternate = "sender")
    private TerminalDtoOld sender;

    @SerializedName(value = "Recipient", alternate = "recipient")
    private TerminalDtoOld recipient;

    @SerializedName(value = "Attachments", alternate = "attachments")
    private List<AttachmentDtoOld> attachments;

    public MessageDtoOld() { }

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

    public TerminalDtoOld getSender() {
        return sender;
    }

    public void setSender(TerminalDtoOld sender) {
        this.sender = sender;
    }

    public List<AttachmentDtoOld> getAttachments() {
        return attachments;
    }

    /**
     * Stores the given list itself rather than a copy, so later changes the caller makes to it
     * show through getAttachments.
     */
    public void setAttachments(List<AttachmentDtoOld> attachments) {
        this.attachments = attachments;
    }

    public TerminalDtoOld getRecipient() {
        return recipient;
    }

    public void setRecipient(TerminalDtoOld recipient) {
        this.recipient = recipient;
    }
}
