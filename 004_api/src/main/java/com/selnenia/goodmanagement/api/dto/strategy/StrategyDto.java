/*
 * Holds one strategy as Gson reads and writes it. The SerializedName annotation on each field sets
 * its JSON key. The accessors only read or replace fields and check nothing, so null and empty
 * values pass through as given.
 */
package com.selnenia.goodmanagement.api.dto.strategy;

import com.google.gson.annotations.SerializedName;
import com.selnenia.goodmanagement.api.dto.objective.ObjectiveStrategyDto;
import com.selnenia.goodmanagement.api.dto.planning.IdeaStrategyDto;

import java.time.LocalDate;
import java.util.List;

public class StrategyDto {
    @SerializedName("id")
    private int id;

    @SerializedName("objectives")
    private List<ObjectiveStrategyDto> objectives;

    @SerializedName("archived")
    private boolean archived;

    /**
     * Gson has no built-in adapter for LocalDate, so the JSON form of opened and closed depends on
     * the Gson instance used with this class.
     */
    @SerializedName("opened")
    private LocalDate opened;

    @SerializedName("closed")
    private LocalDate closed;

    @SerializedName("idea")
    private IdeaStrategyDto idea;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Returns the held list itself, so changes a caller makes to it show in this DTO.
     */
    public List<ObjectiveStrategyDto> getObjectives() {
        return objectives;
    }

    public void setObjectives(List<ObjectiveStrategyDto> objectives) {
        this.objectives = objectives;
    }

    public boolean isArchived() {
        return archived;
    }

    public void setArchived(boolean archived) {
        this.archived = archived;
    }

    public LocalDate getOpened() {
        return opened;
    }

    public void setOpened(LocalDate opened) {
        this.opened = opened;
    }

    public LocalDate getClosed() {
        return closed;
    }

    public void setClosed(LocalDate closed) {
        this.closed = closed;
    }

    public IdeaStrategyDto getIdea() {
        return idea;
    }

    public void setIdea(IdeaStrategyDto idea) {
        this.idea = idea;
    }
}
