/*
 * Holds one organizational-policy collection as JavaFX properties that a view can bind to: its id,
 * name, type and list of directives. Each getter reads its property's current value, and each
 * setter writes through that property, so bound controls and listeners see every change. A new
 * instance starts with id 0, a null name and type, and an empty observable directive list.
 */
package com.selnenia.goodmanagement.classes.models.organizationalpolicy;

import com.selnenia.goodmanagement.api.enums.OrgpolicyCollectionType;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public class OrgpolicyCollectionViewModel {
    private final IntegerProperty id = new SimpleIntegerProperty(0);
    private final StringProperty name = new SimpleStringProperty();
    private final Property<OrgpolicyCollectionType> type = new SimpleObjectProperty<>();
    /**
     * The list starts empty rather than null, so getDirectives can be iterated on a new instance.
     * Adding to or removing from the returned list notifies only list listeners, while
     * setDirectives replaces the whole list and fires the property's change listeners.
     */
    private final Property<ObservableList<DirectiveViewModel>> directives = new SimpleObjectProperty<>(FXCollections.observableArrayList());

    public int getId() {
        return id.getValue();
    }

    public IntegerProperty idProperty() {
        return id;
    }

    public void setId(int value) {
        this.idProperty().set(value);
    }

    public String getName() {
        return name.getValue();
    }

    public StringProperty nameProperty() {
        return name;
    }

    public void setName(String value) {
        this.nameProperty().setValue(value);
    }

    public OrgpolicyCollectionType getType() {
        return type.getValue();
    }

    public Property<OrgpolicyCollectionType> typeProperty() {
        return type;
    }

    public void setType(OrgpolicyCollectionType value) {
        this.typeProperty().setValue(value);
    }

    public ObservableList<DirectiveViewModel> getDirectives() {
        return directives.getValue();
    }

    public Property<ObservableList<DirectiveViewModel>> directivesProperty() {
        return directives;
    }

    public void setDirectives(ObservableList<DirectiveViewModel> value) {
        this.directivesProperty().setValue(value);
    }
}
