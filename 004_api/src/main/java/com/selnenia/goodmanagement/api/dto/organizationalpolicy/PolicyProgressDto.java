/*
 * Gson-mapped progress entry: a full name, a read flag and a list of terminal progress entries,
 * each bound to its JSON key. The accessors only get and set.
 */
package com.selnenia.goodmanagement.api.dto.organizationalpolicy;

import com.google.gson.annotations.SerializedName;
import com.selnenia.goodmanagement.api.dto.terminal.TerminalPolicyProgressDto;

import java.util.List;

public class PolicyProgressDto {
    @SerializedName("fullName")
    private String fullName;

    /**
     * Here read is a boolean, while PolicyUserProgressDto uses the same key for an int count.
     */
    @SerializedName("read")
    private boolean read;

    @SerializedName("terminals")
    private List<TerminalPolicyProgressDto> terminals;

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

    public List<TerminalPolicyProgressDto> getTerminals() {
        return terminals;
    }

    public void setTerminals(List<TerminalPolicyProgressDto> terminals) {
        this.terminals = terminals;
    }
}
