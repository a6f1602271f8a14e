/*
 * Represents a planning objective as a Gson-mapped bean with its identity, status and text, links
 * to creator, performer, strategy and parent, nested child objectives, and a map of attached
 * documents. Those four links are each held twice, as a boxed id and as a full object, and no
 * setter keeps a pair in step. Keys are written capitalized and read either capitalized or in
 * camel case. Parent, children and strategy references let these objects form a graph that Gson
 * walks by following references.
 */
package com.selnenia.goodmanagement.api.contracts.planning;

import com.google.gson.annotations.SerializedName;
import com.selnenia.goodmanagement.api.contracts.terminal.TerminalDtoOld;
import com.selnenia.goodmanagement.api.enums.DocumentType;
import com.selnenia.goodmanagement.api.enums.ProgramTaskType;
import com.selnenia.goodmanagement.api.enums.TaskLevel;
import com.selnenia.goodmanagement.api.enums.TaskStatus;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;

@Deprecated
public class ObjectiveDtoOld {
    /**
     * Primitive fields such as id and number read 0 when their key is missing, unlike the boxed
     * ids below, which read null.
     */
    @SerializedName(value = "Id", alternate = "id")
    private int id;

    @SerializedName(value = "Name", alternate = "name")
    private String name;

    @SerializedName(value = "Number", alternate = "number")
    private int number;

    /**
     * A calendar date with no time of day or zone.
     */
    @SerializedName(value = "Deadline", alternate = "deadline")
    private LocalDate deadline;

    @SerializedName(value = "TaskLevel", alternate = "taskLevel")
    private TaskLevel taskLevel;

    @SerializedName(value = "TaskStatus", alternate = "taskStatus")
    private TaskStatus taskStatus;

    @SerializedName(value = "Type", alternate = "type")
    private ProgramTaskType type;

    @SerializedName(value = "Plan", alternate = "plan")
    private String plan;

    @SerializedName(value = "Description", alternate = "description")
    private String description;

    @SerializedName(value = "Goal", alternate = "goal")
    private String goal;

    /**
     * Boxed so an absent creator id reads null; setting this id leaves creator untouched and
     * setting creator leaves this id untouched, so a payload may carry either, both or disagreeing
     * values. The same holds for performerId, strategyId and parentId.
     */
    @SerializedName(value = "CreatorId", alternate = "creatorId")
    private Integer creatorId;

    @SerializedName(value = "Creator", alternate = "creator")
    private TerminalDtoOld creator;

    @SerializedName(value = "PerformerId", alternate = "performerId")
    private Integer performerId;

    @SerializedName(value = "Performer", alternate = "performer")
    private TerminalDtoOld performer;

    @SerializedName(value = "StrategyId", alternate = "strategyId")
    private Integer strategyId;

    @SerializedName(value = "Strategy", alternate = "strategy")
    private StrategyDtoOld strategy;

    @SerializedName(value = "ParentId", alternate = "parentId")
    private Integer parentId;

    /**
     * Gson serializes by following references without tracking cycles, so an object whose parent
     * also lists it in children cannot be written out; fill only one direction of the link before
     * serializing.
     */
    @SerializedName(value = "Parent", alternate = "parent")
    private ObjectiveDtoOld parent;

    @SerializedName(value = "Children", alternate = "children")
    private List<ObjectiveDtoOld> children;

    /**
     * Gson writes the Integer keys as JSON member names and parses them back on read, so a key
     * that is not a whole number fails deserialization, and a repeated key makes Gson reject the
     * payload.
     */
    @SerializedName(value = "Documents", alternate = "documents")
    private Map<Integer, DocumentType> documents;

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

    public TaskLevel getTaskLevel() {
        return taskLevel;
    }

    public void setTaskLevel(TaskLevel taskLevel) {
        this.taskLevel = taskLevel;
    }

    public String getPlan() {
        return plan;
    }

    public void setPlan(String plan) {
        this.plan = plan;
    }

    public String getGoal() {
        return goal;
    }

    public void setGoal(String goal) {
        this.goal = goal;
    }

    public TerminalDtoOld getCreator() {
        return creator;
    }

    public void setCreator(TerminalDtoOld creator) {
        this.creator = creator;
    }

    public TerminalDtoOld getPerformer() {
        return performer;
    }

    public void setPerformer(TerminalDtoOld performer) {
        this.performer = performer;
    }

    public StrategyDtoOld getStrategy() {
        return strategy;
    }

    public void setStrategy(StrategyDtoOld strategy) {
        this.strategy = strategy;
    }

    public ObjectiveDtoOld getParent() {
        return parent;
    }

    public void setParent(ObjectiveDtoOld parent) {
        this.parent = parent;
    }

    public List<ObjectiveDtoOld> getChildren() {
        return children;
    }

    public void setChildren(List<ObjectiveDtoOld> children) {
        this.children = children;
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

    public Integer getParentId() {
        return parentId;
    }

    public void setParentId(Integer parentId) {
        this.parentId = parentId;
    }

    public Integer getStrategyId() {
        return strategyId;
    }

    public void setStrategyId(Integer strategyId) {
        this.strategyId = strategyId;
    }

    public TaskStatus getTaskStatus() {
        return taskStatus;
    }

    public void setTaskStatus(TaskStatus taskStatus) {
        this.taskStatus = taskStatus;
    }

    public Map<Integer, DocumentType> getDocuments() {
        return documents;
    }

    /**
     * Stores the given map as-is under documents; the parameter name reportId does not change
     * which field is set.
     */
    public void setDocuments(Map<Integer, DocumentType> reportId) {
        this.documents = reportId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public ProgramTaskType getType() {
        return type;
    }

    public void setType(ProgramTaskType type) {
        this.type = type;
    }
}
