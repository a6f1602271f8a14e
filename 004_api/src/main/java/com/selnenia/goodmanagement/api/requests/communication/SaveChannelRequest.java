/*
 * Gson payload for saving a channel with a name, its organization, and a nested
 * DistributionRulesDtoOld object serialized under Rules.
 */
package com.selnenia.goodmanagement.api.requests.communication;

import com.google.gson.annotations.SerializedName;
import com.selnenia.goodmanagement.api.contracts.organizationalpolicy.DistributionRulesDtoOld;

public class SaveChannelRequest {
    /**
     * Integer rather than int, so with Gson's default settings a null id is omitted from the JSON
     * instead of being sent as 0.
     */
    @SerializedName(value = "Id", alternate = "id")
    private Integer id;

    @SerializedName(value = "Name", alternate = "name")
    private String name;

    /**
     * Primitive, so it is always written and is 0 if never set.
     */
    @SerializedName(value = "OrganizationId", alternate = "organizationId")
    private int organizationId;

    @SerializedName(value = "Rules", alternate = "rules")
    private DistributionRulesDtoOld rules;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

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

    public DistributionRulesDtoOld getRules() {
        return rules;
    }

    public void setRules(DistributionRulesDtoOld rules) {
        this.rules = rules;
    }
}
