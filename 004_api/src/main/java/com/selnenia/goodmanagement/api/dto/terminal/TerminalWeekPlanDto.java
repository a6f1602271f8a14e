/*
 * Holds a terminal's week plan: its objectives and statistics lists, the assigned user, and child
 * terminals of the same type, forming a tree that Gson walks recursively when reading or writing
 * JSON. Every list and the user can be null when the key is absent, while id defaults to 0.
 */
package com.selnenia.goodmanagement.api.dto.terminal;

import com.google.gson.annotations.SerializedName;
import com.selnenia.goodmanagement.api.dto.objective.ObjectiveWeekPlanDto;
import com.selnenia.goodmanagement.api.dto.statistic.StatisticWeekPlanDto;
import com.selnenia.goodmanagement.api.dto.user.UserWeekPlanDto;

import java.util.List;

public class TerminalWeekPlanDto {
    @SerializedName("objectives")
    private List<ObjectiveWeekPlanDto> objectives;

    @SerializedName("statistics")
    private List<StatisticWeekPlanDto> statistics;

    /**
     * Nesting the same type lets a plan cover a whole branch; a terminal must not be its own
     * descendant, or serialization never ends.
     */
    @SerializedName("children")
    private List<TerminalWeekPlanDto> children;

    @SerializedName("id")
    private int id;

    @SerializedName("name")
    private String name;

    @SerializedName("subUnitName")
    private String subUnitName;

    /**
     * Null when no user is attached or the key is missing.
     */
    @SerializedName("user")
    private UserWeekPlanDto user;

    /**
     * Hands out the stored list, so edits by the caller change this plan.
     */
    public List<ObjectiveWeekPlanDto> getObjectives() {
        return objectives;
    }

    public void setObjectives(List<ObjectiveWeekPlanDto> objectives) {
        this.objectives = objectives;
    }

    public List<StatisticWeekPlanDto> getStatistics() {
        return statistics;
    }

    public void setStatistics(List<StatisticWeekPlanDto> statistics) {
        this.statistics = statistics;
    }

    public List<TerminalWeekPlanDto> getChildren() {
        return children;
    }

    public void setChildren(List<TerminalWeekPlanDto> children) {
        this.children = children;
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

    public String getSubUnitName() {
        return subUnitName;
    }

    public void setSubUnitName(String subUnitName) {
        this.subUnitName = subUnitName;
    }

    public UserWeekPlanDto getUser() {
        return user;
    }

    public void setUser(UserWeekPlanDto user) {
        this.user = user;
    }
}
