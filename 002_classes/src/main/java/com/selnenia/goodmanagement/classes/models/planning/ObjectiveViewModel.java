/*
 * Holds one objective of a strategy as JavaFX properties that a form or table can bind to. These
 * cover id and number, three dates, the level, status and type enums, the plan, description and
 * goal texts, and the creator and performer terminals. They also link the objective to its
 * strategy, its parent, its child objectives and its documents. Objectives form a tree through
 * parent and children, and StrategyViewModel lists them in its objectives list. This class keeps
 * none of these links in step, so callers must set each side themselves.
 */
package com.selnenia.goodmanagement.classes.models.planning;

import com.selnenia.goodmanagement.api.enums.ProgramTaskType;
import com.selnenia.goodmanagement.api.enums.TaskLevel;
import com.selnenia.goodmanagement.api.enums.TaskStatus;
import com.selnenia.goodmanagement.classes.models.DocumentViewModel;
import com.selnenia.goodmanagement.classes.models.TerminalViewModel;

import java.time.LocalDate;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public class ObjectiveViewModel {
    /**
     * id and number are backed by primitive int properties, so they read as 0 until set rather
     * than null.
     */
    private final IntegerProperty id = new SimpleIntegerProperty();
    private final StringProperty name = new SimpleStringProperty();
    private final IntegerProperty number = new SimpleIntegerProperty();
    /**
     * The dates, the enums, the text fields and the object links all start as null, and their
     * getters return null until a value is set.
     */
    private final Property<LocalDate> created = new SimpleObjectProperty<>();
    private final Property<LocalDate> deadline = new SimpleObjectProperty<>();
    /**
     * Nothing here checks that startline comes before deadline or that either falls after created.
     */
    private final Property<LocalDate> startline = new SimpleObjectProperty<>();
    private final Property<TaskLevel> level = new SimpleObjectProperty<>();
    private final Property<TaskStatus> status = new SimpleObjectProperty<>();
    private final Property<ProgramTaskType> type = new SimpleObjectProperty<>();
    private final StringProperty plan = new SimpleStringProperty();
    private final StringProperty description = new SimpleStringProperty();
    private final StringProperty goal = new SimpleStringProperty();
    private final Property<TerminalViewModel> creator = new SimpleObjectProperty<>();
    private final Property<TerminalViewModel> performer = new SimpleObjectProperty<>();
    private final Property<StrategyViewModel> strategy = new SimpleObjectProperty<>();
    /**
     * parent and children are independent. setParent does not add this objective to the parent's
     * children, and adding to getChildren does not set the child's parent, so both sides must be
     * updated to keep the tree consistent.
     */
    private final Property<ObjectiveViewModel> parent = new SimpleObjectProperty<>();
    /**
     * children and documents get separate empty observable lists per instance, so two objectives
     * share a list only if the same list is passed to a setter.
     */
    private final Property<ObservableList<ObjectiveViewModel>> children = new SimpleObjectProperty<>(FXCollections.observableArrayList());
    private final Property<ObservableList<DocumentViewModel>> documents = new SimpleObjectProperty<>(FXCollections.observableArrayList());

    public int getId() {
        return id.get();
    }

    public IntegerProperty idProperty() {
        return id;
    }

    public void setId(int id) {
        // Writes through to the IntegerProperty, so anything bound to idProperty sees the new id
        // at once. Setting the same value again fires no change event, and setting a bound
        // property throws.
        this.id.set(id);
    }

    public String getName() {
        return name.get();
    }

    public StringProperty nameProperty() {
        return name;
    }

    public void setName(String name) {
        this.name.set(name);
    }

    public int getNumber() {
        return number.get();
    }

    public IntegerProperty numberProperty() {
        return number;
    }

    public void setNumber(int number) {
        this.number.set(number);
    }

    public LocalDate getCreated() {
        return created.getValue();
    }

    public Property<LocalDate> createdProperty() {
        return created;
    }

    public void setCreated(LocalDate created) {
        // Goes through createdProperty() while most other setters use the field directly. Both
        // reach the same property object, so the effect is identical.
        createdProperty().setValue(created);
    }

    public LocalDate getDeadline() {
        return deadline.getValue();
    }

    public Property<LocalDate> deadlineProperty() {
        return deadline;
    }

    public void setDeadline(LocalDate deadline) {
        this.deadline.setValue(deadline);
    }

    public LocalDate getStartline() {
        return startline.getValue();
    }

    public Property<LocalDate> startlineProperty() {
        return startline;
    }

    public void setStartline(LocalDate startline) {
        this.startline.setValue(startline);
    }

    public TaskLevel getLevel() {
        return level.getValue();
    }

    public Property<TaskLevel> levelProperty() {
        return level;
    }

    public void setLevel(TaskLevel level) {
        this.level.setValue(level);
    }

    public TaskStatus getStatus() {
        return status.getValue();
    }

    public Property<TaskStatus> statusProperty() {
        return status;
    }

    public void setStatus(TaskStatus status) {
        this.status.setValue(status);
    }

    public ProgramTaskType getType() {
        return type.getValue();
    }

    public Property<ProgramTaskType> typeProperty() {
        return type;
    }

    public void setType(ProgramTaskType type) {
        this.type.setValue(type);
    }

    public String getPlan() {
        return plan.get();
    }

    public StringProperty planProperty() {
        return plan;
    }

    public void setPlan(String plan) {
        this.plan.set(plan);
    }

    public String getDescription() {
        return description.get();
    }

    public StringProperty descriptionProperty() {
        return description;
    }

    public void setDescription(String description) {
        this.description.set(description);
    }

    public String getGoal() {
        return goal.get();
    }

    public StringProperty goalProperty() {
        return goal;
    }

    public void setGoal(String goal) {
        this.goal.set(goal);
    }

    public TerminalViewModel getCreator() {
        return creator.getValue();
    }

    public Property<TerminalViewModel> creatorProperty() {
        return creator;
    }

    public void setCreator(TerminalViewModel creator) {
        this.creator.setValue(creator);
    }

    public TerminalViewModel getPerformer() {
        return performer.getValue();
    }

    public Property<TerminalViewModel> performerProperty() {
        return performer;
    }

    public void setPerformer(TerminalViewModel performer) {
        this.performer.setValue(performer);
    }

    public StrategyViewModel getStrategy() {
        return strategy.getValue();
    }

    public Property<StrategyViewModel> strategyProperty() {
        return strategy;
    }

    /**
     * Setting the strategy does not add this objective to that strategy's objectives list.
     */
    public void setStrategy(StrategyViewModel strategy) {
        this.strategy.setValue(strategy);
    }

    public ObjectiveViewModel getParent() {
        return parent.getValue();
    }

    public Property<ObjectiveViewModel> parentProperty() {
        return parent;
    }

    public void setParent(ObjectiveViewModel parent) {
        this.parent.setValue(parent);
    }

    public ObservableList<ObjectiveViewModel> getChildren() {
        // Returns the live list. Changes to it reach list listeners, while listeners on
        // childrenProperty fire only when setChildren installs a different list.
        return children.getValue();
    }

    public Property<ObservableList<ObjectiveViewModel>> childrenProperty() {
        return children;
    }

    public void setChildren(ObservableList<ObjectiveViewModel> children) {
        // Replaces the list object, so views bound to the old list keep showing it. Passing null
        // here makes getChildren return null.
        this.children.setValue(children);
    }

    public ObservableList<DocumentViewModel> getDocuments() {
        return documents.getValue();
    }

    public Property<ObservableList<DocumentViewModel>> documentsProperty() {
        return documents;
    }

    public void setDocuments(ObservableList<DocumentViewModel> documents) {
        // Follows the same rule as setChildren: the property stores the given list reference, so
        // the caller's list becomes this objective's live document list.
        this.documents.setValue(documents);
    }
}
