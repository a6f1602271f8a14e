/*
 * Gson data carrier for an organization scheme template's id, name and schema. Keys are read
 * capitalized or lowercase and written capitalized. It holds the same values as
 * OrgschemeTemplateViewModel, but as plain fields with no change notification.
 */
package com.selnenia.goodmanagement.api.contracts.organizationschema;

import com.google.gson.annotations.SerializedName;

@Deprecated
public class OrgSchemeTemplateDtoOld {
    @SerializedName(value = "Id", alternate = "id")
    private int id;

    @SerializedName(value = "Name", alternate = "name")
    private String name;

    /**
     * A single nested object that is null when the key is absent.
     */
    @SerializedName(value = "Schema", alternate = "schema")
    private OrgschemeTemplateTerminalDtoOld schema;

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

    public OrgschemeTemplateTerminalDtoOld getSchema() {
        return schema;
    }

    public void setSchema(OrgschemeTemplateTerminalDtoOld schema) {
        this.schema = schema;
    }
}
