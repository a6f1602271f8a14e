/*
 * Gson payload for saving a program: strategy and performer ids, name, description, goal,
 * deadline, a list of nested SaveProgramTaskRequest tasks and a publish flag. Each task is written
 * as its own object with PascalCase keys, just as this class writes its own fields, and camelCase
 * alternates are accepted on read.
 */
package com.selnenia.goodmanagement.api.requests.planning;

import com.google.gson.annotations.SerializedName;

import java.time.LocalDate;
import java.util.List;

public class SaveProgramRequest {
    /**
     * Id, StrategyId and PerformerId are primitive ints, so each is always sent and defaults to 0.
     */
    @SerializedName(value = "Id", alternate = "id")
    private int id;

    @SerializedName(value = "StrategyId", alternate = "strategyId")
    private int strategyId;

    @SerializedName(value = "PerformerId", alternate = "performerId")
    private int performerId;

    @SerializedName(value = "Name", alternate = "name")
    private String name;

    @SerializedName(value = "Description", alternate = "description")
    private String description;

    @SerializedName(value = "Goal", alternate = "goal")
    private String goal;

    /**
     * Gson has no built-in LocalDate adapter, so this date's JSON form depends on the Gson
     * instance doing the serialization.
     */
    @SerializedName(value = "Deadline", alternate = "deadline")
    private LocalDate deadline;

    /**
     * The setter stores the caller's list itself, so tasks added to it later still appear in the
     * serialized request.
     */
    @SerializedName(value = "Tasks", alternate = "tasks")
    private List<SaveProgramTaskRequest> tasks;

    /**
     * Written as false when never set.
     */
    @SerializedName(value = "Publish", alternate = "publish")
    private boolean publish;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getStrategyId() {
        return strategyId;
    }

    public void setStrategyId(int strategyId) {
        this.strategyId = strategyId;
    }

    public int getPerformerId() {
        return performerId;
    }

    public void setPerformerId(int performerId) {
        this.performerId = performerId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public LocalDate getDeadline() {
        return deadline;
    }

    public void setDeadline(LocalDate deadline) {
        this.deadline = deadline;
    }

    public List<SaveProgramTaskRequest> getTasks() {
        return tasks;
    }

    public void setTasks(List<SaveProgramTaskRequest> tasks) {
        this.tasks = tasks;
    }

    public boolean isPublish() {
        return publish;
    }

    public void setPublish(boolean publish) {
        this.publish = publish;
    }
}
