/*
 * Adds the body, original id and version list to the preview fields it inherits. Gson serializes
 * superclass fields too, so a new field here whose name clashes with a preview key makes Gson
 * throw. The Versions list holds previews only, so those entries carry no body.
 */
package com.selnenia.goodmanagement.api.contracts.directive;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@Deprecated
public class FullDirectiveDtoOld extends DirectivePreviewDtoOld {

    @SerializedName(value = "Body", alternate = {"body"})
    private String body;

    @SerializedName(value = "OriginalId", alternate = {"originalId"})
    private Integer originalId;

    @SerializedName(value = "Versions", alternate = {"versions"})
    private List<DirectivePreviewDtoOld> versions;

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public Integer getOriginalId() {
        return originalId;
    }

    public void setOriginalId(Integer originalId) {
        this.originalId = originalId;
    }

    public List<DirectivePreviewDtoOld> getVersions() {
        return versions;
    }

    public void setVersions(List<DirectivePreviewDtoOld> versions) {
        this.versions = versions;
    }

}
