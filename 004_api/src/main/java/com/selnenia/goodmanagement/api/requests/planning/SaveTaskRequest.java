/*
 * Gson payload for saving a task with a goal, TaskLevel, TaskStatus, start and deadline dates, and
 * boxed creator and performer ids. Keys are PascalCase, and camelCase alternates are accepted on
 * read.
 */
package com.selnenia.goodmanagement.api.requests.planning;

import com.google.gson.annotations.SerializedName;
import com.selnenia.goodmanagement.api.enums.TaskLevel;
import com.selnenia.goodmanagement.api.enums.TaskStatus;

import java.time.LocalDate;

public class SaveTaskRequest {
    /**
     * Primitive int id: always serialized and 0 if never set.
     */
    @SerializedName(value = "Id", alternate = "id")
    private int id;

    /**
     * Gson has no built-in LocalDate adapter, so Deadline and Startline take the format of the
     * Gson instance used; null dates are omitted under default settings.
     */
    @SerializedName(value = "Deadline", alternate = "deadline")
    private LocalDate deadline;

    @SerializedName(value = "Goal", alternate = "goal")
    private String goal;

    /**
     * Enum; with Gson's default settings, null is omitted.
     */
    @SerializedName(value = "Level", alternate = "level")
    private TaskLevel level;

    @SerializedName(value = "Status", alternate = "status")
    private TaskStatus status;

    /**
     * Integer rather than int, so creator and performer can be left out of the JSON by setting
     * them to null, while Id is always sent.
     */
    @SerializedName(value = "CreatorId", alternate = "creatorId")
    private Integer creatorId;

    @SerializedName(value = "PerformerId", alternate = "performerId")
    private Integer performerId;

    /**
     * This class enforces no ordering between Startline and Deadline.
     */
    @SerializedName(value = "Startline", alternate = "startline")
    private LocalDate startline;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public LocalDate getDeadline() {
        return deadline;
    }

    public void setDeadline(LocalDate deadline) {
        this.deadline = deadline;
    }

    public String getGoal() {
        return goal;
    }

    public void setGoal(String goal) {
        this.goal = goal;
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

    public Integer getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(Integer creatorId) {
        this.creatorId = creatorId;
    }

    public Integer getPerformerId() {
        return performerId;
    }

    public void setPerformerId(Integer performerId) {
        this.performerId = performerId;
    }

    public LocalDate getStartline() {
        return startline;
    }

    public void setStartline(LocalDate startline) {
        this.startline = startline;
    }
}
