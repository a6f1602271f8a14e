/*
 * Gson data holder for a working folder, made of two counters and a list of full directive
 * objects, with accessors and no logic.
 */
package com.selnenia.goodmanagement.api.contracts.organizationalpolicy;

import com.google.gson.annotations.SerializedName;
import com.selnenia.goodmanagement.api.contracts.directive.DirectiveDtoOld;

import java.util.List;

/**
 * EmployeeWorkingFolder about user's working folder of organizational policy.
 * Include user's information about read directives, total directives and etc.
 *
 */
@Deprecated
public class EmployeeWorkingFolderDtoOld {

    /**
     * The counters are stored independently of the directives list. Nothing here keeps either
     * counter equal to the list size or the read count below the total. Both default to 0 when
     * their keys are absent, and each key is read only in this exact spelling.
     */
    @SerializedName("readDirectiveCounter")
    private int readDirectiveCounter;

    @SerializedName("totalDirectiveCounter")
    private int totalDirectiveCounter;

    @SerializedName("directives")
    private List<DirectiveDtoOld> directives;

    public EmployeeWorkingFolderDtoOld() {}

    public int getReadDirectiveCounter() {
        return readDirectiveCounter;
    }

    public void setReadDirectiveCounter(int readDirectiveCounter) {
        this.readDirectiveCounter = readDirectiveCounter;
    }

    public int getTotalDirectiveCounter() {
        return totalDirectiveCounter;
    }

    public void setTotalDirectiveCounter(int totalDirectiveCounter) {
        this.totalDirectiveCounter = totalDirectiveCounter;
    }

    public List<DirectiveDtoOld> getDirectives() {
        return directives;
    }

    public void setDirectives(List<DirectiveDtoOld> directives) {
        this.directives = directives;
    }
}
