/*
 * Gson-mapped holding structure entry that links an id, a level object, an optional parent id and
 * a list of weekend changes. Nested types are filled in the same Gson pass, and the accessors only
 * get and set.
 */
package com.selnenia.goodmanagement.api.dto.organizationschema;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HoldingStructureDto {
    @SerializedName("id")
    private int id;

    @SerializedName("level")
    private HoldingLevelDto level;

    /**
     * Boxed, so it is null when there is no parent or the key is missing.
     */
    @SerializedName("parentId")
    private Integer parentId;

    @SerializedName("weekendChanges")
    private List<WeekendChangesDto> weekendChanges;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public HoldingLevelDto getLevel() {
        return level;
    }

    public void setLevel(HoldingLevelDto level) {
        this.level = level;
    }

    public Integer getParentId() {
        return parentId;
    }

    public void setParentId(Integer parentId) {
        this.parentId = parentId;
    }

    public List<WeekendChangesDto> getWeekendChanges() {
        return weekendChanges;
    }

    public void setWeekendChanges(List<WeekendChangesDto> weekendChanges) {
        this.weekendChanges = weekendChanges;
    }
}
