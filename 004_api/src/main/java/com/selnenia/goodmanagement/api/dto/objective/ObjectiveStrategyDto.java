/*
 * Gson-mapped node of a strategy objective tree. Each node carries the ids of its strategy,
 * creator and parent, a map of attached documents, a performer reference, descriptive fields and a
 * list of child nodes of the same type. A single Gson parse builds the whole tree by recursing
 * into children, and serializing walks it the same way. The accessors only store and return
 * fields, so list and map instances are shared with whoever set them.
 */
package com.selnenia.goodmanagement.api.dto.objective;

import com.google.gson.annotations.SerializedName;
import com.selnenia.goodmanagement.api.dto.terminal.TerminalShortDto;
import com.selnenia.goodmanagement.api.enums.DocumentType;
import com.selnenia.goodmanagement.api.enums.ProgramTaskType;
import com.selnenia.goodmanagement.api.enums.TaskLevel;
import com.selnenia.goodmanagement.api.enums.TaskStatus;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;

public class ObjectiveStrategyDto {
    /**
     * Boxed Integer, unlike the int id, so these three ids can be null when the key is missing or
     * the JSON has null. Unboxing a null into an int throws NullPointerException.
     */
    @SerializedName("strategyId")
    private Integer strategyId;

    @SerializedName("creatorId")
    private Integer creatorId;

    @SerializedName("parentId")
    private Integer parentId;

    /**
     * Gson writes map keys as JSON object member names, so an Integer key 12 appears as "12" and
     * is parsed back into 12 on reading.
     */
    @SerializedName("documents")
    private Map<Integer, DocumentType> documents;

    @SerializedName("performer")
    private TerminalShortDto performer;

    @SerializedName("id")
    private int id;

    @SerializedName("name")
    private String name;

    /**
     * Number is a String here, as in ObjectiveStrategyDetailsDto.
     */
    @SerializedName("number")
    private String number;

    @SerializedName("deadline")
    private LocalDate deadline;

    @SerializedName("level")
    private TaskLevel level;

    @SerializedName("status")
    private TaskStatus status;

    @SerializedName("type")
    private ProgramTaskType type;

    @SerializedName("description")
    private String description;

    @SerializedName("goal")
    private String goal;

    /**
     * Children are of this same class, so only the JSON bounds the nesting depth. The node graph
     * must be acyclic, since Gson follows children recursively when serializing.
     */
    @SerializedName("children")
    private List<ObjectiveStrategyDto> children;

    public Integer getStrategyId() {
        return strategyId;
    }

    public void setStrategyId(Integer strategyId) {
        this.strategyId = strategyId;
    }

    public Integer getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(Integer creatorId) {
        this.creatorId = creatorId;
    }

    public Integer getParentId() {
        return parentId;
    }

    public void setParentId(Integer parentId) {
        this.parentId = parentId;
    }

    public Map<Integer, DocumentType> getDocuments() {
        return documents;
    }

    public void setDocuments(Map<Integer, DocumentType> documents) {
        this.documents = documents;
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

    public ProgramTaskType getType() {
        return type;
    }

    public void setType(ProgramTaskType type) {
        this.type = type;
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

    public List<ObjectiveStrategyDto> getChildren() {
        return children;
    }

    /**
     * Stores the given list as is. The children's parentId values are not set to this node's id.
     */
    public void setChildren(List<ObjectiveStrategyDto> children) {
        this.children = children;
    }
}
