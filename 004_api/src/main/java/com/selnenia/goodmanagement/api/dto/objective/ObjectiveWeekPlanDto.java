/*
 * Gson-mapped objective as shown in a week plan: attached documents, creator and performer
 * references, id, name, deadline, level, status, goal and a parent reference. Fields are bound to
 * the JSON keys in their annotations, and the accessors neither check nor convert. Unlike the
 * strategy tree, it points upward to one parent instead of holding children.
 */
package com.selnenia.goodmanagement.api.dto.objective;

import com.google.gson.annotations.SerializedName;
import com.selnenia.goodmanagement.api.dto.terminal.TerminalEmptyDto;
import com.selnenia.goodmanagement.api.enums.DocumentType;
import com.selnenia.goodmanagement.api.enums.TaskLevel;
import com.selnenia.goodmanagement.api.enums.TaskStatus;

import java.time.LocalDate;
import java.util.Map;

public class ObjectiveWeekPlanDto {
    /**
     * Integer keys are written as JSON member names. A missing documents key leaves the map null
     * rather than empty.
     */
    @SerializedName("documents")
    private Map<Integer, DocumentType> documents;

    /**
     * Creator and performer use TerminalEmptyDto and stay null when their keys are missing.
     */
    @SerializedName("creator")
    private TerminalEmptyDto creator;

    @SerializedName("performer")
    private TerminalEmptyDto performer;

    /**
     * An absent id reads as 0 because the field is a primitive int.
     */
    @SerializedName("id")
    private int id;

    @SerializedName("name")
    private String name;

    @SerializedName("deadline")
    private LocalDate deadline;

    @SerializedName("level")
    private TaskLevel level;

    @SerializedName("status")
    private TaskStatus status;

    @SerializedName("goal")
    private String goal;

    /**
     * The parent is an ObjectiveEmptyDto, not this class, so it holds whatever that type carries
     * rather than another week-plan entry.
     */
    @SerializedName("parent")
    private ObjectiveEmptyDto parent;

    public Map<Integer, DocumentType> getDocuments() {
        return documents;
    }

    public void setDocuments(Map<Integer, DocumentType> documents) {
        this.documents = documents;
    }

    public TerminalEmptyDto getCreator() {
        return creator;
    }

    public void setCreator(TerminalEmptyDto creator) {
        this.creator = creator;
    }

    public TerminalEmptyDto getPerformer() {
        return performer;
    }

    public void setPerformer(TerminalEmptyDto performer) {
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

    public LocalDate getDeadline() {
        return deadline;
    }

    public void setDeadline(LocalDate deadline) {
        this.deadline = deadline;
    }

    public TaskLevel getLevel() {
        return level;
    }

    public void setLevel(TaskLevel level) {
        this.level = level;
    }

    public TaskStatus getStatus() {
        return status;
    }

    public void setStatus(TaskStatus status) {
        this.status = status;
    }

    public String getGoal() {
        return goal;
    }

    public void setGoal(String goal) {
        this.goal = goal;
    }

    public ObjectiveEmptyDto getParent() {
        return parent;
    }

    public void setParent(ObjectiveEmptyDto parent) {
        this.parent = parent;
    }
}
