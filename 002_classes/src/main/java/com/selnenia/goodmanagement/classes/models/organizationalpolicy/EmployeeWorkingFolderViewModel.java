/*
 * Holds a list of full directive view models alongside two counters: how many directives have been
 * read and a total. The counters are separate properties that nothing here derives from the list.
 * Whoever fills or changes the directives must also set both counters to keep them matching it.
 */
package com.selnenia.goodmanagement.classes.models.organizationalpolicy;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public class EmployeeWorkingFolderViewModel {

    /**
     * Both counters start at 0.
     */
    private final IntegerProperty readDirectiveCounter = new SimpleIntegerProperty();

    public int getReadDirectiveCounter() {
        return this.readDirectiveCounterProperty().get();
    }

    public IntegerProperty readDirectiveCounterProperty() {
        return this.readDirectiveCounter;
    }

    public void setReadDirectiveCounter(int readDirectiveCounter) {
        this.readDirectiveCounterProperty().set(readDirectiveCounter);
    }

    private final IntegerProperty totalDirectiveCounter = new SimpleIntegerProperty();

    public int getTotalDirectiveCounter() {
        return this.totalDirectiveCounterProperty().get();
    }

    public IntegerProperty totalDirectiveCounterProperty() {
        return this.totalDirectiveCounter;
    }

    /**
     * Writes its argument to the total counter, not the read counter.
     */
    public void setTotalDirectiveCounter(int readDirectiveCounter) {
        this.totalDirectiveCounterProperty().set(readDirectiveCounter);
    }

    /**
     * Declared as Property<ObservableList> but built as SimpleListProperty, while the other models
     * use SimpleObjectProperty. Callers see only the Property interface, and setDirectives
     * replaces the wrapped list object.
     */
    private final Property<ObservableList<DirectiveViewModel>> directives = new SimpleListProperty<>(FXCollections.observableArrayList());

    public ObservableList<DirectiveViewModel> getDirectives() {
        return this.directivesProperty().getValue();
    }

    public Property<ObservableList<DirectiveViewModel>> directivesProperty() {
        return this.directives;
    }

    public void setDirectives(ObservableList<DirectiveViewModel> directives) {
        this.directivesProperty().setValue(directives);
    }
}
