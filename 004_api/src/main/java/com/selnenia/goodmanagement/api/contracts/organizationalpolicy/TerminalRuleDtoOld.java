/*
 * Holds one terminal selection rule for Gson transfer: a rule type, two flags for ancestor and
 * descendant inclusion, string include and exclude lists, and integer targets. The class only
 * stores these values. How they combine into a selection is left to the code that reads them.
 */
package com.selnenia.goodmanagement.api.contracts.organizationalpolicy;

import com.google.gson.annotations.SerializedName;
import com.selnenia.goodmanagement.api.enums.TerminalRuleType;

import java.util.List;

/**
 * Rules about terminal data for collection and directive
 */
@Deprecated
public class TerminalRuleDtoOld {

    @SerializedName(value = "Type", alternate = "type")
    private TerminalRuleType type;

    /**
     * Both flags are primitive booleans, so they read as false when their keys are missing from
     * the JSON.
     */
    @SerializedName(value = "IncludeAncestor", alternate = "includeAncestor")
    private boolean includeAncestor;

    @SerializedName(value = "IncludeDescendants", alternate = "includeDescendants")
    private boolean includeDescendants;

    /**
     * Includes and excludes are string lists while targets holds integers. No code here relates
     * the three lists or stops one value from appearing in both includes and excludes.
     */
    @SerializedName(value = "Includes", alternate = "includes")
    private List<String> includes;

    @SerializedName(value = "Excludes", alternate = "excludes")
    private List<String> excludes;

    @SerializedName(value = "Targets", alternate = "targets")
    private List<Integer> targets;

    public TerminalRuleDtoOld() { }

    public boolean isIncludeAncestor() {
        return includeAncestor;
    }

    public void setIncludeAncestor(boolean includeAncestor) {
        this.includeAncestor = includeAncestor;
    }

    public boolean isIncludeDescendants() {
        return includeDescendants;
    }

    public void setIncludeDescendants(boolean includeDescendants) {
        this.includeDescendants = includeDescendants;
    }

    public List<String> getIncludes() {
        return includes;
    }

    public void setIncludes(List<String> includes) {
        this.includes = includes;
    }

    public List<String> getExcludes() {
        return excludes;
    }

    public void setExcludes(List<String> excludes) {
        this.excludes = excludes;
    }

    public List<Integer> getTargets() {
        return targets;
    }

    public void setTargets(List<Integer> targets) {
        this.targets = targets;
    }

    public TerminalRuleType getType() {
        return type;
    }

    public void setType(TerminalRuleType type) {
        this.type = type;
    }
}
