/*
 * Holds a child objective with its linked documents, performer, number, deadline, status, type and
 * goal, mapped to JSON by Gson with no logic.
 */
package com.selnenia.goodmanagement.api.dto.objective;

import com.google.gson.annotations.SerializedName;
import com.selnenia.goodmanagement.api.dto.terminal.TerminalObjectiveChildDto;
import com.selnenia.goodmanagement.api.enums.DocumentType;
import com.selnenia.goodmanagement.api.enums.ProgramTaskType;
import com.selnenia.goodmanagement.api.enums.TaskStatus;

import java.time.LocalDate;
import java.util.Map;

public class ObjectiveChildDto {
    /**
     * JSON object keys are strings, so Gson parses each key as an Integer. A key "12" whose value
     * names a DocumentType constant becomes entry 12, and a key that is not a number makes parsing
     * fail.
     */
    @SerializedName("documents")
    private Map<Integer, DocumentType> documents;

    @SerializedName("performer")
    private TerminalObjectiveChildDto performer;

    @SerializedName("id")
    private int id;

    /**
     * number is a primitive int, unlike the Integer used for directive numbers, so a missing value
     * reads as 0.
     */
    @SerializedName("number")
    private int number;

    @SerializedName("deadline")
    private LocalDate deadline;

    @SerializedName("status")
    private TaskStatus status;

    /**
     * type is a ProgramTaskType here, whereas the other objective DTOs carry a TaskLevel field
     * named level instead.
     */
    @SerializedName("type")
    private ProgramTaskType type;

    @SerializedName("goal")
    private String goal;

    /**
     * Returns the map field itself, so entries put through it change this object.
     */
    public Map<Integer, DocumentType> getDocuments() {
        return documents;
    }

    public void setDocuments(Map<Integer, DocumentType> documents) {
        this.documents = documents;
    }

    public TerminalObjectiveChildDto getPerformer() {
        return performer;
    }

    public void setPerformer(TerminalObjectiveChildDto performer) {
        this.performer = performer;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public ProgramTaskType getType() {
        return type;
    }

    public void setType(ProgramTaskType type) {
        this.type = type;
    }

    public String getGoal() {
        return goal;
    }

    public void setGoal(String goal) {
        this.goal = goal;
    }
}
