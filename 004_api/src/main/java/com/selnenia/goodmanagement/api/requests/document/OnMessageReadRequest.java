/*
 * Pairs a document id with a terminal id for a message-read request sent as JSON. Both are
 * primitive ints, so an unset one is serialized as 0.
 */
package com.selnenia.goodmanagement.api.requests.document;

import com.google.gson.annotations.SerializedName;

public class OnMessageReadRequest {
    @SerializedName(value = "DocumentId", alternate = "documentId")
    private int documentId;

    @SerializedName(value = "TerminalId", alternate = "terminalId")
    private int terminalId;

    public int getDocumentId() {
        return documentId;
    }

    public void setDocumentId(int documentId) {
        this.documentId = documentId;
    }

    public int getTerminalId() {
        return terminalId;
    }

    public void setTerminalId(int terminalId) {
        this.terminalId = terminalId;
    }
}
