/*
 * Holds observable state for a communication screen: the user's terminals, the selected terminal
 * and organization, and lists of organizations, terminals and documents. It also holds a page
 * number and fields for senders, recipients, observers, type, date range and topic. Every value
 * sits in a JavaFX property that views can bind or listen to. The constructor writes its three
 * values at once. Every setter instead queues the write with Platform.runLater, so listeners fire
 * on the JavaFX application thread and a read just after a set still sees the old value.
 */
package com.selnenia.goodmanagement.app.models;

import com.selnenia.goodmanagement.api.enums.DocumentType;
import com.selnenia.goodmanagement.classes.application.ApplicationTerminal;
import com.selnenia.goodmanagement.classes.interfaces.IModel;
import com.selnenia.goodmanagement.classes.models.DocumentViewModel;
import com.selnenia.goodmanagement.classes.models.OrganizationViewModel;
import com.selnenia.goodmanagement.classes.models.TerminalViewModel;

import java.time.LocalDate;
import java.util.List;

import javafx.application.Platform;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public class CommunicationManagementModel implements IModel {
    /**
     * The property wraps the list. Replacing the list through setUserTerminals notifies property
     * listeners, while adding to the returned list notifies only listeners on that list instance.
     */
    private final Property<ObservableList<ApplicationTerminal>> userTerminals = new SimpleObjectProperty<>(FXCollections.observableArrayList());

    private final Property<ApplicationTerminal> selectedTerminal = new SimpleObjectProperty<>(null);

    private final Property<OrganizationViewModel> selectedOrganization = new SimpleObjectProperty<>(null);

    private final Property<ObservableList<OrganizationViewModel>> organizations = new SimpleObjectProperty<>(FXCollections.observableArrayList());

    private final StringProperty exceptionMessage = new SimpleStringProperty();

    private final Property<ObservableList<TerminalViewModel>> terminals = new SimpleObjectProperty<>(FXCollections.observableArrayList());

    private final Property<ObservableList<DocumentViewModel>> documents = new SimpleObjectProperty<>(FXCollections.observableArrayList());

    /**
     * Starts at 1. setPage stores any int as given, including zero or negative values.
     */
    private final IntegerProperty page = new SimpleIntegerProperty(1);

    /**
     * Typed as a plain List, so setSenders accepts lists that are not observable. Only the initial
     * value is an empty observable list; recipients and observers follow the same pattern.
     */
    private final Property<List<Integer>> senders = new SimpleObjectProperty<>(FXCollections.observableArrayList());

    private final Property<List<Integer>> recipients = new SimpleObjectProperty<>(FXCollections.observableArrayList());

    private final Property<List<Integer>> observers = new SimpleObjectProperty<>(FXCollections.observableArrayList());

    /**
     * type, from, to and topic stay null until a setter's queued update runs.
     */
    private final Property<DocumentType> type = new SimpleObjectProperty<>(null);

    private final Property<LocalDate> from = new SimpleObjectProperty<>(null);

    private final Property<LocalDate> to = new SimpleObjectProperty<>(null);

    private final StringProperty topic = new SimpleStringProperty(null);

    /**
     * Writes the three values directly on the calling thread, unlike the setters, so they can be
     * read as soon as construction returns. organizations and the other lists stay empty.
     */
    public CommunicationManagementModel(
            final ObservableList<ApplicationTerminal> userTerminals,
            final ApplicationTerminal selectedTerminal,
            final OrganizationViewModel organization) {

        this.userTerminals.setValue(userTerminals);
        this.selectedTerminal.setValue(selectedTerminal);
        this.selectedOrganization.setValue(organization);
    }


    public ObservableList<ApplicationTerminal> getUserTerminals() {
        return userTerminals.getValue();
    }

    public Property<ObservableList<ApplicationTerminal>> userTerminalsProperty() {
        return userTerminals;
    }

    public void setUserTerminals(final ObservableList<ApplicationTerminal> userTerminals) {
        // The write runs later on the JavaFX application thread, so a getUserTerminals call made
        // right after this on the same thread still returns the old list. Platform.runLater throws
        // IllegalStateException if the JavaFX toolkit has not been started.
        Platform.runLater(() -> this.userTerminals.setValue(userTerminals));
    }

    public ApplicationTerminal getSelectedTerminal() {
        return selectedTerminal.getValue();
    }

    public Property<ApplicationTerminal> selectedTerminalProperty() {
        return selectedTerminal;
    }

    public void setSelectedTerminal(final ApplicationTerminal value) {
        // Queued like every setter here. Two calls in a row run in the order they were queued, so
        // the last value wins.
        Platform.runLater(() -> this.selectedTerminal.setValue(value));
    }

    public OrganizationViewModel getSelectedOrganization() {
        return selectedOrganization.getValue();
    }

    public Property<OrganizationViewModel> selectedOrganizationProperty() {
        return selectedOrganization;
    }

    public void setSelectedOrganization(final OrganizationViewModel value) {
        Platform.runLater(() -> this.selectedOrganization.setValue(value));
    }

    public ObservableList<OrganizationViewModel> getOrganizations() {
        return organizations.getValue();
    }

    public Property<ObservableList<OrganizationViewModel>> organizationsProperty() {
        return organizations;
    }

    public void setOrganizations(final ObservableList<OrganizationViewModel> value) {
        Platform.runLater(() -> this.organizations.setValue(value));
    }

    public String getExceptionMessage() {
        return exceptionMessage.getValue();
    }

    public StringProperty exceptionMessageProperty() {
        return exceptionMessage;
    }

    public void setExceptionMessage(final String value) {
        // Because the write is queued, a message set from a background thread reaches its
        // listeners on the JavaFX thread, where controls may be changed.
        Platform.runLater(() -> this.exceptionMessage.setValue(value));
    }

    public ObservableList<TerminalViewModel> getTerminals() {
        return terminals.getValue();
    }

    public Property<ObservableList<TerminalViewModel>> terminalsProperty() {
        return terminals;
    }

    public void setTerminals(final ObservableList<TerminalViewModel> value) {
        Platform.runLater(() -> this.terminals.setValue(value));
    }

    public ObservableList<DocumentViewModel> getDocuments() {
        return documents.getValue();
    }

    public Property<ObservableList<DocumentViewModel>> documentsProperty() {
        return documents;
    }

    public void setDocuments(final ObservableList<DocumentViewModel> value) {
        Platform.runLater(() -> this.documents.setValue(value));
    }

    public int getPage() {
        return page.get();
    }

    public IntegerProperty pageProperty() {
        return page;
    }

    public void setPage(final int value) {
        // If a caller has bound pageProperty, setValue throws inside the queued task on the JavaFX
        // thread, not in this method's caller.
        Platform.runLater(() -> this.page.setValue(value));
    }

    public List<Integer> getSenders() {
        return senders.getValue();
    }

    public Property<List<Integer>> sendersProperty() {
        return senders;
    }

    public void setSenders(final List<Integer> senders) {
        Platform.runLater(() -> this.senders.setValue(senders));
    }

    public List<Integer> getRecipients() {
        return recipients.getValue();
    }

    public Property<List<Integer>> recipientsProperty() {
        return recipients;
    }

    public void setRecipients(final List<Integer> value) {
        Platform.runLater(() -> this.recipients.setValue(value));
    }

    public List<Integer> getObservers() {
        return observers.getValue();
    }

    public Property<List<Integer>> observersProperty() {
        return observers;
    }

    public void setObservers(final List<Integer> value) {
        Platform.runLater(() -> this.observers.setValue(value));
    }

    public DocumentType getType() {
        return type.getValue();
    }

    public Property<DocumentType> typeProperty() {
        return type;
    }

    public void setType(final DocumentType value) {
        // Setting the same constant again leaves the value unchanged and fires no change listener.
        Platform.runLater(() -> this.type.setValue(value));
    }

    public LocalDate getFrom() {
        return from.getValue();
    }

    public Property<LocalDate> fromProperty() {
        return from;
    }

    public void setFrom(final LocalDate value) {
        Platform.runLater(() -> this.from.setValue(value));
    }

    public LocalDate getTo() {
        return to.getValue();
    }

    public Property<LocalDate> toProperty() {
        return to;
    }

    public void setTo(final LocalDate value) {
        Platform.runLater(() -> this.to.setValue(value));
    }

    public String getTopic() {
        return topic.get();
    }

    public StringProperty topicProperty() {
        return topic;
    }

    public void setTopic(final String value) {
        // A null or empty topic is stored as given; nothing here trims or checks it.
        Platform.runLater(() -> this.topic.setValue(value));
    }
}
