/*
 * Carries only a documentId under the JSON key of the same name; as a primitive int, it reads 0
 * when absent.
 */
package com.selnenia.goodmanagement.api.dto.signals;

import com.google.gson.annotations.SerializedName;

public class OrganizationalPolicyReadDto {
    @SerializedName("documentId")
    private int documentId;

    public int getDocumentId() {
        return documentId;
    }

    public void setDocumentId(int documentId) {
        this.documentId = documentId;
    }
}
