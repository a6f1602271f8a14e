/*
 * Holds two flags and an optional parent id for Gson, keyed in PascalCase with camelCase also
 * accepted on input.
 */
package com.selnenia.goodmanagement.api.requests.terminal;

import com.google.gson.annotations.SerializedName;

public class ToggleArchiveRequest {
    /**
     * Both flags are primitive booleans and read as false when absent, while the boxed parentId
     * stays null instead. The accessors isArchived and setArchived drop the "is" from the bean
     * property name, which does not affect Gson.
     */
    @SerializedName(value = "IsArchived", alternate = "isArchived")
    private boolean isArchived;
    @SerializedName(value = "IncludeDescendants", alternate = "includeDescendants")
    private boolean includeDescendants;
    @SerializedName(value = "ParentId", alternate = "parentId")
    private Integer parentId;

    public boolean isArchived() {
        return isArchived;
    }

    public void setArchived(boolean archived) {
        isArchived = archived;
    }

    public boolean isIncludeDescendants() {
        return includeDescendants;
    }

    public void setIncludeDescendants(boolean includeDescendants) {
        this.includeDescendants = includeDescendants;
    }

    public Integer getParentId() {
        return parentId;
    }

    public void setParentId(Integer parentId) {
        this.parentId = parentId;
    }
}
