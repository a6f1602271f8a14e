/*
 * Gson payload for creating an organization-scheme template from a name, an organization id and a
 * single nested OrgschemeTemplateTerminalDtoOld under Schema.
 */
package com.selnenia.goodmanagement.api.requests.organizationschema;

import com.google.gson.annotations.SerializedName;
import com.selnenia.goodmanagement.api.contracts.organizationschema.OrgschemeTemplateTerminalDtoOld;

public class CreateOrgschemeTemplateRequest {
    @SerializedName(value = "Name", alternate = "name")
    private String name;

    /**
     * Primitive int, always written and 0 if never set.
     */
    @SerializedName(value = "OrganizationId", alternate = "organizationId")
    private int organizationId;

    /**
     * One root object, not a list; it is serialized with whatever fields that class declares.
     */
    @SerializedName(value = "Schema", alternate = "schema")
    private OrgschemeTemplateTerminalDtoOld schema;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getOrganizationId() {
        return organizationId;
    }

    public void setOrganizationId(int organizationId) {
        this.organizationId = organizationId;
    }

    public OrgschemeTemplateTerminalDtoOld getSchema() {
        return schema;
    }

    public void setSchema(OrgschemeTemplateTerminalDtoOld schema) {
        this.schema = schema;
    }
}
