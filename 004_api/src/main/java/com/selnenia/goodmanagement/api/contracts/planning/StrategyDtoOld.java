/*
 * Represents a strategy as a Gson-mapped bean: an id, current goal, archive flag, open and close
 * dates, plan text, its organization, its objectives, an idea and blocks. The organization and the
 * objectives are each held both as ids and as full objects, and no code keeps the two forms in
 * step. Keys are written capitalized and accepted in camel case on read.
 */
package com.selnenia.goodmanagement.api.contracts.planning;

import com.google.gson.annotations.SerializedName;
import com.selnenia.goodmanagement.api.contracts.terminal.TerminalDtoOld;

import java.time.LocalDate;
import java.util.List;

@Deprecated
public class StrategyDtoOld {

    @SerializedName(value = "Id", alternate = "id")
    private int id;

    @SerializedName(value = "CurrentGoal", alternate = "currentGoal")
    private String currentGoal;

    /**
     * Primitive, so a missing key reads false; the accessors are named getIsArchived and
     * setIsArchived, while Gson reads and writes the field through the IsArchived key regardless
     * of those names.
     */
    @SerializedName(value = "IsArchived", alternate = "isArchived")
    private boolean isArchived;

    @SerializedName(value = "Opened", alternate = "opened")
    private LocalDate opened;

    /**
     * Nothing here checks that closed is not before opened, and either date stays null when its
     * key is missing.
     */
    @SerializedName(value = "Closed", alternate = "closed")
    private LocalDate closed;

    @SerializedName(value = "Plan", alternate = "plan")
    private String plan;

    @SerializedName(value = "OrganizationId", alternate = "organizationId")
    private Integer organizationId;

    @SerializedName(value = "Organization", alternate = "organization")
    private TerminalDtoOld organization;

    /**
     * Setting objectivesIds does not change objectives, and the reverse, so their counts and order
     * may differ and a consumer must choose which one to trust.
     */
    @SerializedName(value = "ObjectivesIds", alternate = "objectivesIds")
    private List<Integer> objectivesIds;

    /**
     * An objective whose strategy points back to this strategy while it is listed here forms a
     * cycle that Gson would follow without end when serializing.
     */
    @SerializedName(value = "Objectives", alternate = "objectives")
    private List<ObjectiveDtoOld> objectives;

    @SerializedName(value = "Idea", alternate = "idea")
    private IdeaDtoOld idea;

    @SerializedName(value = "Blocks", alternate = "blocks")
    private List<BlockDtoOld> blocks;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCurrentGoal() {
        return currentGoal;
    }

    public void setCurrentGoal(String currentGoal) {
        this.currentGoal = currentGoal;
    }

    public boolean getIsArchived() {
        return isArchived;
    }

    public void setIsArchived(boolean isArchived) {
        this.isArchived = isArchived;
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

    public String getPlan() {
        return plan;
    }

    public void setPlan(String plan) {
        this.plan = plan;
    }

    public TerminalDtoOld getOrganization() {
        return organization;
    }

    public void setOrganization(TerminalDtoOld organization) {
        this.organization = organization;
    }

    public List<ObjectiveDtoOld> getObjectives() {
        return objectives;
    }

    public void setObjectives(List<ObjectiveDtoOld> objectives) {
        this.objectives = objectives;
    }

    public Integer getOrganizationId() {
        return organizationId;
    }

    public void setOrganizationId(Integer organizationId) {
        this.organizationId = organizationId;
    }

    public List<Integer> getObjectivesIds() {
        return objectivesIds;
    }

    public void setObjectivesIds(List<Integer> objectivesIds) {
        this.objectivesIds = objectivesIds;
    }

    public List<BlockDtoOld> getBlocks() {
        return blocks;
    }

    public void setBlocks(List<BlockDtoOld> blocks) {
        this.blocks = blocks;
    }

    public IdeaDtoOld getIdea() {
        return idea;
    }

    public void setIdea(IdeaDtoOld idea) {
        this.idea = idea;
    }
}
