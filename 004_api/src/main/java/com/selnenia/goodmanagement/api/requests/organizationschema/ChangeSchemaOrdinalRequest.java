/*
 * Sends two integer lists, ids and ordinals, in one JSON body for a change of schema ordinals.
 * Each list is set on its own, and this class does not relate their lengths or contents.
 */
package com.selnenia.goodmanagement.api.requests.organizationschema;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ChangeSchemaOrdinalRequest {
    @SerializedName(value = "Ids", alternate = "ids")
    private List<Integer> ids;

    @SerializedName(value = "Ordinals", alternate = "ordinals")
    private List<Integer> ordinals;

    public List<Integer> getIds() {
        return ids;
    }

    public void setIds(List<Integer> ids) {
        this.ids = ids;
    }

    public List<Integer> getOrdinals() {
        return ordinals;
    }

    public void setOrdinals(List<Integer> ordinals) {
        this.ordinals = ordinals;
    }
}
