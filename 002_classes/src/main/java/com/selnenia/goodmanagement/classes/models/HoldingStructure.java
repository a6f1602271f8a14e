/*
 * Describes one node of a holding hierarchy: its id, its HoldingLevel, the id of its parent, and
 * an observable list of WeekendChange entries. Parents are linked by id only, not by object
 * reference.
 */
package com.selnenia.goodmanagement.classes.models;

import com.selnenia.goodmanagement.classes.HoldingLevel;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public class HoldingStructure {
    private final IntegerProperty id = new SimpleIntegerProperty();
    public int getId() {
        return idProperty().get();
    }
    public IntegerProperty idProperty() {
        return id;
    }
    public void setId(int value) {
        idProperty().set(value);
    }

    private final Property<HoldingLevel> level =
            new SimpleObjectProperty<HoldingLevel>();
    public HoldingLevel getLevel() {return levelProperty().getValue();}
    public Property<HoldingLevel> levelProperty() {return level;}
    public void setLevel(HoldingLevel value) {levelProperty().setValue(value);}

    /**
     * getParentId returns int, while setParentId takes Integer. A null parent is stored as 0, so
     * an unset parent and parent id 0 read the same.
     */
    private final IntegerProperty parentId =
            new SimpleIntegerProperty();
    public int getParentId() {return parentIdProperty().get();}
    public IntegerProperty parentIdProperty() {return parentId;}
    public void setParentId(Integer value) {parentIdProperty().setValue(value);}

    /**
     * Starts as an empty list per instance. setWeekendChanges replaces the list object, so holders
     * of the old list see no further changes.
     */
    private final Property<ObservableList<WeekendChange>> weekendChanges =
            new SimpleObjectProperty<>(FXCollections.observableArrayList());
    public ObservableList<WeekendChange> getWeekendChanges() {return weekendChangesProperty().getValue();}
    public Property<ObservableList<WeekendChange>> weekendChangesProperty() {return weekendChanges;}
    public void setWeekendChanges(ObservableList<WeekendChange> value) {weekendChangesProperty().setValue(value);}

}
