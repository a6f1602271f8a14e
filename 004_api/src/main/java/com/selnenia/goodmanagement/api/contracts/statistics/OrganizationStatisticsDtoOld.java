/*
 * Pairs one organization with its list of statistics for Gson mapping; both fields are plain
 * references with no defaults, so either stays null when its key is absent.
 */
package com.selnenia.goodmanagement.api.contracts.statistics;

import com.google.gson.annotations.SerializedName;
import com.selnenia.goodmanagement.api.contracts.organization.OrganizationDtoOld;

import java.util.List;

@Deprecated
public class OrganizationStatisticsDtoOld {
    /**
     * Both keys in this class have only a lowercase name and no alternates, so a capitalized key
     * such as Organization is not read.
     */
    @SerializedName("organization")
    private OrganizationDtoOld organization;

    @SerializedName("statistics")
    private List<StatisticDtoOld> statistics;

    public OrganizationDtoOld getOrganization() {
        return organization;
    }

    public void setOrganization(final OrganizationDtoOld organization) {
        this.organization = organization;
    }

    public List<StatisticDtoOld> getStatistics() {
        return statistics;
    }

    public void setStatistics(final List<StatisticDtoOld> statistics) {
        this.statistics = statistics;
    }
}
