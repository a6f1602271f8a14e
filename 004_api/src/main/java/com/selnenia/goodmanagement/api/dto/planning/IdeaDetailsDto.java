/*
 * Groups an idea's situation and why texts with three lists, of MinusStrategyDto, AreaStrategyDto
 * and BlockStrategyDto, each under a matching JSON key. Minuses are nested at two levels: directly
 * here, and again inside each AreaStrategyDto.
 */
package com.selnenia.goodmanagement.api.dto.planning;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class IdeaDetailsDto {
    @SerializedName("situation")
    private String situation;

    @SerializedName("why")
    private String why;

    /**
     * These are the top-level minuses, separate from those inside each entry of areas; the class
     * does not merge or compare the two.
     */
    @SerializedName("minuses")
    private List<MinusStrategyDto> minuses;

    @SerializedName("areas")
    private List<AreaStrategyDto> areas;

    @SerializedName("blocks")
    private List<BlockStrategyDto> blocks;

    public String getSituation() {
        return situation;
    }

    public void setSituation(String situation) {
        this.situation = situation;
    }

    public String getWhy() {
        return why;
    }

    public void setWhy(String why) {
        this.why = why;
    }

    public List<MinusStrategyDto> getMinuses() {
        return minuses;
    }

    public void setMinuses(List<MinusStrategyDto> minuses) {
        this.minuses = minuses;
    }

    public List<AreaStrategyDto> getAreas() {
        return areas;
    }

    public void setAreas(List<AreaStrategyDto> areas) {
        this.areas = areas;
    }

    public List<BlockStrategyDto> getBlocks() {
        return blocks;
    }

    public void setBlocks(List<BlockStrategyDto> blocks) {
        this.blocks = blocks;
    }
}
