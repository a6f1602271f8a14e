/*
 * A named, typed collection of directives sent through Gson, with capitalised keys on write,
 * lowercase alternates on read, and plain accessors.
 */
package com.selnenia.goodmanagement.api.contracts.organizationalpolicy;

import com.google.gson.annotations.SerializedName;
import com.selnenia.goodmanagement.api.enums.OrgpolicyCollectionType;

import java.util.List;

@Deprecated
public class OrgpolicyCollectionDtoOld {

    @SerializedName(value = "Id", alternate = "id")
    private int id;

    @SerializedName(value = "Name", alternate = "name")
    private String name;

    @SerializedName(value = "Type", alternate = "type")
    private OrgpolicyCollectionType type;

    /**
     * Holds directive ids as integers rather than nested directive objects, so only references
     * travel in this payload. The list stays null when neither key is present.
     */
    @SerializedName(value = "Directives", alternate = "directives")
    private List<Integer> directives;

    public OrgpolicyCollectionDtoOld() { }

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

    public OrgpolicyCollectionType getType() {
        return type;
    }

    public void setType(OrgpolicyCollectionType type) {
        this.type = type;
    }

    public List<Integer> getDirectives() {
        return directives;
    }

    /**
     * Keeps the caller's list instance, not a copy.
     */
    public void setDirectives(List<Integer> directives) {
        this.directives = directives;
    }
}
