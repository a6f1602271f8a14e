/*
 * Message content used by the document, order and report requests in this package: text plus
 * attachment ids, under Text and Attachments.
 */
package com.selnenia.goodmanagement.api.requests.communication;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SaveMessageRequest {
    @SerializedName(value = "Text", alternate = "text")
    private String text;

    @SerializedName(value = "Attachments", alternate = "attachments")
    private List<Integer> attachments;

    public SaveMessageRequest() {
    }

    /**
     * Sets only the text; attachments stays null and, with Gson's default settings, is then
     * omitted from the JSON.
     */
    public SaveMessageRequest(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public List<Integer> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<Integer> attachments) {
        this.attachments = attachments;
    }
}
