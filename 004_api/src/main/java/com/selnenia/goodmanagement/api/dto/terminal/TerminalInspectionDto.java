/*
 * Bundles one terminal's id, names and order with three lists: DirectivePreviewDto entries under
 * workingFolder, StatisticInspectionDto entries and ObjectiveInspectionDto entries. Gson fills
 * each field from the JSON key in its SerializedName annotation. The accessors pass lists in and
 * out by reference and neither copy nor check them.
 */
package com.selnenia.goodmanagement.api.dto.terminal;

import com.google.gson.annotations.SerializedName;
import com.selnenia.goodmanagement.api.dto.directive.DirectivePreviewDto;
import com.selnenia.goodmanagement.api.dto.objective.ObjectiveInspectionDto;
import com.selnenia.goodmanagement.api.dto.statistic.StatisticInspectionDto;

import java.util.List;

public class TerminalInspectionDto {
    /**
     * Each of the three lists is null, not empty, when its key is missing, so iterate only after a
     * null check.
     */
    @SerializedName("workingFolder")
    private List<DirectivePreviewDto> workingFolder;

    @SerializedName("statistics")
    private List<StatisticInspectionDto> statistics;

    @SerializedName("objectives")
    private List<ObjectiveInspectionDto> objectives;

    @SerializedName("id")
    private int id;

    @SerializedName("name")
    private String name;

    @SerializedName("shortName")
    private String shortName;

    @SerializedName("subUnitName")
    private String subUnitName;

    /**
     * An Integer, so an absent order is null rather than 0; code that sorts by it must decide
     * where null entries go.
     */
    @SerializedName("order")
    private Integer order;

    /**
     * Changing the returned list changes this DTO's contents, because the same reference is stored
     * and returned.
     */
    public List<DirectivePreviewDto> getWorkingFolder() {
        return workingFolder;
    }

    public void setWorkingFolder(List<DirectivePreviewDto> workingFolder) {
        this.workingFolder = workingFolder;
    }

    public List<StatisticInspectionDto> getStatistics() {
        return statistics;
    }

    public void setStatistics(List<StatisticInspectionDto> statistics) {
        this.statistics = statistics;
    }

    public List<ObjectiveInspectionDto> getObjectives() {
        return objectives;
    }

    public void setObjectives(List<ObjectiveInspectionDto> objectives) {
        this.objectives = objectives;
    }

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

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public String getSubUnitName() {
        return subUnitName;
    }

    public void setSubUnitName(String subUnitName) {
        this.subUnitName = subUnitName;
    }

    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }
}
