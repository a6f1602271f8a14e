/*
 * Pairs a distribution code's id and name with its DistributionRulesDto, bound to JSON by Gson.
 */
package com.selnenia.goodmanagement.api.dto.distribution;

import com.google.gson.annotations.SerializedName;

public class DistributionCodeDto {
    @SerializedName("id")
    private int id;

    @SerializedName("name")
    private String name;

    /**
     * The same rules type that ChannelDto carries, null when the key is absent.
     */
    @SerializedName("rules")
    private DistributionRulesDto rules;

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

    public DistributionRulesDto getRules() {
        return rules;
    }

    public void setRules(DistributionRulesDto rules) {
        this.rules = rules;
    }
}
