/*
 * One task inside SaveProgramRequest's Tasks list: ids, number, goal, TaskStatus, deadline and
 * ProgramTaskType. It is written as a nested object with PascalCase keys, and camelCase alternates
 * are accepted on read.
 */
package com.selnenia.goodmanagement.api.requests.planning;

import com.google.gson.annotations.SerializedName;
import com.selnenia.goodmanagement.api.enums.ProgramTaskType;
import com.selnenia.goodmanagement.api.enums.TaskStatus;

import java.time.LocalDate;

public class SaveProgramTaskRequest {
    /**
     * Id, PerformerId and Number are primitive ints, always serialized and 0 if never set. Unlike
     * SaveTaskRequest's Integer performer, the performer here cannot be sent as null.
     */
    @SerializedName(value = "Id", alternate = "id")
    private int id;

    @SerializedName(value = "PerformerId", alternate = "performerId")
    private int performerId;

    /**
     * Nothing in this class keeps numbers unique or in sequence across a program's task list.
     */
    @SerializedName(value = "Number", alternate = "number")
    private int number;

    @SerializedName(value = "Goal", alternate = "goal")
    private String goal;

    /**
     * With Gson's default settings, enum fields are omitted when null.
     */
    @SerializedName(value = "Status", alternate = "status")
    private TaskStatus status;

    /**
     * Date field; its JSON form is set by the Gson instance, since Gson has no built-in LocalDate
     * adapter.
     */
    @SerializedName(value = "Deadline", alternate = "deadline")
    private LocalDate deadline;

    @SerializedName(value = "Type", alternate = "type")
    private ProgramTaskType type;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPerformerId() {
        return performerId;
    }

    public void setPerformerId(int performerId) {
        this.performerId = performerId;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public String getGoal() {
        return goal;
    }

    public void setGoal(String goal) {
        this.goal = goal;
    }

    public TaskStatus getStatus() {
        return status;
    }

    public void setStatus(TaskStatus status) {
        this.status = status;
    }

    public LocalDate getDeadline() {
        return deadline;
    }

    public void setDeadline(LocalDate deadline) {
        this.deadline = deadline;
    }

    public ProgramTaskType getType() {
        return type;
    }

    public void setType(ProgramTaskType type) {
        this.type = type;
    }
}
