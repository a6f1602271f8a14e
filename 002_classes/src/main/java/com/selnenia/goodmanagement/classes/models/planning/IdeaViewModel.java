/*
 * Groups the situation and why texts with three observable lists (minuses, areas and blocks) as
 * bindable JavaFX properties. StrategyViewModel creates one of these as its default idea. Each
 * AreaViewModel in the areas list carries its own minuses, apart from the idea's own minuses list.
 */
package com.selnenia.goodmanagement.classes.models.planning;

import com.selnenia.goodmanagement.classes.models.BlockViewModel;

import javafx.beans.property.Property;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public class IdeaViewModel {
    /**
     * Both text properties start as null until set.
     */
    private final StringProperty situation = new SimpleStringProperty();
    private final StringProperty why = new SimpleStringProperty();
    /**
     * Each list property starts with its own empty observable list, so the getters return a usable
     * list right after construction.
     */
    private final Property<ObservableList<MinusViewModel>> minuses = new SimpleObjectProperty<>(FXCollections.observableArrayList());
    private final Property<ObservableList<AreaViewModel>> areas = new SimpleObjectProperty<>(FXCollections.observableArrayList());
    private final Property<ObservableList<BlockViewModel>> blocks = new SimpleObjectProperty<>(FXCollections.observableArrayList());

    public String getSituation() {
        return situation.get();
    }

    public StringProperty situationProperty() {
        return situation;
    }

    public void setSituation(String situation) {
        situationProperty().setValue(situation);
    }

    public String getWhy() {
        return why.get();
    }

    public StringProperty whyProperty() {
        return why;
    }

    public void setWhy(String why) {
        whyProperty().setValue(why);
    }

    /**
     * Returns the live list. Adding to or removing from it notifies list listeners but not
     * listeners on minusesProperty, which fire only when a different list is set.
     */
    public ObservableList<MinusViewModel> getMinuses() {
        return minuses.getValue();
    }

    public Property<ObservableList<MinusViewModel>> minusesProperty() {
        return minuses;
    }

    public void setMinuses(ObservableList<MinusViewModel> minuses) {
        minusesProperty().setValue(minuses);
    }

    public ObservableList<AreaViewModel> getAreas() {
        return areas.getValue();
    }

    public Property<ObservableList<AreaViewModel>> areasProperty() {
        return areas;
    }

    public void setAreas(ObservableList<AreaViewModel> areas) {
        areasProperty().setValue(areas);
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
