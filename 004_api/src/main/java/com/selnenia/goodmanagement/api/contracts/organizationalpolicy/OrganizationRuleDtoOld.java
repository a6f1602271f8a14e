/*
 * Gson data carrier for a rule: its type and a list of integer targets. The list is null, not
 * empty, when its key is absent.
 */
package com.selnenia.goodmanagement.api.contracts.organizationalpolicy;

import com.google.gson.annotations.SerializedName;
import com.selnenia.goodmanagement.api.enums.OrganizationRuleType;

import java.util.List;

@Deprecated
public class OrganizationRuleDtoOld {
    /**
     * An unrecognized enum name reads as null.
     */
    @SerializedName(value = "Type", alternate = "type")
    private OrganizationRuleType type;

    @SerializedName(value = "Targets", alternate = "targets")
    private List<Integer> targets;

    public OrganizationRuleType getType() {
        return type;
    }

    public void setType(OrganizationRuleType type) {
        this.type = type;
    }

    public List<Integer> getTargets() {
        return targets;
    }

    public void setTargets(List<Integer> targets) {
        this.targets = targets;
    }
}
