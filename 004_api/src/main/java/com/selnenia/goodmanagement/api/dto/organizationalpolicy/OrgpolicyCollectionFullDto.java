/*
 * Gson-mapped collection with an id, name, type and the directives it contains, each bound to its
 * JSON key. The accessors only get and set.
 */
package com.selnenia.goodmanagement.api.dto.organizationalpolicy;

import com.google.gson.annotations.SerializedName;
import com.selnenia.goodmanagement.api.enums.OrgpolicyCollectionType;

import java.util.List;

public class OrgpolicyCollectionFullDto {
    @SerializedName("id")
    private int id;

    @SerializedName("name")
    private String name;

    @SerializedName("type")
    private OrgpolicyCollectionType type;

    /**
     * Holds Integer values from the JSON array rather than directive objects; for example, [3, 8]
     * becomes a list of 3 and 8. Duplicates are kept.
     */
    @SerializedName("directives")
    private List<Integer> directives;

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

    public void setDirectives(List<Integer> directives) {
        this.directives = directives;
    }
}
