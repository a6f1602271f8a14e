/*
 * Holds the dashboard's view state as JavaFX properties so that views can bind to it and
 * background code can publish results to it. That state includes the current user, terminals,
 * selected organization and terminal, list data such as contacts, statistics, objectives,
 * announcements, goals and directives, and the badge counters. The constructor writes its three
 * values straight away. Every setter instead queues its write with Platform.runLater, so writes
 * land on the JavaFX application thread in the order they were posted, and a getter called right
 * after a setter still returns the old value.
 */
package com.selnenia.goodmanagement.app.models;

import com.selnenia.goodmanagement.classes.application.ApplicationTerminal;
import com.selnenia.goodmanagement.classes.application.ApplicationUser;
import com.selnenia.goodmanagement.classes.interfaces.IModel;
import com.selnenia.goodmanagement.classes.models.AnnouncementViewModel;
import com.selnenia.goodmanagement.classes.models.BlockViewModel;
import com.selnenia.goodmanagement.classes.models.OrganizationSettingsViewModel;
import com.selnenia.goodmanagement.classes.models.OrganizationViewModel;
import com.selnenia.goodmanagement.classes.models.TerminalViewModel;
import com.selnenia.goodmanagement.classes.models.communication.CommunicationUserContactViewModel;
import com.selnenia.goodmanagement.classes.models.organizationalpolicy.DirectiveViewModel;
import com.selnenia.goodmanagement.classes.models.organizationalpolicy.EmployeeWorkingFolderViewModel;
import com.selnenia.goodmanagement.classes.models.planning.ObjectiveViewModel;
import com.selnenia.goodmanagement.classes.models.planning.StrategyViewModel;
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

public class DashboardModel implements IModel
{

    /* Models of the application */

    private final Property<ApplicationUser> user = new SimpleObjectProperty<>();

    /**
     * Starts as an empty observable list, but the constructor replaces it at once with the
     * caller's list. If that argument is null, getUserTerminals returns null rather than an empty
     * list.
     */
    private final Property<ObservableList<ApplicationTerminal>> userTerminals = new SimpleObjectProperty<>(FXCollections.observableArrayList());

    /**
     * Set by the constructor; stays null only if the caller passes null.
     */
    private final Property<ApplicationTerminal> selectedTerminal = new SimpleObjectProperty<>(null);

    private final Property<OrganizationViewModel> selectedOrganization = new SimpleObjectProperty<>(null);

    /**
     * Holds null until a setter runs, so a label bound to it shows nothing by default.
     */
    private final StringProperty exceptionMessage = new SimpleStringProperty();

    /**
     * Listeners on this property fire only when a different list instance is set. Adding or
     * removing elements in the held list notifies only listeners attached to the list itself.
     */
    private final Property<ObservableList<OrganizationViewModel>> organizations = new SimpleObjectProperty<>(FXCollections.observableArrayList());

    /**
     * Has no initial value, so getWorkingFolder returns null until setWorkingFolder has been
     * applied on the FX thread.
     */
    private final Property<EmployeeWorkingFolderViewModel> workingFolder = new SimpleObjectProperty<>();

    /**
     * Holds a different element type from userContacts below. Because they are two separate
     * properties, replacing one list never notifies listeners of the other.
     */
    private final Property<ObservableList<UserViewModel>> contacts = new SimpleObjectProperty<>(FXCollections.observableArrayList());

    private final Property<ObservableList<CommunicationUserContactViewModel>> userContacts = new SimpleObjectProperty<>(FXCollections.observableArrayList());

    /**
     * Starts empty so that a bound list control has a non-null list before any recipients are
     * loaded.
     */
    private final Property<ObservableList<TerminalViewModel>> availableRecipients
            = new SimpleObjectProperty<>(FXCollections.observableArrayList());

    private final Property<ObservableList<StatisticViewModel>> statistics = new SimpleObjectProperty<>(FXCollections.observableArrayList());

    private final Property<ObservableList<ObjectiveViewModel>> objectives = new SimpleObjectProperty<>(FXCollections.observableArrayList());

    /**
     * Declared as ObjectProperty rather than Property, which also exposes get() and set(); both
     * read and write the same value as getValue() and setValue().
     */
    private final ObjectProperty<ObservableList<TerminalViewModel>> subordinates = new SimpleObjectProperty<>(FXCollections.observableArrayList());

    private final Property<ObservableList<AnnouncementViewModel>> announcements = new SimpleObjectProperty<>(FXCollections.observableArrayList());

    private final Property<ObservableList<BlockViewModel>> goals = new SimpleObjectProperty<>(FXCollections.observableArrayList());

    private final Property<ObservableList<DirectiveViewModel>> directives = new SimpleObjectProperty<>(FXCollections.observableArrayList());

    /**
     * Null until a strategy is published, so bindings on strategyProperty must handle a null
     * value.
     */
    private final ObjectProperty<StrategyViewModel> strategy = new SimpleObjectProperty<>(null);


    /* Variable to display the viewModel object of a selected announcement in a separate panel */

    private final Property<AnnouncementViewModel> selectedAnnouncement = new SimpleObjectProperty<>(null);

    /* Variables to contain summary data for the dashboard badges*/

    /* Number of new messages (i.e. messages which have not been opened) in the inbox */
    private final IntegerProperty inboxCounter = new SimpleIntegerProperty(0);

    /* Number of unread Announcements */
    private final IntegerProperty announcementsCounter = new SimpleIntegerProperty(0);

    /* Announcements paginator page */
    private final IntegerProperty announcementsPage = new SimpleIntegerProperty(1);

    /* Organization Settings object */
    private final ObjectProperty<OrganizationSettingsViewModel> organizationSettings = new SimpleObjectProperty<>();

    /******* Constructor ***************************************************************************/

    public DashboardModel(final ObservableList<ApplicationTerminal> userTerminals,
                          final ApplicationTerminal selectedTerminal,
                          final OrganizationViewModel organization)
    {
        // The constructor writes directly instead of through Platform.runLater, so these three
        // values are readable as soon as the object exists. Views can bind to them before the
        // first pulse.
        this.userTerminals.setValue(userTerminals);
        this.selectedTerminal.setValue(selectedTerminal);
        this.selectedOrganization.setValue(organization);
    }

    /*********** Getters & Setters to store view data ********************************************/

    public ApplicationUser getUser()
    {
        // Reads the value as it currently stands. A setUser call made just before has only been
        // queued and may not be visible yet.
        return user.getValue();
    }

    public Property<ApplicationUser> userProperty()
    {
        return this.user;
    }

    public void setUser(ApplicationUser user)
    {
        // Deferred to the FX thread so that listeners bound to UI controls run there, whichever
        // thread calls this. Platform.runLater requires the JavaFX toolkit to be started.
        Platform.runLater(() -> this.user.setValue(user));
    }

    public ObservableList<ApplicationTerminal> getUserTerminals()
    {
        return userTerminals.getValue();
    }

    public Property<ObservableList<ApplicationTerminal>> userTerminalsProperty()
    {
        return this.userTerminals;
    }

    public void setUserTerminals(ObservableList<ApplicationTerminal> userTerminals)
    {
        // Replaces the whole list instance. Passing the same instance that is already held fires
        // no change event, because the property only notifies when the reference differs.
        Platform.runLater(() -> this.userTerminals.setValue(userTerminals));
    }

    public ApplicationTerminal getSelectedTerminal()
    {
        return selectedTerminal.getValue();
    }

    public Property<ApplicationTerminal> selectedTerminalProperty()
    {
        return this.selectedTerminal;
    }

    public void setSelectedTerminal(ApplicationTerminal value)
    {
        Platform.runLater(() -> this.selectedTerminal.setValue(value));
    }

    public OrganizationViewModel getSelectedOrganization()
    {
        return selectedOrganization.getValue();
    }

    public Property<OrganizationViewModel> selectedOrganizationProperty()
    {
        return this.selectedOrganization;
    }

    public void setSelectedOrganization(OrganizationViewModel value)
    {
        Platform.runLater(() -> this.selectedOrganization.setValue(value));
    }

    public String getExceptionMessage()
    {
        return exceptionMessage.getValue();
    }

    public StringProperty exceptionMessageProperty()
    {
        return this.exceptionMessage;
    }

    public void setExceptionMessage(String value)
    {
        // Like the other setters, this is asynchronous: code that sets a message and then reads
        // getExceptionMessage on the same call path sees the previous message.
        Platform.runLater(() -> this.exceptionMessage.setValue(value));
    }

    public ObservableList<OrganizationViewModel> getOrganizations()
    {
        return organizations.getValue();
    }

    public Property<ObservableList<OrganizationViewModel>> organizationsProperty()
    {
        return this.organizations;
    }

    public void setOrganizations(ObservableList<OrganizationViewModel> value)
    {
        Platform.runLater(() -> this.organizations.setValue(value));
    }

    public EmployeeWorkingFolderViewModel getWorkingFolder()
    {
        return workingFolder.getValue();
    }

    public Property<EmployeeWorkingFolderViewModel> workingFolderProperty()
    {
        return this.workingFolder;
    }

    public void setWorkingFolder(EmployeeWorkingFolderViewModel value)
    {
        Platform.runLater(() -> this.workingFolder.setValue(value));
    }

    public ObservableList<UserViewModel> getContacts()
    {
        return this.contacts.getValue();
    }

    public Property<ObservableList<UserViewModel>> contactsProperty()
    {
        return this.contacts;
    }

    public void setContacts(ObservableList<UserViewModel> value)
    {
        Platform.runLater(() -> this.contacts.setValue(value));
    }

    public ObservableList<CommunicationUserContactViewModel> getUserContacts()
    {
        return this.userContacts.getValue();
    }

    public Property<ObservableList<CommunicationUserContactViewModel>> userContactsProperty()
    {
        return this.userContacts;
    }

    public void setUserContacts(ObservableList<CommunicationUserContactViewModel> value)
    {
        Platform.runLater(() -> this.userContacts.setValue(value));
    }

    public ObservableList<TerminalViewModel> getAvailableRecipients()
    {
        return availableRecipients.getValue();
    }

    public Property<ObservableList<TerminalViewModel>> availableRecipientsProperty()
    {
        return this.availableRecipients;
    }

    public void setAvailableRecipients(final ObservableList<TerminalViewModel> availableRecipients)
    {
        Platform.runLater(() -> this.availableRecipients.setValue(availableRecipients));
    }

    public ObservableList<StatisticViewModel> getStatistics()
    {
        return statistics.getValue();
    }

    public Property<ObservableList<StatisticViewModel>> statisticsProperty()
    {
        return this.statistics;
    }

    public void setStatistics(ObservableList<StatisticViewModel> value)
    {
        Platform.runLater(() -> this.statistics.setValue(value));
    }

    public ObservableList<ObjectiveViewModel> getObjectives()
    {
        return objectives.getValue();
    }

    public Property<ObservableList<ObjectiveViewModel>> objectivesProperty()
    {
        return this.objectives;
    }

    public void setObjectives(ObservableList<ObjectiveViewModel> value)
    {
        Platform.runLater(() -> this.objectives.setValue(value));
    }

    public ObservableList<TerminalViewModel> getSubordinates()
    {
        // Returns the live list. Mutating it directly bypasses Platform.runLater, so such changes
        // happen on the caller's thread.
        return subordinates.get();
    }

    public ObjectProperty<ObservableList<TerminalViewModel>> subordinatesProperty()
    {
        return this.subordinates;
    }

    public void setSubordinates(ObservableList<TerminalViewModel> value)
    {
        Platform.runLater(() -> this.subordinates.setValue(value));
    }

    public ObservableList<AnnouncementViewModel> getAnnouncements()
    {
        return announcements.getValue();
    }

    public Property<ObservableList<AnnouncementViewModel>> announcementsProperty()
    {
        return this.announcements;
    }

    public void setAnnouncements(ObservableList<AnnouncementViewModel> value)
    {
        // Swapping in a new list updates views bound to the property, but a selection held in
        // selectedAnnouncement is left as it was.
        Platform.runLater(() -> this.announcements.setValue(value));
    }

    public ObservableList<BlockViewModel> getGoals()
    {
        return this.goals.getValue();
    }

    public Property<ObservableList<BlockViewModel>> goalsProperty()
    {
        return this.goals;
    }

    public void setGoals(ObservableList<BlockViewModel> value)
    {
        Platform.runLater(() -> this.goals.setValue(value));
    }

    public ObservableList<DirectiveViewModel> getDirectives()
    {
        return directives.getValue();
    }

    public Property<ObservableList<DirectiveViewModel>> directivesProperty()
    {
        return this.directives;
    }

    public void setDirectives(ObservableList<DirectiveViewModel> directives)
    {
        Platform.runLater(() -> this.directives.setValue(directives));
    }

    public StrategyViewModel getStrategy()
    {
        return strategy.get();
    }

    public ObjectProperty<StrategyViewModel> strategyProperty()
    {
        return this.strategy;
    }

    public void setStrategy(final StrategyViewModel strategy)
    {
        Platform.runLater(() -> this.strategy.set(strategy));
    }

    public AnnouncementViewModel getSelectedAnnouncement()
    {
        return selectedAnnouncement.getValue();
    }

    public Property<AnnouncementViewModel> selectedAnnouncementProperty()
    {
        return this.selectedAnnouncement;
    }

    public void setSelectedAnnouncement(AnnouncementViewModel value)
    {
        // Deferred like the others, so a panel bound to this property redraws only after the FX
        // thread processes the queued write.
        Platform.runLater(() -> this.selectedAnnouncement.setValue(value));
    }

    public int getInboxCounter()
    {
        return inboxCounter.get();
    }

    public IntegerProperty inboxCounterProperty()
    {
        return this.inboxCounter;
    }

    public void setInboxCounter(final int value)
    {
        // Example: with the counter at 0, calling setInboxCounter(5) from a worker thread and then
        // reading getInboxCounter() on that thread still returns 0. It returns 5 once the FX
        // thread has run the queued task.
        Platform.runLater(() -> this.inboxCounter.set(value));
    }

    public int getAnnouncementsCounter()
    {
        return this.announcementsCounter.get();
    }

    public IntegerProperty announcementsCounterProperty()
    {
        return this.announcementsCounter;
    }

    public void setAnnouncementsCounter(final int value)
    {
        Platform.runLater(() -> this.announcementsCounter.set(value));
    }

    public int getAnnouncementsPage()
    {
        return this.announcementsPage.get();
    }

    public IntegerProperty announcementsPageProperty()
    {
        return this.announcementsPage;
    }

    public void setAnnouncementsPage(final int value)
    {
        // Stores whatever is given with no range check, so 0 or a negative page is kept as is. The
        // initial page is 1.
        Platform.runLater(() -> this.announcementsPage.set(value));
    }

    public OrganizationSettingsViewModel getOrganizationSettings()
    {
        return this.organizationSettings.get();
    }

    public ObjectProperty<OrganizationSettingsViewModel> organizationSettingsProperty()
    {
        return this.organizationSettings;
    }

    public void setOrganizationSettings(final OrganizationSettingsViewModel organizationSettings)
    {
        // Null until this setter has been applied, so any code reading getOrganizationSettings
        // earlier receives null.
        Platform.runLater(() -> this.organizationSettings.set(organizationSettings));
    }
}
