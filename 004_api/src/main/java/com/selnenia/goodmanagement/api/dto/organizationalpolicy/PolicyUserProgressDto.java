/*
 * Gson-mapped per-user progress: a full name with read and total counts, each bound to its JSON
 * key. The accessors only get and set.
 */
package com.selnenia.goodmanagement.api.dto.organizationalpolicy;

import com.google.gson.annotations.SerializedName;

public class PolicyUserProgressDto {
    @SerializedName("fullName")
    private String fullName;

    /**
     * Counts are stored as given, so nothing keeps read at or below total. Missing keys read as 0.
     */
    @SerializedName("read")
    private int read;

    @SerializedName("total")
    private int total;

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public int getRead() {
        return read;
    }

    public void setRead(int read) {
        this.read = read;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
