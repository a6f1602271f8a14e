/*
 * Wraps a template name and its schema object for editing an organization schema template. Gson
 * writes them under "Name" and "Schema" and reads either those keys or the camel-case ones.
 */
package com.selnenia.goodmanagement.api.requests.organizationschema;

import com.google.gson.annotations.SerializedName;
import com.selnenia.goodmanagement.api.contracts.organizationschema.OrgschemeTemplateTerminalDtoOld;

public class EditOrgschemeTemplateRequest {

    @SerializedName(value = "Name", alternate = "name")
    private String name;

    @SerializedName(value = "Schema" , alternate = "schema")
    private OrgschemeTemplateTerminalDtoOld schema;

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
