/*
 * Holds the observable state of a communication screen: the user's terminals, the selected
 * terminal, organization and contact, and lists of documents, search results, drafts, contacts,
 * objectives, channels and terminals. It also holds a page number, per-folder counters, one
 * current document and the current CommunicationView section. Each value lives in a JavaFX
 * property for views to bind to. The constructor and setSubordinates write at once on the calling
 * thread. Every other setter queues its write with Platform.runLater, so a read just after a set
 * returns the old value until the JavaFX thread runs the task.
 */
package com.selnenia.goodmanagement.app.models;

import com.selnenia.goodmanagement.app.views.CommunicationView;
import com.selnenia.goodmanagement.classes.application.ApplicationTerminal;
import com.selnenia.goodmanagement.classes.interfaces.IModel;
import com.selnenia.goodmanagement.classes.models.ChannelViewModel;
import com.selnenia.goodmanagement.classes.models.DocumentViewModel;
import com.selnenia.goodmanagement.classes.models.OrganizationViewModel;
import com.selnenia.goodmanagement.classes.models.TerminalViewModel;
import com.selnenia.goodmanagement.classes.models.planning.ObjectiveViewModel;
import com.selnenia.goodmanagement.classes.models.staff.UserViewModel;

import javafx.application.Platform;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public class CommunicationModel implements IModel {

    /**
     * Replacing the list through setUserTerminals notifies property listeners. Editing the
     * returned list in place notifies only listeners registered on that list instance.
     */
    private final Property<ObservableList<ApplicationTerminal>> userTerminals = new SimpleObjectProperty<>(FXCollections.observableArrayList());

    private final Property<ApplicationTerminal> selectedTerminal = new SimpleObjectProperty<>(null);

    private final Property<OrganizationViewModel> selectedOrganization = new SimpleObjectProperty<>(null);

    private final Property<ObservableList<OrganizationViewModel>> organizations = new SimpleObjectProperty<>(FXCollections.observableArrayList());

    private final StringProperty exceptionMessage = new SimpleStringProperty();

    /**
     * Stays null until setSelectedContact's queued write runs. Nothing here ties it to contacts,
     * so it can hold a user who is not in that list.
     */
    private final Property<UserViewModel> selectedContact = new SimpleObjectProperty<>(null);

    private final Property<ObservableList<ObjectiveViewModel>> objectives = new SimpleObjectProperty<>(FXCollections.observableArrayList());

    private final Property<ObservableList<TerminalViewModel>> terminals = new SimpleObjectProperty<>(FXCollections.observableArrayList());

    private final Property<ObservableList<TerminalViewModel>> subordinates = new SimpleObjectProperty<>(FXCollections.observableArrayList());

    private final Property<ObservableList<DocumentViewModel>> documents = new SimpleObjectProperty<>(FXCollections.observableArrayList());

    /**
     * Kept apart from documents, so replacing one list leaves the other untouched.
     */
    private final Property<ObservableList<DocumentViewModel>> searchDocuments = new SimpleObjectProperty<>(FXCollections.observableArrayList());

    private final Property<ObservableList<UserViewModel>> contacts = new SimpleObjectProperty<>(FXCollections.observableArrayList());

    private final Property<ObservableList<DocumentViewModel>> drafts = new SimpleObjectProperty<>(FXCollections.observableArrayList());

    private final Property<ObservableList<TerminalViewModel>> channelTerminals = new SimpleObjectProperty<>(FXCollections.observableArrayList());

    private final Property<ObservableList<ChannelViewModel>> channels = new SimpleObjectProperty<>(FXCollections.observableArrayList());

    /**
     * Starts at 1, while every counter below starts at 0.
     */
    private final IntegerProperty page = new SimpleIntegerProperty(1);

    /**
     * Counters are plain ints with no lower bound. Negative values, and values unrelated to the
     * list sizes, are stored as given.
     */
    private final IntegerProperty inboxCounter = new SimpleIntegerProperty(0);

    /**
     * The field name ends in Property, so its accessors read getInfoCounterProperty,
     * infoCounterPropertyProperty and setInfoCounterProperty.
     */
    private final IntegerProperty infoCounterProperty = new SimpleIntegerProperty(0);

    private final IntegerProperty postponedCounter = new SimpleIntegerProperty(0);

    private final IntegerProperty outgoingCounter = new SimpleIntegerProperty(0);

    private final IntegerProperty draftCounter = new SimpleIntegerProperty(0);

    private final IntegerProperty policyCounter = new SimpleIntegerProperty(0);

    /**
     * One document held apart from the lists. Setting it does not add it to documents or drafts.
     */
    private final Property<DocumentViewModel> document = new SimpleObjectProperty<>(null);

    /**
     * Starts at INBOX, so listeners see a non-null section before any call to setSection.
     */
    private final Property<CommunicationView.CommunicationSection> section = new SimpleObjectProperty<>(CommunicationView.CommunicationSection.INBOX);

    /**
     * Sets the three values directly on the calling thread, unlike most setters, so they can be
     * read as soon as the constructor returns. Every list starts empty and every counter starts at
     * 0.
     */
    public CommunicationModel(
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
        // The write runs later on the JavaFX application thread, so getUserTerminals called right
        // after this still returns the old list. Platform.runLater throws IllegalStateException if
        // the JavaFX toolkit has not been started.
        Platform.runLater(() -> this.userTerminals.setValue(userTerminals));
    }

    public ApplicationTerminal getSelectedTerminal() {
        return selectedTerminal.getValue();
    }

    public Property<ApplicationTerminal> selectedTerminalProperty() {
        return selectedTerminal;
    }

    public void setSelectedTerminal(final ApplicationTerminal value) {
        // Queued writes run in the order they were queued, so two calls in a row leave the later
        // value.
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
        // Queuing lets a background thread report an error while listeners still run on the JavaFX
        // thread, where controls may be updated.
        Platform.runLater(() -> this.exceptionMessage.setValue(value));
    }

    public ObservableList<UserViewModel> getContacts() {
        return contacts.getValue();
    }

    public Property<ObservableList<UserViewModel>> contactsProperty() {
        return contacts;
    }

    public void setContacts(final ObservableList<UserViewModel> value) {
        // The property takes the caller's list instance itself, so later changes the caller makes
        // to that list show up through getContacts.
        Platform.runLater(() -> this.contacts.setValue(value));
    }

    public UserViewModel getSelectedContact() {
        return selectedContact.getValue();
    }

    public Property<UserViewModel> selectedContactProperty() {
        return selectedContact;
    }

    public void setSelectedContact(final UserViewModel value) {
        Platform.runLater(() -> this.selectedContact.setValue(value));
    }

    public ObservableList<ObjectiveViewModel> getObjectives() {
        return objectives.getValue();
    }

    public Property<ObservableList<ObjectiveViewModel>> objectivesProperty() {
        return objectives;
    }

    public void setObjectives(final ObservableList<ObjectiveViewModel> value) {
        Platform.runLater(() -> this.objectives.setValue(value));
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

    public ObservableList<TerminalViewModel> getSubordinates() {
        return subordinates.getValue();
    }

    public Property<ObservableList<TerminalViewModel>> subordinatesProperty() {
        return subordinates;
    }

    public void setSubordinates(final ObservableList<TerminalViewModel> subordinates) {
        // The only setter that does not use Platform.runLater. The value changes at once on the
        // calling thread, and any listeners run on that same thread. Called from a background
        // thread, those listeners run off the JavaFX thread. A getSubordinates call right after
        // this sees the new list.
        subordinatesProperty().setValue(subordinates);
    }

    public ObservableList<DocumentViewModel> getDocuments() {
        return documents.getValue();
    }

    public Property<ObservableList<DocumentViewModel>> documentsProperty() {
        return documents;
    }

    public void setDocuments(final ObservableList<DocumentViewModel> value) {
        // Listeners registered on the old list stop seeing changes once the queued replacement
        // runs. Listen to documentsProperty to follow replacements.
        Platform.runLater(() -> this.documents.setValue(value));
    }

    public ObservableList<DocumentViewModel> getSearchDocuments() {
        return searchDocuments.getValue();
    }

    public Property<ObservableList<DocumentViewModel>> searchDocumentsProperty() {
        return searchDocuments;
    }

    public void setSearchDocuments(final ObservableList<DocumentViewModel> value) {
        Platform.runLater(() -> this.searchDocuments.setValue(value));
    }

    public ObservableList<DocumentViewModel> getDrafts() {
        return drafts.getValue();
    }

    public Property<ObservableList<DocumentViewModel>> draftsProperty() {
        return drafts;
    }

    public void setDrafts(final ObservableList<DocumentViewModel> value) {
        Platform.runLater(() -> this.drafts.setValue(value));
    }

    public ObservableList<TerminalViewModel> getChannelTerminals() {
        return channelTerminals.getValue();
    }

    public Property<ObservableList<TerminalViewModel>> channelTerminalsProperty() {
        return channelTerminals;
    }

    public void setChannelTerminals(final ObservableList<TerminalViewModel> value) {
        Platform.runLater(() -> this.channelTerminals.setValue(value));
    }

    public ObservableList<ChannelViewModel> getChannels() {
        return channels.getValue();
    }

    public Property<ObservableList<ChannelViewModel>> channelsProperty() {
        return channels;
    }

    public void setChannels(final ObservableList<ChannelViewModel> value) {
        Platform.runLater(() -> this.channels.setValue(value));
    }

    public int getPage() {
        return page.get();
    }

    public IntegerProperty pageProperty() {
        return page;
    }

    public void setPage(final int value) {
        // Uses set rather than setValue; for an int the two behave the same. A caller-bound
        // pageProperty makes it throw inside the queued task.
        Platform.runLater(() -> this.page.set(value));
    }

    public int getInboxCounter() {
        return inboxCounter.get();
    }

    public IntegerProperty inboxCounterProperty() {
        return inboxCounter;
    }

    public void setInboxCounter(final int value) {
        // Because the write is queued, a read-then-set increment can lose updates. For example,
        // two calls of setInboxCounter(getInboxCounter() + 1) from a background thread before the
        // queue runs both read 0 and both store 1, not 2.
        Platform.runLater(() -> this.inboxCounter.setValue(value));
    }

    public int getInfoCounterProperty() {
        return infoCounterProperty.get();
    }

    public IntegerProperty infoCounterPropertyProperty() {
        return infoCounterProperty;
    }

    public void setInfoCounterProperty(final int value) {
        Platform.runLater(() -> this.infoCounterProperty.setValue(value));
    }

    public int getPostponedCounter() {
        return postponedCounter.get();
    }

    public IntegerProperty postponedCounterProperty() {
        return postponedCounter;
    }

    public void setPostponedCounter(final int value) {
        Platform.runLater(() -> this.postponedCounter.setValue(value));
    }

    public int getOutgoingCounter() {
        return outgoingCounter.get();
    }

    public IntegerProperty outgoingCounterProperty() {
        return outgoingCounter;
    }

    public void setOutgoingCounter(final int value) {
        Platform.runLater(() -> this.outgoingCounter.setValue(value));
    }

    public int getDraftCounter() {
        return draftCounter.get();
    }

    public IntegerProperty draftCounterProperty() {
        return draftCounter;
    }

    public void setDraftCounter(final int value) {
        Platform.runLater(() -> this.draftCounter.setValue(value));
    }

    public int getPolicyCounter() {
        return policyCounter.get();
    }

    public IntegerProperty policyCounterProperty() {
        return policyCounter;
    }

    public void setPolicyCounter(final int value) {
        Platform.runLater(() -> this.policyCounter.setValue(value));
    }

    public DocumentViewModel getDocument() {
        return document.getValue();
    }

    public Property<DocumentViewModel> documentProperty() {
        return document;
    }

    public void setDocument(final DocumentViewModel value) {
        // Setting the same instance again changes nothing and fires no change listener.
        Platform.runLater(() -> this.document.setValue(value));
    }

    public CommunicationView.CommunicationSection getSection() {
        return section.getValue();
    }

    public Property<CommunicationView.CommunicationSection> sectionProperty() {
        return section;
    }

    public void setSection(final CommunicationView.CommunicationSection value) {
        // Accepts null as well, which replaces the INBOX default.
        Platform.runLater(() -> this.section.setValue(value));
    }
}
