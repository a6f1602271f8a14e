/*
 * Captures an idea as a Gson-mapped bean: two free-text fields, situation and why, plus lists of
 * minuses, areas and blocks. Minuses can appear at this level and again inside each area, and
 * nothing here links or checks the two.
 */
package com.selnenia.goodmanagement.api.contracts.planning;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@Deprecated
public class IdeaDtoOld {
    @SerializedName(value = "Situation", alternate = "situation")
    private String situation;

    @SerializedName(value = "Why", alternate = "why")
    private String why;

    /**
     * Each list is stored and returned by reference, so a caller changing a list after setMinuses,
     * setAreas or setBlocks changes this object too; an absent key leaves null.
     */
    @SerializedName(value = "Minuses", alternate = "minuses")
    private List<MinusDtoOld> minuses;

    @SerializedName(value = "Areas", alternate = "areas")
    private List<AreaDtoOld> areas;

    @SerializedName(value = "Blocks", alternate = "blocks")
    private List<BlockDtoOld> blocks;

    public List<BlockDtoOld> getBlocks() {
        return blocks;
    }

    public void setBlocks(List<BlockDtoOld> blocks) {
        this.blocks = blocks;
    }

    public List<AreaDtoOld> getAreas() {
        return areas;
    }

    public void setAreas(List<AreaDtoOld> areas) {
        this.areas = areas;
    }

    public List<MinusDtoOld> getMinuses() {
        return minuses;
    }

    public void setMinuses(List<MinusDtoOld> minuses) {
        this.minuses = minuses;
    }

    public String getWhy() {
        return why;
    }

    public void setWhy(String why) {
        this.why = why;
    }

    public String getSituation() {
        return situation;
    }

    public void setSituation(String situation) {
        this.situation = situation;
    }
}
