/*
 * Carries one organization's place in a holding as a Gson-mapped bean: its id, level, optional
 * parent id and a list of weekend changes. Each key is written in capitalized form and also read
 * in camel case.
 */
package com.selnenia.goodmanagement.api.contracts.organizationschema;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@Deprecated
public class HoldingStructureDtoOld {

    /**
     * The Java name differs from the wire name: this id reads and writes the OrganizationId key,
     * and stays 0 when that key is absent from the JSON.
     */
    @SerializedName(value = "OrganizationId", alternate = "organizationId")
    private int id;

    @SerializedName(value = "Level", alternate = "level")
    private HoldingLevelDtoOld level;

    @SerializedName(value = "ParentId", alternate = "parentId")
    private Integer parentId;

    @SerializedName(value = "WeekendChanges", alternate = "weekendChanges")
    private List<WeekendChangesDtoOld> weekendChanges;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public HoldingLevelDtoOld getLevel() {
        return level;
    }

    public void setLevel(HoldingLevelDtoOld level) {
        this.level = level;
    }

    public Integer getParentId() {
        return parentId;
    }

    public void setParentId(Integer parentId) {
        this.parentId = parentId;
    }

    public List<WeekendChangesDtoOld> getWeekendChanges() {
        return weekendChanges;
    }

    public void setWeekendChanges(List<WeekendChangesDtoOld> weekendChanges) {
        this.weekendChanges = weekendChanges;
    }
}
