/*
 * Holds the short summary of one directive that folder listings show: id, number, name, status,
 * publication date and a read flag. Each value lives in a JavaFX property. A control can bind
 * through the xxxProperty() accessor, while the plain getter and setter read and write that same
 * property object, so both paths always agree.
 */
package com.selnenia.goodmanagement.classes.models.organizationalpolicy;

import com.selnenia.goodmanagement.api.enums.DirectiveStatus;

import java.time.LocalDate;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class DirectivePreviewViewModel {
    /**
     * Both int properties start at 0, so a preview that has not been filled in reports id 0 and
     * number 0 instead of failing.
     */
    private final IntegerProperty id = new SimpleIntegerProperty();

    public int getId() {
        return this.idProperty().get();
    }

    public IntegerProperty idProperty() {
        return this.id;
    }

    public void setId(int value) {
        this.idProperty().set(value);
    }

    private final IntegerProperty number = new SimpleIntegerProperty();

    public int getNumber() {
        return this.numberProperty().get();
    }

    public IntegerProperty numberProperty() {
        return this.number;
    }

    public void setNumber(int value) {
        this.numberProperty().set(value);
    }

    private final StringProperty name = new SimpleStringProperty();

    public String getName() {
        return this.nameProperty().get();
    }

    public StringProperty nameProperty() {
        return this.name;
    }

    public void setName(String value) {
        this.nameProperty().set(value);
    }

    /**
     * Unlike every other property in these models, this one starts at DirectiveStatus.Draft, so
     * getType returns Draft until setType is called. setType(null) is accepted and makes getType
     * return null.
     */
    private final Property<DirectiveStatus> type = new SimpleObjectProperty<>(DirectiveStatus.Draft);

    public DirectiveStatus getType() {
        return this.typeProperty().getValue();
    }

    public Property<DirectiveStatus> typeProperty() {
        return this.type;
    }

    public void setType(DirectiveStatus value) {
        this.typeProperty().setValue(value);
    }

    /**
     * Starts empty, so getPublished returns null until a date is set, and any code that formats it
     * must handle null.
     */
    private final Property<LocalDate> published = new SimpleObjectProperty<>(null);

    public LocalDate getPublished() {
        return this.publishedProperty().getValue();
    }

    public Property<LocalDate> publishedProperty() {
        return this.published;
    }

    public void setPublished(LocalDate value) {
        this.publishedProperty().setValue(value);
    }

    /**
     * Starts false; a bound control sees each change made through setIsDirectiveRead.
     */
    private final BooleanProperty isDirectiveRead = new SimpleBooleanProperty();

    public boolean isDirectiveRead() {
        return this.isDirectiveReadProperty().getValue();
    }

    public BooleanProperty isDirectiveReadProperty() {
        return this.isDirectiveRead;
    }

    public void setIsDirectiveRead(boolean value) {
        this.isDirectiveReadProperty().setValue(value);
    }
}
