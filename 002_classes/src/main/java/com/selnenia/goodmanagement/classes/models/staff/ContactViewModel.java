/*
 * Holds one contact entry as two observable JavaFX properties, a ContactType and its text value,
 * so UI controls can bind to them; both start as null until set.
 */
package com.selnenia.goodmanagement.classes.models.staff;

import com.selnenia.goodmanagement.api.enums.ContactType;

import javafx.beans.property.Property;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class ContactViewModel {
    private final Property<ContactType> type =
            new SimpleObjectProperty<>();
    private final StringProperty value =
            new SimpleStringProperty();

    public ContactType getType() {
        return type.getValue();
    }

    public Property<ContactType> typeProperty() {
        return type;
    }

    /**
     * Setters and getters go through the same property objects that bind targets hold, so a change
     * made by setType or setValue reaches every control bound to them.
     */
    public void setType(ContactType value) {
        typeProperty().setValue(value);
    }

    public String getValue() {
        return value.get();
    }

    public StringProperty valueProperty() {
        return value;
    }

    public void setValue(String value) {
        valueProperty().set(value);
    }

}
