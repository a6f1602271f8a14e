/*
 * Holds an id, a responsible id, a list of integer statistics and a list of child WeekPlanInfoDto
 * entries, which Gson maps to PascalCase JSON keys and also reads from camelCase keys. The getters
 * return the stored list objects themselves, and the setters store whatever reference they are
 * given, with no copying or checks.
 */
package com.selnenia.goodmanagement.api.requests.planning;

import com.google.gson.annotations.SerializedName;
import com.selnenia.goodmanagement.api.contracts.planning.WeekPlanInfoDto;

import java.util.List;

public class EditWeekPlanRequest {
    /**
     * Both ids are primitive ints, so an absent Id or ResponsibleId key leaves 0, not null; the
     * two lists have no initializer and stay null when their keys are absent.
     */
    @SerializedName(value = "Id", alternate = "id")
    private int id;
    @SerializedName(value = "ResponsibleId", alternate = "responsibleId")
    private int responsibleId;
    @SerializedName(value = "Statistics", alternate = "statistics")
    private List<Integer> statistics;
    @SerializedName(value = "Children", alternate = "children")
    private List<WeekPlanInfoDto> children;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public List<Integer> getStatistics() {
        return statistics;
    }

    public void setStatistics(List<Integer> statistics) {
        this.statistics = statistics;
    }

    public int getResponsibleId() {
        return responsibleId;
    }

    public void setResponsibleId(int responsibleId) {
        this.responsibleId = responsibleId;
    }

    public List<WeekPlanInfoDto> getChildren() {
        return children;
    }

    public void setChildren(List<WeekPlanInfoDto> children) {
        this.children = children;
    }
}
