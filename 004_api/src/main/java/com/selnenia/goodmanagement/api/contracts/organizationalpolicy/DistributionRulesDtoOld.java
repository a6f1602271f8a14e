/*
 * Groups two rule objects, one for organizations and one for terminals, into a single Gson
 * payload. Gson writes capitalised keys and accepts lowercase alternates when reading, and the
 * class holds no logic of its own.
 */
package com.selnenia.goodmanagement.api.contracts.organizationalpolicy;

import com.google.gson.annotations.SerializedName;

/**
 * Distributational rules for collection and directive
 */
@Deprecated
public class DistributionRulesDtoOld {
    
    /**
     * Either rule object may be null when its key is absent from the JSON.
     */
    @SerializedName(value = "Organizations", alternate = "organizations")
    private OrganizationRuleDtoOld organizations;
    
    @SerializedName(value = "Terminals", alternate = "terminals")
    private TerminalRuleDtoOld terminals;

    public DistributionRulesDtoOld() { }

    public OrganizationRuleDtoOld getOrganizations() {
        return organizations;
    }

    public void setOrganizations(OrganizationRuleDtoOld organizations) {
        this.organizations = organizations;
    }

    public TerminalRuleDtoOld getTerminals() {
        return terminals;
    }

    public void setTerminals(TerminalRuleDtoOld terminals) {
        this.terminals = terminals;
    }
}
