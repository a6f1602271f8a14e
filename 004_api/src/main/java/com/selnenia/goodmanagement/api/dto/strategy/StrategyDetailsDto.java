/*
 * Gathers a strategy's details: its id, a list of ObjectiveStrategyDetailsDto, one IdeaDetailsDto
 * and a list of BlockStrategyDto, each under a matching JSON key with plain accessors.
 */
package com.selnenia.goodmanagement.api.dto.strategy;

import com.google.gson.annotations.SerializedName;
import com.selnenia.goodmanagement.api.dto.objective.ObjectiveStrategyDetailsDto;
import com.selnenia.goodmanagement.api.dto.planning.BlockStrategyDto;
import com.selnenia.goodmanagement.api.dto.planning.IdeaDetailsDto;

import java.util.List;

public class StrategyDetailsDto {
    @SerializedName("id")
    private int id;

    @SerializedName("objectives")
    private List<ObjectiveStrategyDetailsDto> objectives;

    /**
     * The idea carries its own blocks list as well, so blocks appear at two levels; this class
     * keeps them separate and does not merge them.
     */
    @SerializedName("idea")
    private IdeaDetailsDto idea;

    @SerializedName("blocks")
    private List<BlockStrategyDto> blocks;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public List<ObjectiveStrategyDetailsDto> getObjectives() {
        return objectives;
    }

    public void setObjectives(List<ObjectiveStrategyDetailsDto> objectives) {
        this.objectives = objectives;
    }

    public IdeaDetailsDto getIdea() {
        return idea;
    }

    public void setIdea(IdeaDetailsDto idea) {
        this.idea = idea;
    }

    /**
     * Returns the stored list reference, so edits made through it change this object.
     */
    public List<BlockStrategyDto> getBlocks() {
        return blocks;
    }

    public void setBlocks(List<BlockStrategyDto> blocks) {
        this.blocks = blocks;
    }
}
