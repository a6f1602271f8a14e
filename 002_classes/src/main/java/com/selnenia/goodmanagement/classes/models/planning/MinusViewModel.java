/*
 * Wraps a single description text in a JavaFX StringProperty so a view can bind to it.
 * AreaViewModel and IdeaViewModel keep lists of these.
 */
package com.selnenia.goodmanagement.classes.models.planning;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class MinusViewModel {
    private final StringProperty description = new SimpleStringProperty();

    public String getDescription() {
        return description.get();
    }

    public StringProperty descriptionProperty() {
        return description;
    }

    public void setDescription(String description) {
        descriptionProperty().setValue(description);
    }
}
