/*
 * Gson-mapped organization after an edit, with the same three keys as OrganizationDto (id, name
 * and archived) and accessors that only get and set.
 */
package com.selnenia.goodmanagement.api.dto.organization;

import com.google.gson.annotations.SerializedName;

public class OrganizationEditedDto {
    @SerializedName("id")
    private int id;

    @SerializedName("name")
    private String name;

    /**
     * A missing archived key leaves this false.
     */
    @SerializedName("archived")
    private boolean archived;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isArchived() {
        return archived;
    }

    public void setArchived(boolean archived) {
        this.archived = archived;
    }
}
