/*
 * Pairs an attachment's id and name with a url string in one Gson object. The attachment is nested
 * under "Attachment" and stays null when that key is missing.
 */
package com.selnenia.goodmanagement.api.contracts.attachments;

import com.google.gson.annotations.SerializedName;

public class AttachmentUploadDto {
    @SerializedName(value = "Attachment", alternate = "attachment")
    private AttachmentDtoOld attachment;

    @SerializedName(value = "Url", alternate = "url")
    private String url;

    public AttachmentDtoOld getAttachment() {
        return attachment;
    }

    public void setAttachment(AttachmentDtoOld attachment) {
        this.attachment = attachment;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
