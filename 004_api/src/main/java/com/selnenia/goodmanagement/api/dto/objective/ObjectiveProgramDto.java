/*
 * Gson-mapped view of an objective with its creator, performer, deadline, status, text fields, a
 * strategy reference and a list of child objectives. Each field is read from or written to the
 * JSON key named in its annotation. The accessors only get and set the fields, with no checks or
 * conversion. Nested types are filled by the same Gson pass, so one parse builds the whole object
 * with its children.
 */
package com.selnenia.goodmanagement.api.dto.objective;

import com.google.gson.annotations.SerializedName;
import com.selnenia.goodmanagement.api.dto.strategy.StrategyEmptyDto;
import com.selnenia.goodmanagement.api.dto.terminal.TerminalShortDto;
import com.selnenia.goodmanagement.api.enums.TaskStatus;

import java.time.LocalDate;
import java.util.List;

public class ObjectiveProgramDto {
    @SerializedName("creator")
    private TerminalShortDto creator;

    @SerializedName("performer")
    private TerminalShortDto performer;

    /**
     * Primitive ints default to 0 when the key is absent, so an id of 0 cannot be told apart from
     * a missing id.
     */
    @SerializedName("id")
    private int id;

    @SerializedName("name")
    private String name;

    @SerializedName("number")
    private int number;

    @SerializedName("deadline")
    private LocalDate deadline;

    @SerializedName("status")
    private TaskStatus status;

    @SerializedName("description")
    private String description;

    @SerializedName("goal")
    private String goal;

    @SerializedName("strategy")
    private StrategyEmptyDto strategy;

    /**
     * Children are ObjectiveChildDto, not this class, so nesting stops one level below. The list
     * is null when the key is missing and empty when the JSON has [].
     */
    @SerializedName("children")
    private List<ObjectiveChildDto> children;

    public TerminalShortDto getCreator() {
        return creator;
    }

    public void setCreator(TerminalShortDto creator) {
        this.creator = creator;
    }

    public TerminalShortDto getPerformer() {
        return performer;
    }

    public void setPerformer(TerminalShortDto performer) {
        this.performer = performer;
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

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public LocalDate getDeadline() {
        return deadline;
    }

    public void setDeadline(LocalDate deadline) {
        this.deadline = deadline;
    }

    public TaskStatus getStatus() {
        return status;
    }

    public void setStatus(TaskStatus status) {
        this.status = status;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getGoal() {
        return goal;
    }

    public void setGoal(String goal) {
        this.goal = goal;
    }

    public StrategyEmptyDto getStrategy() {
        return strategy;
    }

    public void setStrategy(StrategyEmptyDto strategy) {
        this.strategy = strategy;
    }

    public List<ObjectiveChildDto> getChildren() {
        return children;
    }

    /**
     * Stores the caller's list reference itself, so later changes to that list show through
     * getChildren.
     */
    public void setChildren(List<ObjectiveChildDto> children) {
        this.children = children;
    }
}
