/*
 * Holds a channel's id, name, archived flag, organization id and distribution rules as a
 * Gson-bound bean.
 */
package com.selnenia.goodmanagement.api.dto.communication;

import com.google.gson.annotations.SerializedName;
import com.selnenia.goodmanagement.api.dto.distribution.DistributionRulesDto;

public class ChannelDto {
    @SerializedName("id")
    private int id;

    @SerializedName("name")
    private String name;

    /**
     * When the key is absent from the JSON, archived reads as false.
     */
    @SerializedName("archived")
    private boolean archived;

    /**
     * As a boxed Integer, a missing or null value stays null here, unlike id, which falls back to
     * 0.
     */
    @SerializedName("organizationId")
    private Integer organizationId;

    /**
     * A nested DistributionRulesDto object, null when the key is missing.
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

    public boolean isArchived() {
        return archived;
    }

    public void setArchived(boolean archived) {
        this.archived = archived;
    }

    public Integer getOrganizationId() {
        return organizationId;
    }

    public void setOrganizationId(Integer organizationId) {
        this.organizationId = organizationId;
    }

    public DistributionRulesDto getRules() {
        return rules;
    }

    public void setRules(DistributionRulesDto rules) {
        this.rules = rules;
    }
}
