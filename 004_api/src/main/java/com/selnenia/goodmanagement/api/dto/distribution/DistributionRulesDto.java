/*
 * Pairs an organization rule and a terminal rule for Gson under the keys organizations and
 * terminals. Either one is null when its key is absent, so callers should check both before use.
 */
package com.selnenia.goodmanagement.api.dto.distribution;

import com.google.gson.annotations.SerializedName;

public class DistributionRulesDto {
    @SerializedName("organizations")
    private OrganizationRuleDto organizations;
    @SerializedName("terminals")
    private TerminalRuleDto terminals;

    public OrganizationRuleDto getOrganizations() {
        return organizations;
    }

    public void setOrganizations(OrganizationRuleDto organizations) {
        this.organizations = organizations;
    }

    public TerminalRuleDto getTerminals() {
        return terminals;
    }

    public void setTerminals(TerminalRuleDto terminals) {
        this.terminals = terminals;
    }
}
