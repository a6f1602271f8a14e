/*
 * Observable bean for a network: id, name, a list of terminal ids and an archive flag, each in a
 * JavaFX property for binding. The id starts at 0, the name and the terminal list at null, and
 * archived at false.
 */
package com.selnenia.goodmanagement.classes.models;

import java.util.List;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

/**
 * A network of terminals in the holding schema: its name, the ids of its terminals and whether it
 * is archived.
 */
public class NetworkViewModel {
    private final IntegerProperty id = new SimpleIntegerProperty();
    public int getId() {return id.get();}
    public IntegerProperty idProperty() {return id;}
    public void setId(int value) {id.set(value);}

    private final StringProperty name = new SimpleStringProperty();
    public String getName() {return name.get();}
    public StringProperty nameProperty() {return name;}
    public void setName(String value) {name.set(value);}

    /**
     * Holds terminal ids, not terminal objects; it is null until set, and only setTerminals
     * notifies listeners, not edits made inside the list.
     */
    private final Property<List<Integer>> terminals = new SimpleObjectProperty<>();
    public List<Integer> getTerminals() {return terminals.getValue();}
    public Property<List<Integer>> terminalsProperty() {return terminals;}
    public void setTerminals(List<Integer> value) {terminals.setValue(value);}

    private final BooleanProperty archived = new SimpleBooleanProperty(false);
    public boolean isArchived() {return archived.get();}
    public BooleanProperty archivedProperty() {return archived;}
    public void setArchived(boolean value) {archived.set(value);}
}
