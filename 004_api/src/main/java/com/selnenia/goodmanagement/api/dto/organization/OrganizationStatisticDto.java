/*
 * Gson-mapped organization with its id, name, a settings object and a list of statistics entries.
 * All of these are filled or written in one Gson pass together with the nested types, and the
 * accessors only store and return fields.
 */
package com.selnenia.goodmanagement.api.dto.organization;

import com.google.gson.annotations.SerializedName;
import com.selnenia.goodmanagement.api.dto.organizationsettings.OrganizationSettingsStatisticsDto;
import com.selnenia.goodmanagement.api.dto.statistic.StatisticOrganizationDto;

import java.util.List;

public class OrganizationStatisticDto {
    @SerializedName("id")
    private int id;

    @SerializedName("name")
    private String name;

    /**
     * Null when the settings key is missing.
     */
    @SerializedName("settings")
    private OrganizationSettingsStatisticsDto settings;

    /**
     * Null when the key is missing and empty for []. The list is shared with whoever set it.
     */
    @SerializedName("statistics")
    private List<StatisticOrganizationDto> statistics;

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

    public OrganizationSettingsStatisticsDto getSettings() {
        return settings;
    }

    public void setSettings(OrganizationSettingsStatisticsDto settings) {
        this.settings = settings;
    }

    public List<StatisticOrganizationDto> getStatistics() {
        return statistics;
    }

    public void setStatistics(List<StatisticOrganizationDto> statistics) {
        this.statistics = statistics;
    }
}
