/*
 * Gson payload for saving an organizational-policy collection: its id, OrgpolicyCollectionType,
 * name, directive ids and organization id. Keys are PascalCase, and camelCase alternates are
 * accepted on read.
 */
package com.selnenia.goodmanagement.api.requests.organizationalpolicy;

import com.google.gson.annotations.SerializedName;
import com.selnenia.goodmanagement.api.enums.OrgpolicyCollectionType;

import java.util.List;

public class SaveCollectionRequest {
    /**
     * Primitive int, always serialized and 0 until set; the same holds for OrganizationId.
     */
    @SerializedName(value = "Id", alternate = "id")
    private int id;

    /**
     * With Gson's default settings, a null type is omitted.
     */
    @SerializedName(value = "Type", alternate = "type")
    private OrgpolicyCollectionType type;

    @SerializedName(value = "Name", alternate = "name")
    private String name;

    /**
     * Directive ids; the setter keeps the caller's list rather than copying it.
     */
    @SerializedName(value = "Directives", alternate = "directives")
    private List<Integer> directives;

    @SerializedName(value = "OrganizationId", alternate = "organizationId")
    private int organizationId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public OrgpolicyCollectionType getType() {
        return type;
    }

    public void setType(OrgpolicyCollectionType type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Integer> getDirectives() {
        return directives;
    }

    public void setDirectives(List<Integer> directives) {
        this.directives = directives;
    }

    public int getOrganizationId() {
        return organizationId;
    }

    public void setOrganizationId(int organizationId) {
        this.organizationId = organizationId;
    }
}
