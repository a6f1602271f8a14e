/*
 * Holds one strategy as bindable JavaFX properties: its id, current goal, archived flag, opened
 * and closed dates, plan text, organization terminal, objectives, idea and blocks. The objectives
 * and blocks lists start empty and the idea starts as a fresh IdeaViewModel. A new instance can
 * therefore be shown and edited without first filling in these parts. ObjectiveViewModel points
 * back here through its strategy property, and callers must keep that in step with the objectives
 * list.
 */
package com.selnenia.goodmanagement.classes.models.planning;

import com.selnenia.goodmanagement.classes.models.BlockViewModel;
import com.selnenia.goodmanagement.classes.models.TerminalViewModel;

import java.time.LocalDate;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public class StrategyViewModel {
    private final IntegerProperty id = new SimpleIntegerProperty();
    private final StringProperty currentGoal = new SimpleStringProperty();
    /**
     * archived is a primitive boolean property and reads false until set.
     */
    private final BooleanProperty archived = new SimpleBooleanProperty();
    private final Property<LocalDate> opened = new SimpleObjectProperty<>();
    /**
     * closed starts as null, as do opened, plan, currentGoal and organization. Nothing here ties
     * closed to the archived flag.
     */
    private final Property<LocalDate> closed = new SimpleObjectProperty<>();
    private final StringProperty plan = new SimpleStringProperty();
    private final Property<TerminalViewModel> organization = new SimpleObjectProperty<>();
    /**
     * Adding to this list does not set each objective's strategy property, so callers must update
     * both sides.
     */
    private final Property<ObservableList<ObjectiveViewModel>> objectives = new SimpleObjectProperty<>(FXCollections.observableArrayList());
    /**
     * Each strategy gets its own IdeaViewModel at construction. getIdea therefore returns an
     * object with empty lists rather than null, unless setIdea is later called with null.
     */
    private final Property<IdeaViewModel> idea = new SimpleObjectProperty<>(new IdeaViewModel());
    /**
     * These blocks are a separate list from the idea's own blocks list. The two are neither merged
     * nor synchronized here.
     */
    private final Property<ObservableList<BlockViewModel>> blocks = new SimpleObjectProperty<>(FXCollections.observableArrayList());

    public int getId() {
        return id.get();
    }

    public IntegerProperty idProperty() {
        return id;
    }

    public void setId(int id) {
        this.id.set(id);
    }

    public String getCurrentGoal() {
        return currentGoal.get();
    }

    public StringProperty currentGoalProperty() {
        return currentGoal;
    }

    public void setCurrentGoal(String currentGoal) {
        this.currentGoal.set(currentGoal);
    }

    public boolean isArchived() {
        return archived.get();
    }

    public BooleanProperty archivedProperty() {
        return archived;
    }

    public void setArchived(boolean archived) {
        // Calling set on a property that is bound to another observable throws, so a bound
        // archivedProperty must be unbound before this setter is used.
        this.archived.set(archived);
    }

    public LocalDate getOpened() {
        return opened.getValue();
    }

    public Property<LocalDate> openedProperty() {
        return opened;
    }

    public void setOpened(LocalDate opened) {
        this.opened.setValue(opened);
    }

    public LocalDate getClosed() {
        return closed.getValue();
    }

    public Property<LocalDate> closedProperty() {
        return closed;
    }

    public void setClosed(LocalDate closed) {
        this.closed.setValue(closed);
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

    public TerminalViewModel getOrganization() {
        return organization.getValue();
    }

    public Property<TerminalViewModel> organizationProperty() {
        return organization;
    }

    public void setOrganization(TerminalViewModel organization) {
        this.organization.setValue(organization);
    }

    public ObservableList<ObjectiveViewModel> getObjectives() {
        return objectives.getValue();
    }

    public Property<ObservableList<ObjectiveViewModel>> objectivesProperty() {
        return objectives;
    }

    public void setObjectives(ObservableList<ObjectiveViewModel> objectives) {
        this.objectives.setValue(objectives);
    }

    public IdeaViewModel getIdea() {
        return idea.getValue();
    }

    public Property<IdeaViewModel> ideaProperty() {
        return idea;
    }

    public void setIdea(IdeaViewModel idea) {
        this.idea.setValue(idea);
    }

    public ObservableList<BlockViewModel> getBlocks() {
        return blocks.getValue();
    }

    public Property<ObservableList<BlockViewModel>> blocksProperty() {
        return blocks;
    }

    public void setBlocks(ObservableList<BlockViewModel> blocks) {
        blocksProperty().setValue(blocks);
    }
}
