/*
 * Gson data carrier for one person's full name and a read flag. read defaults to false when its
 * key is absent. Keys are read in either case and written capitalized.
 */
package com.selnenia.goodmanagement.api.contracts.directive;

import com.google.gson.annotations.SerializedName;

@Deprecated
public class DirectiveUserProgressDtoOld {
    @SerializedName(value = "FullName", alternate = "fullName")
    private String fullName;

    @SerializedName(value = "Read", alternate = "read")
    private boolean read;

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }
}
