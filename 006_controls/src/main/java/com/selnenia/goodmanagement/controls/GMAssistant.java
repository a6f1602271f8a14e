package com.selnenia.goodmanagement.controls;

import com.selnenia.goodmanagement.classes.application.ApplicationTerminal;
import com.selnenia.goodmanagement.classes.application.ApplicationUser;
import com.selnenia.goodmanagement.classes.models.BlockViewModel;
import com.selnenia.goodmanagement.classes.models.OrganizationSettingsViewModel;
import com.selnenia.goodmanagement.classes.models.OrganizationViewModel;
import com.selnenia.goodmanagement.classes.models.TerminalViewModel;
import com.selnenia.goodmanagement.classes.models.communication.CommunicationUserContactViewModel;
import com.selnenia.goodmanagement.classes.models.organizationalpolicy.DirectiveViewModel;
import com.selnenia.goodmanagement.classes.models.planning.StrategyViewModel;
import com.selnenia.goodmanagement.controls.assistant.GMAssistantContent;
import com.selnenia.goodmanagement.controls.assistant.pages.chat.GMAssistantChat;
import com.selnenia.goodmanagement.controls.assistant.pages.communication.GMAssistantCommunication;
import com.selnenia.goodmanagement.controls.assistant.pages.goals.GMAssistantGoals;
import com.selnenia.goodmanagement.controls.assistant.pages.group.GMAssistantGroup;
import com.selnenia.goodmanagement.controls.assistant.pages.menu.GMAssistantSideMenu;
import com.selnenia.goodmanagement.controls.assistant.pages.orders.GMAssistantOrders;
import com.selnenia.goodmanagement.controls.assistant.pages.policy.GMAssistantPolicy;
import com.selnenia.goodmanagement.controls.assistant.pages.strategy.GMAssistantStrategy;
import com.selnenia.goodmanagement.controls.assistant.pages.workingplan.GMAssistantWorkingPlan;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import javafx.application.Platform;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.RowConstraints;
import javafx.scene.layout.StackPane;

/**
 * The main class of Assistant logic. This class is the holder of common information that needed for the working of all
 * controls. The class is also the holder of the common saved data used in child controls of the Assistant.
 */
public class GMAssistant extends StackPane {

    /**
     * The style class that relates to the Assistant control in external css-file
     */
    private final String STYLE_CLASS = "gm-assistant";

    /**
     * The stylesheet for the Assistant control
     */
    private final String STYLESHEET = ResourceManager.loadToExternalForm("css/GMAssistant.css");

    /**
     * The current application's user
     */
    private final Property<ApplicationUser> user = new SimpleObjectProperty<>();

    /**
     * The list of all user's active terminals
     */
    private final Property<ObservableList<ApplicationTerminal>> userTerminals = new SimpleObjectProperty<>(FXCollections.observableArrayList());

    /**
     * The terminal that is selected for the application
     */
    private final ObjectProperty<ApplicationTerminal> selectedTerminal = new SimpleObjectProperty<>();

    /**
     * THe organization that is selected for the application
     */
    private final ObjectProperty<OrganizationViewModel> selectedOrganization = new SimpleObjectProperty<>(null);

    /**
     * The subordinates list
     */
    private final ObjectProperty<ObservableList<TerminalViewModel>> subordinates
            = new SimpleObjectProperty<>(FXCollections.observableArrayList());

    /**
     * The contacts list
     */
    private final ObjectProperty<ObservableList<CommunicationUserContactViewModel>> contacts
            = new SimpleObjectProperty<>(FXCollections.observableArrayList());

    /**
     * The list of goals of the application user
     */
    private final ObjectProperty<ObservableList<BlockViewModel>> goals
            = new SimpleObjectProperty<>(FXCollections.observableArrayList());

    /**
     * The list of directives of the application user
     */
    private final ObjectProperty<ObservableList<DirectiveViewModel>> directives
            = new SimpleObjectProperty<>(FXCollections.observableArrayList());

    private final ObjectProperty<StrategyViewModel> strategy = new SimpleObjectProperty<>(null);

    /**
     * The list of available recipients of communications of the application user
     */
    private final ObjectProperty<ObservableList<TerminalViewModel>> availableRecipients
            = new SimpleObjectProperty<>(FXCollections.observableArrayList());

    /**
     * The list of created contact pages. The page is saved when it is first opened
     */
    private final Map<CommunicationUserContactViewModel, Node> pages = new HashMap<>();

    /**
     * The property that saves the history of opened pages of the Assistant
     */
    private final ObjectProperty<Stack<Node>> history = new SimpleObjectProperty<>(new Stack<>());

    /**
     * The property to determine the changes of the history size
     */
    private final IntegerProperty historySize = new SimpleIntegerProperty(0);

    /**
     * The settings of organization
     */
    private final ObjectProperty<OrganizationSettingsViewModel> settings = new SimpleObjectProperty<>();

    /**
     * The basic layout of the Assistant. The side menu and content will be placed in this it
     */
    private GridPane layout;

    /**
     * The side menu that is placed in the layout
     */
    private GMAssistantSideMenu sideMenu;

    /**
     * The content menu that is placed in the layout
     */
    private GMAssistantContent content;

    /**
     * The page with all goals
     */
    private GMAssistantGoals goalsPage;

    /**
     * The page with strategy of the application user
     */
    private GMAssistantStrategy strategyPage;

    /**
     * The page with policy of the application user
     */
    private GMAssistantPolicy policyPage;

    /**
     * The page with working plan of the application user
     */
    private GMAssistantWorkingPlan workingPlanPage;

    /**
     * The page with orders
     */
    private GMAssistantOrders ordersPage;

    /**
     * The page with standard chat of Assistant
     */
    private GMAssistantChat chatPage;

    {
        // The order matters: pages receive this instance and the layout and content must exist
        // before openAssistantChat sets the first page. Because content is empty at that point,
        // the chat page becomes the first page without being pushed to history.
        initialize();
        createLayout();
        createSideMenu();
        createContent();
        createPages();
        openAssistantChat();
        // Children are added only after they have been built and positioned; the side menu goes to
        // column 0 and the content to column 1.
        layout.getChildren().addAll(sideMenu, content);
        getChildren().add(layout);
    }

    /**
     * A standard method for all controls where all basic information of the control properties will be determined here.
     */
    protected void initialize() {
        getStyleClass().add(STYLE_CLASS);
        getStylesheets().add(STYLESHEET);
    }

    /**
     * Create layout
     */
    private void createLayout() {
        layout = new GridPane();

        // There is one row, so the side menu and content share its height.
        layout.getRowConstraints().add(new RowConstraints());
        layout.getRowConstraints().get(0).setFillHeight(true);

        // Three columns are declared, but only columns 0 and 1 are configured and used; column 2
        // keeps default constraints.
        layout.getColumnConstraints().add(new ColumnConstraints());
        layout.getColumnConstraints().add(new ColumnConstraints());
        layout.getColumnConstraints().add(new ColumnConstraints());

        // The side menu column never shrinks below 300 and prefers 500.
        layout.getColumnConstraints().get(0).setMinWidth(300.0);
        layout.getColumnConstraints().get(0).setPrefWidth(500);
        layout.getColumnConstraints().get(0).setFillWidth(true);

        // Only the content column grows with the window, and it stops at a width of 920.
        layout.getColumnConstraints().get(1).setMaxWidth(920);
        layout.getColumnConstraints().get(1).setHgrow(Priority.ALWAYS);
        layout.getColumnConstraints().get(1).setFillWidth(true);
    }

    /**
     * Create side menu and place it in the assistant layout
     */
    private void createSideMenu() {
        sideMenu = new GMAssistantSideMenu(this);
        GridPane.setColumnIndex(sideMenu, 0);
        GridPane.setRowIndex(sideMenu, 0);
        // The margin has no right inset, so the content's own 20 margin provides the gap between
        // the two columns.
        GridPane.setMargin(sideMenu, new Insets(20.0, 0.0, 20.0, 20.0));
        GridPane.setVgrow(sideMenu, Priority.ALWAYS);
        // The binding is one-way, so the side menu always shows this control's current contacts
        // list, including after setContacts replaces the list. Setting the side menu's property
        // directly would throw while the binding is in place.
        sideMenu.contactsProperty().bind(contactsProperty());
    }

    /**
     * Create content and place it in the assistant layout
     */
    private void createContent() {
        content = new GMAssistantContent(this);
        GridPane.setColumnIndex(content, 1);
        GridPane.setRowIndex(content, 0);
        GridPane.setMargin(content, new Insets(20.0));
        GridPane.setVgrow(content, Priority.ALWAYS);
    }

    /**
     * Create pages that can be open in the assistant
     */
    private void createPages() {
        // Each page is created once and reused; opening a page again swaps in the same instance,
        // so page state survives navigation.
        goalsPage = new GMAssistantGoals(this);
        strategyPage = new GMAssistantStrategy(this);
        policyPage = new GMAssistantPolicy(this);
        workingPlanPage = new GMAssistantWorkingPlan(this);
        ordersPage = new GMAssistantOrders(this);
        chatPage = new GMAssistantChat(this);
    }

    /**
     * Get application user
     *
     * @return user
     */
    public ApplicationUser getUser() {
        return user.getValue();
    }

    /**
     * Get the application user property
     *
     * @return user property
     */
    public Property<ApplicationUser> userProperty() {
        return user;
    }

    /**
     * Set application user
     *
     * @param user user property
     */
    public void setUser(ApplicationUser user) {
        userProperty().setValue(user);
    }

    /**
     * Get all terminals of the user
     *
     * @return list of user's terminals
     */
    public ObservableList<ApplicationTerminal> getUserTerminals() {
        return userTerminals.getValue();
    }

    /**
     * Get terminals property
     *
     * @return terminals property
     */
    public Property<ObservableList<ApplicationTerminal>> userTerminalsProperty() {
        return userTerminals;
    }

    /**
     * Set user terminals
     *
     * @param userTerminals user's terminals
     */
    public void setUserTerminals(ObservableList<ApplicationTerminal> userTerminals) {
        // The value is applied later on the FX thread, so a getUserTerminals call right after this
        // returns the old list. This lets callers off the FX thread pass a new list.
        Platform.runLater(() -> this.userTerminals.setValue(userTerminals));
    }

    /**
     * Method to get selected protected space
     *
     * @return current selected terminal
     */
    public ApplicationTerminal getSelectedTerminal() {
        return selectedTerminal.get();
    }

    /**
     * Get selected protected space property
     *
     * @return selected protected space property
     */
    public ObjectProperty<ApplicationTerminal> selectedTerminalProperty() {
        return selectedTerminal;
    }

    /**
     * Set selected protected space
     *
     * @param terminal selected terminal
     */
    public void setSelectedTerminal(ApplicationTerminal terminal) {
        selectedTerminal.set(terminal);
    }

    /**
     * Method to get selected organization
     *
     * @return selected organization
     */
    public OrganizationViewModel getSelectedOrganization() {
        return selectedOrganization.getValue();
    }

    /**
     * Get selected organization property
     *
     * @return selected organization property
     */
    public ObjectProperty<OrganizationViewModel> selectedOrganizationProperty() {
        return selectedOrganization;
    }

    /**
     * Set selected organization
     *
     * @param selectedOrganization organization
     */
    public void setSelectedOrganization(OrganizationViewModel selectedOrganization) {
        this.selectedOrganization.set(selectedOrganization);
    }

    /**
     * Get all assistant contacts
     *
     * @return contacts
     */
    public ObservableList<CommunicationUserContactViewModel> getContacts() {
        return contacts.get();
    }

    /**
     * Get contacts property
     *
     * @return contacts property
     */
    public ObjectProperty<ObservableList<CommunicationUserContactViewModel>> contactsProperty() {
        return contacts;
    }

    /**
     * Set contacts
     *
     * @param contacts contact list
     */
    public void setContacts(ObservableList<CommunicationUserContactViewModel> contacts) {
        contactsProperty().set(contacts);
    }

    /**
     * Get all available recipients
     *
     * @return available recipients
     */
    public ObservableList<TerminalViewModel> getAvailableRecipients() {
        return availableRecipients.get();
    }

    /**
     * Get recipients property
     *
     * @return recipients property
     */
    public ObjectProperty<ObservableList<TerminalViewModel>> availableRecipientsProperty() {
        return availableRecipients;
    }

    /**
     * Set recipients
     *
     * @param availableRecipients recipient list
     */
    public void setAvailableRecipients(ObservableList<TerminalViewModel> availableRecipients) {
        availableRecipientsProperty().set(availableRecipients);
    }

    /**
     * Get all goals of terminal
     *
     * @return goals
     */
    public ObservableList<BlockViewModel> getGoals() {
        return goals.get();
    }

    /**
     * Get goals property
     *
     * @return goals property
     */
    public ObjectProperty<ObservableList<BlockViewModel>> goalsProperty() {
        return goals;
    }

    /**
     * Set goals
     *
     * @param goals goals list
     */
    public void setGoals(ObservableList<BlockViewModel> goals) {
        goalsProperty().set(goals);
    }

    /**
     * Get all directives of terminal
     *
     * @return directives
     */
    public ObservableList<DirectiveViewModel> getDirectives() {
        return directives.get();
    }

    /**
     * Get directives property
     *
     * @return directives property
     */
    public ObjectProperty<ObservableList<DirectiveViewModel>> directivesProperty() {
        return directives;
    }

    /**
     * Set directives
     *
     * @param directives directives list
     */
    public void setDirectives(ObservableList<DirectiveViewModel> directives) {
        directivesProperty().set(directives);
    }

    /**
     * Get all settings of organization
     *
     * @return settings
     */
    public OrganizationSettingsViewModel getSetting() {
        return settings.get();
    }

    /**
     * Get settings property
     *
     * @return settings property
     */
    public ObjectProperty<OrganizationSettingsViewModel> settingsProperty() {
        return settings;
    }

    /**
     * Set settings
     *
     * @param settings settings object
     */
    public void setSettings(OrganizationSettingsViewModel settings) {
        settingsProperty().set(settings);
    }

    /**
     * Method to get current organization's terminal subordinates
     *
     * @return subordinates of current organization's terminal
     */
    public ObservableList<TerminalViewModel> getSubordinates() {
        return subordinates.get();
    }

    /**
     * Get list property of current organization's terminal subordinates
     *
     * @return subordinates list
     */
    public ObjectProperty<ObservableList<TerminalViewModel>> subordinatesProperty() {
        return subordinates;
    }

    /**
     * Set subordinates
     *
     * @param subordinates list of subordinate terminals
     */
    public void setSubordinates(ObservableList<TerminalViewModel> subordinates) {
        this.subordinates.set(subordinates);
    }

    /**
     * Get strategy of the organization
     *
     * @return strategy
     */
    public StrategyViewModel getStrategy() {
        return strategy.get();
    }

    /**
     * Get strategy property
     *
     * @return strategy property
     */
    public ObjectProperty<StrategyViewModel> strategyProperty() {
        return strategy;
    }

    /**
     * Set strategy
     *
     * @param strategy strategy object
     */
    public void setStrategy(StrategyViewModel strategy) {
        strategyProperty().set(strategy);
    }

    /**
     * Get the history property that holds the history of the Assistant
     *
     * @return history property
     */
    public ObjectProperty<Stack<Node>> historyProperty() {
        return history;
    }

    /**
     * Get history as stack
     *
     * @return history stack
     */
    public Stack<Node> getHistory() {
        return history.get();
    }

    /**
     * Get history size property
     *
     * @return history size property
     */
    public IntegerProperty historySizeProperty() {
        return historySize;
    }

    /**
     * The method to get history size
     *
     * @return number of history elements
     */
    public int getHistorySize() {
        return historySize.get();
    }

    /**
     * Add the node to the history
     *
     * @param node node to be added
     */
    public void addToHistory(Node node) {
        Stack<Node> history = getHistory();
        // A node is not pushed twice in a row, but it may appear more than once further down the
        // stack.
        if (history.size() == 0 || history.peek() != node)
            history.push(node);
        // Drop the oldest entry once the limit is exceeded
        if (history.size() > 20)
            history.remove(0);
        // historySize mirrors the stack size so listeners can react. The stack itself is not
        // observable, so pushing to getHistory directly leaves this count stale.
        historySize.set(history.size());
    }

    /**
     * Back to the last page
     */
    public void goBack() {
        // With an empty history nothing happens and the current page stays.
        Stack<Node> history = getHistory();
        if (history.size() == 0)
            return;
        // The popped node becomes the current page, and the page being left is not recorded, so
        // going back cannot be undone.
        Node node = history.pop();
        content.setContent(node);
        historySize.set(history.size());
    }

    /**
     * Open goals page
     */
    public void openGoals() {
        // The page being left is recorded so goBack returns to it; null content, as on the first
        // open, is not recorded.
        if (content.getContent() != null)
            addToHistory(content.getContent());
        content.setContent(goalsPage);
    }

    /**
     * Open strategy page
     */
    public void openStrategy() {
        if (content.getContent() != null)
            addToHistory(content.getContent());
        content.setContent(strategyPage);
    }

    /**
     * Open policy page
     */
    public void openPolicy() {
        if (content.getContent() != null)
            addToHistory(content.getContent());
        content.setContent(policyPage);
    }

    /**
     * Open working plans page
     */
    public void openWorkingPlan() {
        if (content.getContent() != null)
            addToHistory(content.getContent());
        content.setContent(workingPlanPage);
        // The page is refreshed after it is shown, so each open reloads its data.
        workingPlanPage.update();
    }

    /**
     * Open orders page
     */
    public void openOrders() {
        if (content.getContent() != null)
            addToHistory(content.getContent());
        content.setContent(ordersPage);
        // The page is refreshed after it is shown, so each open reloads its data.
        ordersPage.update();
    }

    /**
     * Open chat page
     */
    public void openAssistantChat() {
        if (content.getContent() != null)
            addToHistory(content.getContent());
        content.setContent(chatPage);
    }

    /**
     * Show a searching result in the applicable node of the assistant
     *
     * @param searchingResults search result
     */
    public void showResult(ObservableList<CommunicationUserContactViewModel> searchingResults) {
        sideMenu.showResult(searchingResults);
    }

    /**
     * Show a page of the contact
     *
     * @param contact contact
     */
    public void showContact(CommunicationUserContactViewModel contact) {
        // The page being left is recorded so goBack returns to it, as the open methods do.
        if (content.getContent() != null)
            addToHistory(content.getContent());
        // Contact pages are cached by contact. The map relies on the view model's equals and
        // hashCode, and entries are never removed.
        if (pages.containsKey(contact)) {
            if (pages.get(contact) instanceof GMAssistantCommunication communicationNode) {
                content.setContent(communicationNode);
                communicationNode.update();
            } else if (pages.get(contact) instanceof GMAssistantGroup groupNode) {
                content.setContent(groupNode);
                groupNode.update();
            }
        } else
            switch (contact.getType()) {
                case User -> {
                    GMAssistantCommunication node = new GMAssistantCommunication(this);
                    node.setContact(contact);
                    pages.put(contact, node);
                    content.setContent(node);
                    node.update();
                }
                case Group -> {
                    GMAssistantGroup node = new GMAssistantGroup(this);
                    node.setContact(contact);
                    pages.put(contact, node);
                    content.setContent(node);
                    node.update();
                }
            }
    }
}
