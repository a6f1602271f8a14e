/*
 * Describes a change to an objective as a Gson payload: its id, linked documents, status, name,
 * goal, performer, creator, deadline and task level. The fields are plain slots with accessors and
 * no validation. Gson writes each one under its capitalised key and accepts the lowercase key when
 * reading.
 */
package com.selnenia.goodmanagement.api.contracts.notifications;

import com.google.gson.annotations.SerializedName;
import com.selnenia.goodmanagement.api.enums.DocumentType;
import com.selnenia.goodmanagement.api.enums.TaskLevel;
import com.selnenia.goodmanagement.api.enums.TaskStatus;

import java.time.LocalDate;
import java.util.Map;

public class ObjectiveChangedNotification {
    
    /**
     * Because id is a primitive, an absent id deserializes as 0, while the boxed performerId and
     * creatorId below stay null when absent.
     */
    @SerializedName(value = "Id", alternate = "id")
    private int id;
    
    /**
     * The keys are integers in Java, but JSON object keys are strings. Gson writes them as text,
     * so key 5 becomes "5", and parses them back into Integer when reading.
     */
    @SerializedName(value = "Documents", alternate = "documents")
    private Map<Integer, DocumentType> documents;
    
    @SerializedName(value = "Status", alternate = "status")
    private TaskStatus status;
    
    @SerializedName(value = "Name", alternate = "name")
    private String name;

    @SerializedName(value = "Goal", alternate = "goal")
    private String goal;
    
    /**
     * This field is boxed so it can be null, which Gson leaves in place when the key is missing.
     */
    @SerializedName(value = "PerformerId", alternate = "performerId")
    private Integer performerId;
    
    @SerializedName(value = "CreatorId", alternate = "creatorId")
    private Integer creatorId;

    @SerializedName(value = "Deadline", alternate = "deadline")
    private LocalDate deadline;

    @SerializedName(value = "TaskLevel", alternate = "taskLevel")
    private TaskLevel taskLevel;
    
    public ObjectiveChangedNotification() { }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Map<Integer, DocumentType> getDocuments() {
        return documents;
    }

    /**
     * Keeps the caller's map instance rather than a copy, so later edits to that map are visible
     * here.
     */
    public void setDocuments(Map<Integer, DocumentType> documents) {
        this.documents = documents;
    }

    public TaskStatus getStatus() {
        return status;
    }

    public void setStatus(TaskStatus status) {
        this.status = status;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGoal() {
        return goal;
    }

    public void setGoal(String goal) {
        this.goal = goal;
    }

    public Integer getPerformerId() {
        return performerId;
    }

    public void setPerformerId(Integer performerId) {
        this.performerId = performerId;
    }

    public LocalDate getDeadline() {
        return deadline;
    }

    public void setDeadline(LocalDate deadline) {
        this.deadline = deadline;
    }

    public TaskLevel getTaskLevel() {
        return taskLevel;
    }

    public void setTaskLevel(TaskLevel taskLevel) {
        this.taskLevel = taskLevel;
    }

    public Integer getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(Integer creatorId) {
        this.creatorId = creatorId;
    }
}
