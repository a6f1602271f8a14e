/*
 * Holds one terminal permission entry as a string value plus a boxed override flag, and serves as
 * the map value in TerminalDtoOld.permissions.
 */
package com.selnenia.goodmanagement.api.contracts.terminal;

import com.google.gson.annotations.SerializedName;

@Deprecated
public class TerminalPermissionDtoOld {
    @SerializedName(value = "Value", alternate = {"value"})
    private String value;

    /**
     * Boxed Boolean, so a missing key reads as null rather than false.
     */
    @SerializedName(value = "IsOverriden", alternate = {"isOverriden"})
    private Boolean isOverriden;

    public String getValue() {
        return value;
    }

    public void setValue(final String value) {
        this.value = value;
    }

    public Boolean getOverriden() {
        return isOverriden;
    }

    public void setOverriden(Boolean overriden) {
        isOverriden = overriden;
    }
}
