/*
 * Tracks one person's progress on a policy as bindable JavaFX properties: a full name, whether it
 * has been read, and a list of terminal view models. Getters and setters pass straight through to
 * the properties, so bound views follow each change. A new instance has a null name, read set to
 * false and an empty terminal list.
 */
package com.selnenia.goodmanagement.classes.models.organizationalpolicy;

import com.selnenia.goodmanagement.classes.models.TerminalViewModel;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public class PolicyProgressViewModel {
    private final StringProperty fullName = new SimpleStringProperty();
    private final BooleanProperty read = new SimpleBooleanProperty(false);
    /**
     * Starts as an empty observable list. In-place edits notify list listeners, while setTerminals
     * replaces the list and notifies property listeners.
     */
    private final Property<ObservableList<TerminalViewModel>> terminals = new SimpleObjectProperty<>(FXCollections.observableArrayList());

    public String getFullName() {
        return fullName.get();
    }

    public StringProperty fullNameProperty() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName.set(fullName);
    }

    public boolean isRead() {
        return read.get();
    }

    public BooleanProperty readProperty() {
        return read;
    }

    public void setRead(boolean read) {
        this.read.set(read);
    }

    public ObservableList<TerminalViewModel> getTerminals() {
        return terminals.getValue();
    }

    public Property<ObservableList<TerminalViewModel>> terminalsProperty() {
        return terminals;
    }

    public void setTerminals(ObservableList<TerminalViewModel> terminals) {
        this.terminalsProperty().setValue(terminals);
    }
}
