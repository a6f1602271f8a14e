/*
 * Gson-mapped template with an id, a name and a nested schema object, each bound to its JSON key.
 * The schema is parsed in the same pass, and the accessors only get and set.
 */
package com.selnenia.goodmanagement.api.dto.organizationschema;

import com.google.gson.annotations.SerializedName;
import com.selnenia.goodmanagement.api.dto.terminal.TerminalOrgschemeTemplateDto;

import java.util.List;

public class OrgschemeTemplateDto {
    @SerializedName("id")
    private int id;

    @SerializedName("name")
    private String name;

    /**
     * The JSON key is schema, while the Java type is TerminalOrgschemeTemplateDto. Null when the
     * key is missing.
     */
    @SerializedName("schema")
    private TerminalOrgschemeTemplateDto schema;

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

    public TerminalOrgschemeTemplateDto getSchema() {
        return schema;
    }

    public void setSchema(TerminalOrgschemeTemplateDto schema) {
        this.schema = schema;
    }
}
