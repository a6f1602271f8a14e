/*
 * Gson data carrier with the same shape as ChannelDtoOld: an id, a name, an optional organization
 * id and nested distribution rules. Keys are read capitalized or lowercase and written
 * capitalized.
 */
package com.selnenia.goodmanagement.api.contracts.organizationalpolicy;

import com.google.gson.annotations.SerializedName;

@Deprecated
public class DistributionCodeDtoOld {
    @SerializedName(value = "Id", alternate = "id")
    private int id;

    @SerializedName(value = "Name", alternate = "name")
    private String name;

    /**
     * An Integer, so null means no organization id was sent, where the int id would show 0.
     */
    @SerializedName(value = "OrganizationId", alternate = "organizationId")
    private Integer organizationId;

    @SerializedName(value = "Rules", alternate = "rules")
    private DistributionRulesDtoOld rules;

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

    public Integer getOrganizationId() {
        return organizationId;
    }

    public void setOrganizationId(Integer organizationId) {
        this.organizationId = organizationId;
    }

    public DistributionRulesDtoOld getRules() {
        return rules;
    }

    public void setRules(DistributionRulesDtoOld rules) {
        this.rules = rules;
    }
}
