/*
 * Observable bean holding only an id and a name in JavaFX properties, so bound views follow
 * changes; the id starts at 0 and the name at null until set.
 */
package com.selnenia.goodmanagement.classes.models;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

/**
 * A contact group (channel) as the assistant shows it: only its id and name.
 */
public class GroupViewModel {
    private final IntegerProperty id = new SimpleIntegerProperty();
    public int getId() {return id.get();}
    public IntegerProperty idProperty() {return id;}
    public void setId(int value) {id.set(value);}

    private final StringProperty name = new SimpleStringProperty();
    public String getName() {return name.get();}
    public StringProperty nameProperty() {return name;}
    public void setName(String value) {name.set(value);}
}
