/*
 * Carries situation, why and a list of BlockStrategyDto under matching JSON keys; it uses the same
 * keys as IdeaDetailsDto but has no minuses or areas lists.
 */
package com.selnenia.goodmanagement.api.dto.planning;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class IdeaStrategyDto {
    @SerializedName("situation")
    private String situation;

    @SerializedName("why")
    private String why;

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

    /**
     * Returns the list held, not a copy; if blocks was never set, null is returned as is.
     */
    public List<BlockStrategyDto> getBlocks() {
        return blocks;
    }

    public void setBlocks(List<BlockStrategyDto> blocks) {
        this.blocks = blocks;
    }
}
