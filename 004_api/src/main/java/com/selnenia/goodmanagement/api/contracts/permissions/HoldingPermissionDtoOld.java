/*
 * Binds a permission value to a list of organization ids together with a three-state override
 * flag, mapped to JSON by Gson.
 */
package com.selnenia.goodmanagement.api.contracts.permissions;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@Deprecated
public class HoldingPermissionDtoOld {

    @SerializedName(value = "Value", alternate = "value")
    private String value;

    @SerializedName(value = "Organizations", alternate = "organizations")
    private List<Integer> organizations;

    /**
     * Boxed, so a missing key gives null rather than false, and callers unboxing the result of
     * getOverriden must handle that case.
     */
    @SerializedName(value = "IsOverriden", alternate = "isOverriden")
    private Boolean isOverriden;

    public Boolean getOverriden() {
        return isOverriden;
    }

    public void setOverriden(Boolean overriden) {
        isOverriden = overriden;
    }

    public List<Integer> getOrganizations() {
        return organizations;
    }

    public void setOrganizations(List<Integer> organizations) {
        this.organizations = organizations;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
