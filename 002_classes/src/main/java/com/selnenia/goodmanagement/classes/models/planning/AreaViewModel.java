/*
 * Holds a name and a list of MinusViewModel entries as JavaFX properties that views can bind to.
 * IdeaViewModel keeps a list of these areas.
 */
package com.selnenia.goodmanagement.classes.models.planning;

import javafx.beans.property.Property;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public class AreaViewModel {
    private final StringProperty name = new SimpleStringProperty();
    /**
     * Starts with an empty observable list, so getMinuses returns a usable list until setMinuses
     * swaps in another one, which may be null.
     */
    private final Property<ObservableList<MinusViewModel>> minuses = new SimpleObjectProperty<>(FXCollections.observableArrayList());

    public String getName() {
        return name.get();
    }

    public StringProperty nameProperty() {
        return name;
    }

    public void setName(String name) {
        nameProperty().setValue(name);
    }

    public ObservableList<MinusViewModel> getMinuses() {
        return minuses.getValue();
    }

    public Property<ObservableList<MinusViewModel>> minusesProperty() {
        return minuses;
    }

    public void setMinuses(ObservableList<MinusViewModel> minuses) {
        minusesProperty().setValue(minuses);
    }
}
