/*
 * Keeps a template's id, name and root terminal in JavaFX properties, so a view can bind to each
 * value and follow its later changes. The plain getters and setters read and write those same
 * properties. toString gives only the name, which a default JavaFX list or combo box cell shows
 * for the item.
 */
package com.selnenia.goodmanagement.classes.models;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

/**
 * An organization scheme template: its name and its schema, a tree of terminals under one root.
 */
public class OrgschemeTemplateViewModel {
    /**
     * The id is 0 until it is set, because SimpleIntegerProperty starts at 0.
     */
    private final IntegerProperty id = new SimpleIntegerProperty();
    public int getId() {return id.get();}
    public IntegerProperty idProperty() {return id;}
    public void setId(int value) {id.set(value);}

    private final StringProperty name = new SimpleStringProperty();
    public String getName() {return name.get();}
    public StringProperty nameProperty() {return name;}
    public void setName(String value) {name.set(value);}

    /**
     * Holds the root terminal of the tree and is null until a schema is set.
     */
    private final Property<TerminalViewModel> schema = new SimpleObjectProperty<>();
    public TerminalViewModel getSchema() {return schema.getValue();}
    public Property<TerminalViewModel> schemaProperty() {return schema;}
    public void setSchema(TerminalViewModel value) {schema.setValue(value);}

    @Override
    public String toString() {
        // Returns null while no name has been set.
        return name.get();
    }
}
