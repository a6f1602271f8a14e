/*
 * Keeps the personal folder screen's chosen terminal, error message, directive list and selected
 * directive as JavaFX properties for a view to bind to. The constructor sets the terminal
 * immediately, while each setter defers its write with Platform.runLater, so getters return the
 * old value until the JavaFX application thread has run that write.
 */
package com.selnenia.goodmanagement.app.models;

import com.selnenia.goodmanagement.classes.application.ApplicationTerminal;
import com.selnenia.goodmanagement.classes.models.organizationalpolicy.DirectiveViewModel;

import javafx.application.Platform;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public class PersonalFolderModel {

    private final Property<ApplicationTerminal> selectedTerminal = new SimpleObjectProperty<>(null);
    private final StringProperty exceptionMessage = new SimpleStringProperty();
    /**
     * Starts as an empty list, so getDirectives returns null only if null is passed to
     * setDirectives.
     */
    private final Property<ObservableList<DirectiveViewModel>> directives = new SimpleObjectProperty<>(FXCollections.observableArrayList());
    private final Property<DirectiveViewModel> selectedDirective = new SimpleObjectProperty<>(null);

    public PersonalFolderModel(
            final ApplicationTerminal selectedTerminal
    ) {
        this.selectedTerminal.setValue(selectedTerminal);
    }

    public ApplicationTerminal getSelectedTerminal() {
        return selectedTerminal.getValue();
    }

    public Property<ApplicationTerminal> selectedTerminalProperty() {
        return selectedTerminal;
    }

    public void setSelectedTerminal(ApplicationTerminal value) {
        // Queued writes run in call order, so the last terminal passed in is the one that stays.
        Platform.runLater(() -> selectedTerminal.setValue(value));
    }

    public String getExceptionMessage() {
        return exceptionMessage.getValue();
    }

    public StringProperty exceptionMessageProperty() {
        return exceptionMessage;
    }

    public void setExceptionMessage(String value) {
        Platform.runLater(() -> exceptionMessage.setValue(value));
    }

    public ObservableList<DirectiveViewModel> getDirectives() {
        return directives.getValue();
    }

    public Property<ObservableList<DirectiveViewModel>> directivesProperty() {
        return directives;
    }

    public void setDirectives(ObservableList<DirectiveViewModel> value) {
        Platform.runLater(() -> directives.setValue(value));
    }

    public DirectiveViewModel getSelectedDirective() {
        return selectedDirective.getValue();
    }

    public Property<DirectiveViewModel> selectedDirectiveProperty() {
        return selectedDirective;
    }

    /**
     * The selection is not checked against the directives list, so it may hold a directive the
     * list no longer contains.
     */
    public void setSelectedDirective(DirectiveViewModel value) {
        Platform.runLater(() -> selectedDirective.setValue(value));
    }
}
