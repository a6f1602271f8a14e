/*
 * Holds one block's id, title, description, type and order as JavaFX properties for binding in
 * views. Each getter and setter reads or writes through its property accessor, and those accessors
 * are not final, so a subclass that overrides an accessor changes what the getter returns.
 */
package com.selnenia.goodmanagement.classes.models;

import com.selnenia.goodmanagement.api.enums.BlockType;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class BlockViewModel {
    /**
     * The Integer setter goes through setValue, so null stores 0 and getId never returns null.
     */
    private final IntegerProperty id = new SimpleIntegerProperty();
    public Integer getId() {return idProperty().getValue();}
    public IntegerProperty idProperty() {return id;}
    public void setId(Integer value) {idProperty().setValue(value);}

    private final StringProperty title = new SimpleStringProperty();
    public String getTitle() {return title.get();}
    public StringProperty titleProperty() {return title;}
    public void setTitle(String value) {titleProperty().setValue(value);}

    private final StringProperty description = new SimpleStringProperty();
    public String getDescription() {return description.get();}
    public StringProperty descriptionProperty() {return description;}
    public void setDescription(String value) {descriptionProperty().setValue(value);}

    /**
     * Starts null until setType is called, so getType may return null.
     */
    private final Property<BlockType> type = new SimpleObjectProperty<BlockType>();
    public BlockType getType() {return typeProperty().getValue();}
    public Property<BlockType> typeProperty() {return type;}
    public void setType(BlockType value) {typeProperty().setValue(value);}

    /**
     * Defaults to 0 and accepts any int; this class applies no range or uniqueness check.
     */
    private final IntegerProperty order = new SimpleIntegerProperty();
    public int getOrder() {return orderProperty().getValue();}
    public IntegerProperty orderProperty() {return order;}
    public void setOrder(int value) {orderProperty().setValue(value);}
}
