/*
 * Holds a compact objective with id, name, deadline, level, status and goal, and no documents,
 * creator or parent. ObjectiveListDto uses it as the type of its parent field.
 */
package com.selnenia.goodmanagement.api.dto.objective;

import com.google.gson.annotations.SerializedName;
import com.selnenia.goodmanagement.api.enums.TaskLevel;
import com.selnenia.goodmanagement.api.enums.TaskStatus;

import java.time.LocalDate;

public class ObjectiveDocumentDto {
    @SerializedName("id")
    private int id;

    @SerializedName("name")
    private String name;

    /**
     * deadline may be null and needs a LocalDate adapter registered with Gson.
     */
    @SerializedName("deadline")
    private LocalDate deadline;

    /**
     * level and status take the enum constant whose name matches the JSON string. Unknown names
     * read as null.
     */
    @SerializedName("level")
    private TaskLevel level;

    @SerializedName("status")
    private TaskStatus status;

    @SerializedName("goal")
    private String goal;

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
}
