/*
 * Gson-mapped summary of a strategy objective: id, name, number, deadline, level, status and
 * description. Each field is bound to the JSON key in its annotation, and the accessors neither
 * check nor convert values.
 */
package com.selnenia.goodmanagement.api.dto.objective;

import com.google.gson.annotations.SerializedName;
import com.selnenia.goodmanagement.api.enums.TaskLevel;
import com.selnenia.goodmanagement.api.enums.TaskStatus;

import java.time.LocalDate;

public class ObjectiveStrategyDetailsDto {
    /**
     * An absent id reads as 0 because the field is a primitive int.
     */
    @SerializedName("id")
    private int id;

    @SerializedName("name")
    private String name;

    /**
     * Unlike ObjectiveParentDto and ObjectiveProgramDto, number is held as a String here, so code
     * copying between these types must convert it. For example, Integer.parseInt("7") gives 7,
     * while a non-numeric value throws NumberFormatException.
     */
    @SerializedName("number")
    private String number;

    @SerializedName("deadline")
    private LocalDate deadline;

    @SerializedName("level")
    private TaskLevel level;

    @SerializedName("status")
    private TaskStatus status;

    @SerializedName("description")
    private String description;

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

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
