/*
 * Gson-mapped working folder of an employee: two directive counters and the list of directives,
 * each bound to its JSON key. The accessors only get and set.
 */
package com.selnenia.goodmanagement.api.dto.organizationalpolicy;

import com.google.gson.annotations.SerializedName;
import com.selnenia.goodmanagement.api.dto.directive.DirectiveEmployeeDto;

import java.util.List;

public class EmployeeWorkingFolderDto {
    /**
     * The counters are stored as given, not derived from the directives list. Nothing keeps
     * readDirectiveCounter within 0..totalDirectiveCounter, or totalDirectiveCounter equal to
     * directives.size().
     */
    @SerializedName("readDirectiveCounter")
    private int readDirectiveCounter;

    @SerializedName("totalDirectiveCounter")
    private int totalDirectiveCounter;

    @SerializedName("directives")
    private List<DirectiveEmployeeDto> directives;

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

    public List<DirectiveEmployeeDto> getDirectives() {
        return directives;
    }

    public void setDirectives(List<DirectiveEmployeeDto> directives) {
        this.directives = directives;
    }
}
