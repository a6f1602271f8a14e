/*
 * Holds the observable state behind a dashboard: the user's terminals and the chosen one, the
 * chosen organization, lists of organizations, contacts, statistics, objectives, subordinates and
 * announcements, a working folder, an error message, and counters for the inbox, announcements and
 * the announcement page. Views can bind to each exposed property, while other code pushes new
 * values through the setters. Every setter hands its write to Platform.runLater, so the change
 * lands later on the JavaFX application thread, whereas the constructor and all getters act at
 * once on the calling thread.
 */
package com.selnenia.goodmanagement.app.models;

import com.selnenia.goodmanagement.classes.application.ApplicationTerminal;
import com.selnenia.goodmanagement.classes.interfaces.IModel;
import com.selnenia.goodmanagement.classes.models.AnnouncementViewModel;
import com.selnenia.goodmanagement.classes.models.OrganizationViewModel;
import com.selnenia.goodmanagement.classes.models.TerminalViewModel;
import com.selnenia.goodmanagement.classes.models.organizationalpolicy.EmployeeWorkingFolderViewModel;
import com.selnenia.goodmanagement.classes.models.planning.ObjectiveViewModel;
import com.selnenia.goodmanagement.classes.models.staff.UserViewModel;
import com.selnenia.goodmanagement.classes.models.statistics.StatisticViewModel;

import javafx.application.Platform;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

/**
 * Each value lives in its own property, so one binding per field covers both the starting value
 * and every later replacement.
 */
public class DashboardModel implements IModel {
    /**
     * This and the other list fields start with an empty observable list rather than null, so list
     * getters return an empty list until a setter's queued task replaces it.
     */
    private final Property<ObservableList<ApplicationTerminal>> userTerminals = new SimpleObjectProperty<>(
            FXCollections.observableArrayList());
    /**
     * Null at first; the constructor overwrites this and selectedOrganization with its arguments,
     * which may themselves be null.
     */
    private final Property<ApplicationTerminal> selectedTerminal = new SimpleObjectProperty<>(null);
    private final Property<OrganizationViewModel> selectedOrganization = new SimpleObjectProperty<>(null);
    private final StringProperty exceptionMessage = new SimpleStringProperty();
    private final Property<ObservableList<OrganizationViewModel>> organizations = new SimpleObjectProperty<>(
            FXCollections.observableArrayList());
    /**
     * The constructor does not supply this value, so getWorkingFolder returns null until a
     * setWorkingFolder task has run on the FX thread.
     */
    private final Property<EmployeeWorkingFolderViewModel> workingFolder = new SimpleObjectProperty<>();
    private final Property<ObservableList<UserViewModel>> contacts = new SimpleObjectProperty<>(
            FXCollections.observableArrayList());
    private final Property<ObservableList<StatisticViewModel>> statistics = new SimpleObjectProperty<>(
            FXCollections.observableArrayList());
    private final Property<ObservableList<ObjectiveViewModel>> objectives = new SimpleObjectProperty<>(
            FXCollections.observableArrayList());
    /**
     * Declared as ObjectProperty, not plain Property, so subordinatesProperty exposes the richer
     * binding API, and getSubordinates can read it with get(), which returns the same value as
     * getValue().
     */
    private final ObjectProperty<ObservableList<TerminalViewModel>> subordinates = new SimpleObjectProperty<>(
            FXCollections.observableArrayList());
    private final Property<ObservableList<AnnouncementViewModel>> announcements = new SimpleObjectProperty<>(
            FXCollections.observableArrayList());
    private final Property<AnnouncementViewModel> selectedAnnouncement = new SimpleObjectProperty<>(null);
    /**
     * Both counters start at zero. No code here keeps them in step with the announcement list or
     * anything else, so they change only when their setters are called.
     */
    private final IntegerProperty inboxCounter = new SimpleIntegerProperty(0);
    private final IntegerProperty announcementsCounter = new SimpleIntegerProperty(0);
    /**
     * Page numbering starts at 1 rather than 0.
     */
    private final IntegerProperty announcementsPage = new SimpleIntegerProperty(1);

    /**
     * These writes happen directly rather than through runLater, so the three values are visible
     * as soon as the constructor returns. The property then holds the caller's list itself,
     * replacing the empty default list.
     */
    public DashboardModel(ObservableList<ApplicationTerminal> userTerminals, ApplicationTerminal selectedTerminal, OrganizationViewModel organization) {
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

    public void setUserTerminals(ObservableList<ApplicationTerminal> userTerminals) {
        // The new list is stored only when the queued task runs, so a call to getUserTerminals
        // right after this one returns the previous list. Swapping the whole list fires change
        // listeners on the property, not listeners added to the old list.
        Platform.runLater(() -> this.userTerminals.setValue(userTerminals));
    }

    public ApplicationTerminal getSelectedTerminal() {
        return selectedTerminal.getValue();
    }

    public Property<ApplicationTerminal> selectedTerminalProperty() {
        return selectedTerminal;
    }

    public void setSelectedTerminal(ApplicationTerminal value) {
        // Queued writes run in the order they were submitted, so selecting a terminal and then an
        // organization from one thread applies them in that order. Platform.runLater throws
        // IllegalStateException if the JavaFX toolkit has not been started, and this holds for
        // every setter here.
        Platform.runLater(() -> selectedTerminal.setValue(value));
    }

    public OrganizationViewModel getSelectedOrganization() {
        return selectedOrganization.getValue();
    }

    public Property<OrganizationViewModel> selectedOrganizationProperty() {
        return selectedOrganization;
    }

    public void setSelectedOrganization(OrganizationViewModel value) {
        Platform.runLater(() -> selectedOrganization.setValue(value));
    }

    public String getExceptionMessage() {
        return exceptionMessage.getValue();
    }

    public StringProperty exceptionMessageProperty() {
        return exceptionMessage;
    }

    public void setExceptionMessage(String value) {
        // The message is stored as given, so passing null or an empty string is the only way this
        // class offers to clear it.
        Platform.runLater(() -> exceptionMessage.setValue(value));
    }

    public ObservableList<OrganizationViewModel> getOrganizations() {
        return organizations.getValue();
    }

    public Property<ObservableList<OrganizationViewModel>> organizationsProperty() {
        return organizations;
    }

    public void setOrganizations(ObservableList<OrganizationViewModel> value) {
        Platform.runLater(() -> organizations.setValue(value));
    }

    public EmployeeWorkingFolderViewModel getWorkingFolder() {
        return workingFolder.getValue();
    }

    public Property<EmployeeWorkingFolderViewModel> workingFolderProperty() {
        return workingFolder;
    }

    public void setWorkingFolder(EmployeeWorkingFolderViewModel value) {
        Platform.runLater(() -> workingFolder.setValue(value));
    }

    public ObservableList<UserViewModel> getContacts() {
        return contacts.getValue();
    }

    public Property<ObservableList<UserViewModel>> contactsProperty() {
        return contacts;
    }

    public void setContacts(ObservableList<UserViewModel> value) {
        Platform.runLater(() -> contacts.setValue(value));
    }

    public ObservableList<StatisticViewModel> getStatistics() {
        return statistics.getValue();
    }

    public Property<ObservableList<StatisticViewModel>> statisticsProperty() {
        return statistics;
    }

    public void setStatistics(ObservableList<StatisticViewModel> value) {
        Platform.runLater(() -> statistics.setValue(value));
    }

    public ObservableList<ObjectiveViewModel> getObjectives() {
        return objectives.getValue();
    }

    public Property<ObservableList<ObjectiveViewModel>> objectivesProperty() {
        return objectives;
    }

    public void setObjectives(ObservableList<ObjectiveViewModel> value) {
        Platform.runLater(() -> objectives.setValue(value));
    }

    public ObservableList<TerminalViewModel> getSubordinates() {
        return subordinates.get();
    }

    public ObjectProperty<ObservableList<TerminalViewModel>> subordinatesProperty() {
        return subordinates;
    }

    public void setSubordinates(ObservableList<TerminalViewModel> value) {
        Platform.runLater(() -> subordinates.setValue(value));
    }

    public ObservableList<AnnouncementViewModel> getAnnouncements() {
        return announcements.getValue();
    }

    public Property<ObservableList<AnnouncementViewModel>> announcementsProperty() {
        return announcements;
    }

    public void setAnnouncements(ObservableList<AnnouncementViewModel> value) {
        Platform.runLater(() -> announcements.setValue(value));
    }

    public AnnouncementViewModel getSelectedAnnouncement() {
        return selectedAnnouncement.getValue();
    }

    public Property<AnnouncementViewModel> selectedAnnouncementProperty() {
        return selectedAnnouncement;
    }

    public void setSelectedAnnouncement(AnnouncementViewModel value) {
        Platform.runLater(() -> selectedAnnouncement.setValue(value));
    }

    public int getInboxCounter() {
        return inboxCounter.get();
    }

    public IntegerProperty inboxCounterProperty() {
        return inboxCounter;
    }

    /**
     * For example, setInboxCounter(5) followed at once by getInboxCounter() on a background thread
     * still returns the old value, 0 on a fresh model, until the FX thread has run the task.
     */
    public void setInboxCounter(int value) {
        Platform.runLater(() -> inboxCounter.set(value));
    }

    public int getAnnouncementsCounter() {
        return announcementsCounter.get();
    }

    public IntegerProperty announcementsCounterProperty() {
        return announcementsCounter;
    }

    public void setAnnouncementsCounter(int value) {
        Platform.runLater(() -> announcementsCounter.set(value));
    }

    public int getAnnouncementsPage() {
        return announcementsPage.get();
    }

    public IntegerProperty announcementsPageProperty() {
        return announcementsPage;
    }

    public void setAnnouncementsPage(int value) {
        // Nothing bounds the value, so a page of zero or a negative page is stored unchanged.
        Platform.runLater(() -> announcementsPage.set(value));
    }

}
