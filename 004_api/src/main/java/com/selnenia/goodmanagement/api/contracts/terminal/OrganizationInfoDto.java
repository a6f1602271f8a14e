/*
 * Gives a terminal a minimal organization reference, an id and a sub-unit name, mapped by Gson to
 * capitalized keys and also read from camel-case ones; an absent id reads as 0.
 */
package com.selnenia.goodmanagement.api.contracts.terminal;

import com.google.gson.annotations.SerializedName;

@Deprecated
public class OrganizationInfoDto {
    @SerializedName(value = "Id", alternate = {"id"})
    private int id;

    @SerializedName(value = "SubUnitName", alternate = {"subUnitName"})
    private String subUnitName;

    public String getSubUnitName() {
        return this.subUnitName;
    }

    public void setSubUnitName(final String subUnitName) {
        this.subUnitName = subUnitName;
    }

    public int getId() {
        return id;
    }

    public void setId(final int id) {
        this.id = id;
    }
}
