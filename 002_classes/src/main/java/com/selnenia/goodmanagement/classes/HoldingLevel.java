/*
 * JavaFX-property bean for one level of the holding structure: an id, its order among the levels
 * and a name. Each getter and setter goes through its property accessor, so bindings on the
 * properties see every change. The ints start at 0 and the name at null.
 */
package com.selnenia.goodmanagement.classes;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

/**
 * Level of a node in the holding structure: its id, its order among the levels and its name.
 */
public class HoldingLevel {
    private final IntegerProperty id = new SimpleIntegerProperty();
    public int getId() {return idProperty().get();}
    public IntegerProperty idProperty() {return id;}
    public void setId(int value) {idProperty().set(value);}

    private final IntegerProperty order = new SimpleIntegerProperty();
    public int getOrder() {return orderProperty().get();}
    public IntegerProperty orderProperty() {return order;}
    public void setOrder(int value) {orderProperty().set(value);}

    private final StringProperty name = new SimpleStringProperty();
    public String getName() {return nameProperty().get();}
    public StringProperty nameProperty() {return name;}
    public void setName(String value) {nameProperty().set(value);}
}
