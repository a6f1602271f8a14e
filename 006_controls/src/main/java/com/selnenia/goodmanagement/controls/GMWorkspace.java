/*
 * Builds the main workspace control: an assistant tab and any number of dashboard tabs, with a
 * strip of icon header toggles on the right and the selected tab's content on the left. The
 * workspace owns a set of data properties (user, terminals, statistics, objectives and so on) and
 * binds them one way into the assistant and into every dashboard, so callers set data once here.
 * Tab selection runs from the ToggleGroup, to the index-matched entry in the tabs list, to
 * selectedTab, to the content region. Deleting a tab goes through the header's right-click menu,
 * and updateConfig turns the current dashboards back into a GMWorkspaceConfig.
 */
package com.selnenia.goodmanagement.controls;

import com.selnenia.goodmanagement.classes.application.ApplicationTerminal;
import com.selnenia.goodmanagement.classes.application.ApplicationUser;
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
import com.selnenia.goodmanagement.controls.assistant.settings.GMWorkspaceConfig;
import com.selnenia.goodmanagement.controls.dashboard.GMDashboard;
import com.selnenia.goodmanagement.controls.dashboard.GMDashboardConfig;
import com.selnenia.goodmanagement.controls.events.AssistantChatSendDocumentEvent;
import com.selnenia.goodmanagement.controls.events.AssistantCommunicationLoadDocumentEvent;
import com.selnenia.goodmanagement.controls.events.AssistantCommunicationLoadGroupEvent;
import com.selnenia.goodmanagement.controls.events.AssistantCommunicationLoadUserEvent;
import com.selnenia.goodmanagement.controls.events.AssistantCommunicationSendDocumentEvent;
import com.selnenia.goodmanagement.controls.events.AssistantGoalsCreateOrderEvent;
import com.selnenia.goodmanagement.controls.events.AssistantGoalsSaveEvent;
import com.selnenia.goodmanagement.controls.events.AssistantGoalsSendMessageEvent;
import com.selnenia.goodmanagement.controls.events.AssistantGroupCreateEvent;
import com.selnenia.goodmanagement.controls.events.AssistantGroupSendAnnouncementEvent;
import com.selnenia.goodmanagement.controls.events.AssistantGroupShowMembersEvent;
import com.selnenia.goodmanagement.controls.events.AssistantLoadGroupTerminalsEvent;
import com.selnenia.goodmanagement.controls.events.AssistantOrdersItemsEvent;
import com.selnenia.goodmanagement.controls.events.AssistantPolicyDirectiveLoadEvent;
import com.selnenia.goodmanagement.controls.events.AssistantSearchContactsEvent;
import com.selnenia.goodmanagement.controls.events.AssistantStrategySaveEvent;
import com.selnenia.goodmanagement.controls.events.AssistantWorkingPlanItemsEvent;
import com.selnenia.goodmanagement.controls.events.AssistantWorkingPlanOpenObjectiveEvent;
import com.selnenia.goodmanagement.controls.events.AssistantWorkingPlanSendOrderEvent;
import com.selnenia.goodmanagement.controls.events.AssistantWorkingPlanSendPersonalEvent;
import com.selnenia.goodmanagement.controls.events.AttachmentIconListViewFileAcknowledgedEvent;
import com.selnenia.goodmanagement.controls.events.AttachmentIconListViewFileAddedEvent;
import com.selnenia.goodmanagement.controls.events.AttachmentIconListViewFileDownloadedEvent;
import com.selnenia.goodmanagement.controls.events.CommunicationWidgetUserOpenedEvent;
import com.selnenia.goodmanagement.controls.events.DashboardWidgetMovedEvent;
import com.selnenia.goodmanagement.controls.events.PlanningWidgetCreateObjectiveEvent;
import com.selnenia.goodmanagement.controls.events.PlanningWidgetCreateReportEvent;
import com.selnenia.goodmanagement.controls.events.PlanningWidgetDateRangeChangeEvent;
import com.selnenia.goodmanagement.controls.events.PlanningWidgetEditObjectiveEvent;
import com.selnenia.goodmanagement.controls.events.PlanningWidgetFinishObjectiveEvent;
import com.selnenia.goodmanagement.controls.events.PlanningWidgetOpenProgramEvent;
import com.selnenia.goodmanagement.controls.events.PlanningWidgetRepeatObjectiveEvent;
import com.selnenia.goodmanagement.controls.events.PlanningWidgetShowSubordinateObjectivesEvent;
import com.selnenia.goodmanagement.controls.events.PlanningWidgetSubordinateOrderEvent;
import com.selnenia.goodmanagement.controls.events.PlanningWidgetViewReportEvent;
import com.selnenia.goodmanagement.controls.events.PolicyWidgetDirectiveOpenedEvent;
import com.selnenia.goodmanagement.controls.events.StatisticCarouselWeekChangedEvent;
import com.selnenia.goodmanagement.controls.events.StatisticsWidgetStatisticOpenedEvent;
import com.selnenia.goodmanagement.controls.events.StatisticsWidgetStatisticWeekOpenedEvent;
import com.selnenia.goodmanagement.controls.fonts.IconCode;
import com.selnenia.goodmanagement.controls.fonts.MaterialIcon;
import com.selnenia.goodmanagement.controls.utils.IconButtonBuilder;
import com.selnenia.goodmanagement.controls.utils.Theme;

import io.github.palexdev.materialfx.beans.Alignment;
import io.github.palexdev.materialfx.controls.MFXButton;
import io.github.palexdev.materialfx.controls.MFXContextMenuItem;
import io.github.palexdev.materialfx.controls.MFXPopup;
import io.github.palexdev.materialfx.effects.DepthLevel;
import io.github.palexdev.materialfx.effects.MFXDepthManager;

import java.util.ArrayList;

import javafx.application.Platform;
import javafx.beans.InvalidationListener;
import javafx.beans.WeakInvalidationListener;
import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.geometry.VPos;
import javafx.scene.Node;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.image.Image;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundImage;
import javafx.scene.layout.BackgroundPosition;
import javafx.scene.layout.BackgroundRepeat;
import javafx.scene.layout.BackgroundSize;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;

public class GMWorkspace extends StackPane {
    /**
     * Loaded once per instance and added in initialize, so the style classes set below
     * (gm-workspace, header-region, content-region, tab-header, context-menu) take their rules
     * from this sheet.
     */
    private final String STYLESHEET = ResourceManager.load("css/GMWorkspace.css");

    /**
     * Holds the header toggle buttons in tab order. updateHeaders rebuilds it, so it must exist
     * before any listener on the tabs list can fire.
     */
    private VBox tabsContainer;
    /**
     * Shows only the content node of the selected tab. The selectedTab listener swaps its single
     * child.
     */
    private StackPane content;

    private final Property<ApplicationUser> user = new SimpleObjectProperty<>();
    /**
     * Initial values are empty lists rather than null, so the bound assistant and dashboards start
     * with a list they can read.
     */
    private final Property<ObservableList<ApplicationTerminal>> userTerminals = new SimpleObjectProperty<>(FXCollections.observableArrayList());

    private final ObjectProperty<ApplicationTerminal> selectedTerminal = new SimpleObjectProperty<>();
    private final ObjectProperty<OrganizationViewModel> selectedOrganization = new SimpleObjectProperty<>(null);

    /**
     * Order is significant: entry i of this list must match toggle i of tabsGroup, because the
     * selection listener maps a toggle to a tab by index.
     */
    private final ObjectProperty<ObservableList<GMWorkspaceTab>> tabs = new SimpleObjectProperty<>(FXCollections.observableArrayList());
    /**
     * Written only by the tabsGroup selection listener. Its own listener then places the tab's
     * content in the content region.
     */
    private final ObjectProperty<GMWorkspaceTab> selectedTab = new SimpleObjectProperty<>();
    public Property<ObservableList<GMWorkspaceTab>> tabsProperty() { return tabs; }
    public Property<GMWorkspaceTab> selectedTabProperty() { return selectedTab; }

    private final ObjectProperty<GMWorkspaceConfig> config = new SimpleObjectProperty<>();

    /**
     * userContacts are bound into the assistant as its contacts, while the separate contacts list
     * of UserViewModel below goes to the dashboards.
     */
    private final ObjectProperty<ObservableList<CommunicationUserContactViewModel>> userContacts = new SimpleObjectProperty<>(FXCollections.observableArrayList());
    private final ObjectProperty<ObservableList<StatisticViewModel>> statistics = new SimpleObjectProperty<>(FXCollections.observableArrayList());
    private final ObjectProperty<ObservableList<UserViewModel>> contacts = new SimpleObjectProperty<>(FXCollections.observableArrayList());
    private final ObjectProperty<EmployeeWorkingFolderViewModel> workingFolder = new SimpleObjectProperty<>();
    private final ObjectProperty<ObservableList<ObjectiveViewModel>> objectives = new SimpleObjectProperty<>(FXCollections.observableArrayList());
    private final ObjectProperty<ObservableList<TerminalViewModel>> subordinates = new SimpleObjectProperty<>(FXCollections.observableArrayList());
    private final ObjectProperty<ObservableList<BlockViewModel>> goals = new SimpleObjectProperty<>(FXCollections.observableArrayList());
    private final ObjectProperty<ObservableList<DirectiveViewModel>> directives = new SimpleObjectProperty<>(FXCollections.observableArrayList());
    private final ObjectProperty<StrategyViewModel> strategy = new SimpleObjectProperty<>(null);
    private final ObjectProperty<OrganizationSettingsViewModel> settings = new SimpleObjectProperty<>();
    private final ObjectProperty<ObservableList<TerminalViewModel>> availableRecipients = new SimpleObjectProperty<>(FXCollections.observableArrayList());

    /**
     * Kept in a field because the weak wrapper below holds it only weakly. Without this strong
     * reference the listener could be garbage collected, and the header strip would stop following
     * the tabs list.
     */
    private final InvalidationListener tabsListener = observable -> updateHeaders();
    private final WeakInvalidationListener weakTabsListener = new WeakInvalidationListener(tabsListener);

    /**
     * Holds the GMWorkspaceTabHeader toggles. Index order here must stay in step with the tabs
     * list.
     */
    private final ToggleGroup tabsGroup = new ToggleGroup();

    public GMWorkspace(GMWorkspaceConfig config) {
        // Создание основы контрола
        setConfig(config);
        // Both calls must come before the listeners below, because those listeners write to
        // content and tabsContainer, which buildControl creates.
        initialize();
        buildControl();

        // Drives tab selection from the header toggles. A ToggleGroup allows clicking the selected
        // toggle again to leave nothing selected, and this listener blocks that.
        tabsGroup.selectedToggleProperty().addListener((ChangeListener<Toggle>)(obs, ov, nv) -> {
            // Clicking the selected header gives nv == null while ov is still in the group, so ov
            // is selected again and the current tab stays shown. A header that was just removed
            // from the group fails the contains check and is not reselected.
            if (nv == null && ov != null && tabsGroup.getToggles().contains(ov)) {
                tabsGroup.selectToggle(ov);
                return;
            }

            if (nv != null) {
                // Выбранная вкладка
                GMWorkspaceTab tab = tabs.get().get(tabsGroup.getToggles().indexOf(nv));
                selectedTab.set(tab);
            }
        });

        // Fires only when the whole list object is replaced. It moves the weak listener from the
        // old list to the new one and rebuilds the headers at once, so the strip matches the new
        // list.
        tabs.addListener((ChangeListener<ObservableList<GMWorkspaceTab>>)(obs, ov, nv) -> {
            if (ov != null)
                ov.removeListener(weakTabsListener);

            if (nv != null) {
                nv.addListener(weakTabsListener);
            }

            updateHeaders();
        });

        // Clears first because a node can have only one parent in the scene graph. This also
        // ensures exactly one tab's content is shown at a time.
        selectedTab.addListener((InvalidationListener) observable -> {
            content.getChildren().clear();
            content.getChildren().add(selectedTab.getValue().getContent());
        });

        // The change listener above does not cover the list that already exists at construction,
        // so the weak listener is attached to it here. Each add below then calls updateHeaders.
        tabsProperty().getValue().addListener(weakTabsListener);

        GMAssistant assistant = initializeAssistant();
        // The assistant is always added first, so it sits at index 0. Its header has no text, and
        // it is the tab that deleteWorkspace falls back to.
        tabs.get().add(new GMWorkspaceTab(new GMWorkspaceTabHeader(this, IconCode.SUPPORT), assistant));

        // With a null dashboard list only the assistant tab is created.
        if (getConfig().getDashboards() != null) {
            for (int i = 0; i < getConfig().getDashboards().size(); i++) {
                GMDashboardConfig dashboardConfig = getConfig().getDashboards().get(i);
                // Headers are numbered from 1 in config order. The first dashboard config gets
                // "№1", the third gets "№3".
                tabs.get().add(new GMWorkspaceTab(new GMWorkspaceTabHeader(this, IconCode.DASHBOARD, String.format("№%d", i + 1)), initializeDashboard(dashboardConfig)));
            }
        }

        // Toggles are registered only after all tabs exist, in the same order as the tabs list,
        // which keeps the index mapping used by the selection listener correct.
        for (GMWorkspaceTab tab : tabsProperty().getValue()) {
            tabsGroup.getToggles().add(tab.getHeader());
        }

        // Selecting the first toggle runs the selection listener, which sets selectedTab to the
        // assistant tab and puts its content on screen.
        tabsGroup.selectToggle(tabsGroup.getToggles().get(0));
    }

    /**
     * Creates the assistant and binds its inputs one way to this workspace's properties. The
     * assistant then sees every later value set here and cannot set those properties itself while
     * they are bound.
     */
    private GMAssistant initializeAssistant() {
        GMAssistant assistant = new GMAssistant();
        assistant.settingsProperty().bind(settingsProperty());
        assistant.userProperty().bind(userProperty());
        assistant.userTerminalsProperty().bind(userTerminalsProperty());
        assistant.availableRecipientsProperty().bind(availableRecipientsProperty());
        assistant.selectedTerminalProperty().bind(selectedTerminalProperty());
        assistant.selectedOrganizationProperty().bind(selectedOrganizationProperty());
        assistant.subordinatesProperty().bind(subordinatesProperty());
        // The assistant's contacts come from userContacts (CommunicationUserContactViewModel), not
        // from the contacts property used by dashboards.
        assistant.contactsProperty().bind(userContactsProperty());
        assistant.goalsProperty().bind(goalsProperty());
        assistant.directivesProperty().bind(directivesProperty());
        assistant.strategyProperty().bind(strategyProperty());
        return assistant;
    }

    private void initialize() {
        getStyleClass().add("gm-workspace");
        getStylesheets().add(STYLESHEET);

        buildBackground();
    }

    /**
     * Tiles a pattern image across the whole control. The image is scaled to 112 by 81 pixels
     * without keeping its ratio, with smooth scaling, and repeats in both directions.
     */
    private void buildBackground() {
        BackgroundImage background = new BackgroundImage(
                new Image(ResourceManager.load("images/workspace-background-pattern.png"), 112, 81, false, true),
                BackgroundRepeat.REPEAT,
                BackgroundRepeat.REPEAT,
                BackgroundPosition.DEFAULT,
                BackgroundSize.DEFAULT
        );

        setBackground(new Background(background));
    }

    /**
     * Lays out the control as an HBox with the content region first and the header column second,
     * so the tab strip sits on the right edge.
     */
    private void buildControl() {
        // Основной контейнер виджета
        HBox control = new HBox();

        // Контейнер для кнопок заголовков
        tabsContainer = new VBox(1.0);

        // Отображение кнопок заголовков
        VBox headers = new VBox(0.0);
        // The header column stacks the tab headers, then the add button, then a filler.
        headers.getStyleClass().add("header-region");

        // Кнопка отображения добавления вкладки
        MFXButton createButton = IconButtonBuilder.Builder()
                .withIcon(IconCode.ADD)
                .withColor(Color.WHITE)
                .withSize(26.0)
                .build();

        createButton.getStyleClass().add("create-button");
        createButton.setOnAction((ActionEvent event) -> {
            // The add button always creates a new empty dashboard tab. It has no other action.
            createDashboard();
        });
        VBox.setMargin(createButton, new Insets(1.0, 0.0, 0.0, 0.0));

        // Свободное пространство
        Pane freeSpace = new Pane();
        // The filler takes all spare vertical height, which keeps the headers and add button
        // packed at the top.
        VBox.setVgrow(freeSpace, Priority.ALWAYS);
        freeSpace.getStyleClass().add("free-space");

        // Добавление заголовков на основной контейнер
        headers.getChildren().addAll(tabsContainer, createButton, freeSpace);

        // Отображение содержимого вкладки
        content = new StackPane();
        content.getStyleClass().add("content-region");
        // The content region takes all spare horizontal width, leaving the header column at its
        // preferred width.
        HBox.setHgrow(content, Priority.ALWAYS);

        control.getChildren().addAll(content, headers);
        getChildren().add(control);
    }

    /**
     * Rebuilds the header strip from scratch in tabs order. It runs on every change to the tabs
     * list, so the visible order always follows that list.
     */
    private void updateHeaders() {
        tabsContainer.getChildren().clear();

        for (GMWorkspaceTab tab : tabs.get()) {
            tabsContainer.getChildren().add(tab.getHeader());
        }
    }

    /**
     * Adds a new dashboard tab from a fresh config named "Dashboard" and registers its header. The
     * new tab is not selected automatically.
     */
    private void createDashboard() {
        GMDashboardConfig config = new GMDashboardConfig();
        config.setName("Dashboard");

        // Uses the tab count before the add as the number. With the assistant plus two dashboards
        // the size is 3, so the new header reads "№3".
        GMWorkspaceTab tab = new GMWorkspaceTab(new GMWorkspaceTabHeader(this, IconCode.DASHBOARD, String.format("№%d", tabs.get().size())), initializeDashboard(config));
        // Adding to tabs rebuilds the visible headers through the weak listener.
        tabs.get().add(tab);
        // The toggle must also be added by hand, since the constructor's registration loop ran
        // only once. Appending it keeps its index equal to the tab's index.
        tabsGroup.getToggles().add(tab.getHeader());
    }

    /**
     * Creates a dashboard for the given config and binds its data inputs one way to this
     * workspace. Each dashboard shares the same list objects, so all dashboards show the same
     * data.
     */
    private GMDashboard initializeDashboard(GMDashboardConfig config) {
        GMDashboard dashboard = new GMDashboard(config);
        dashboard.selectedTerminalProperty().bind(selectedTerminalProperty());
        dashboard.statisticsProperty().bind(statisticsProperty());
        dashboard.contactsProperty().bind(contactsProperty());
        dashboard.workingFolderProperty().bind(workingFolderProperty());
        dashboard.objectivesProperty().bind(objectivesProperty());
        dashboard.subordinatesProperty().bind(subordinatesProperty());
        return dashboard;
    }

    public GMWorkspaceConfig getConfig() { return config.get(); }
    public ObjectProperty<GMWorkspaceConfig> configProperty() { return config; }
    public void setConfig(GMWorkspaceConfig config) { configProperty().set(config); }
    /**
     * Builds a new config rather than changing the stored one. It holds one dashboard config per
     * dashboard tab, in tab order, each taken from that dashboard's own updateConfig.
     */
    public GMWorkspaceConfig updateConfig() {
        GMWorkspaceConfig config = new GMWorkspaceConfig();
        config.setDashboards(new ArrayList<>());

        // Filtering on GMDashboard content leaves out the assistant tab. With the assistant and
        // two dashboards, the result has two entries.
        FilteredList<GMWorkspaceTab> dashboardTabs = tabs.get().filtered(x -> x.getContent() instanceof GMDashboard);
        for (GMWorkspaceTab tab : dashboardTabs) {
            GMDashboard dashboard = (GMDashboard) tab.getContent();
            GMDashboardConfig dashboardConfig = dashboard.updateConfig();
            config.getDashboards().add(dashboardConfig);
        }

        return config;
    }

    public ApplicationUser getUser() { return user.getValue(); }
    public Property<ApplicationUser> userProperty() { return user; }
    public void setUser(ApplicationUser user) { userProperty().setValue(user); }

    public ObservableList<ApplicationTerminal> getUserTerminals() { return userTerminals.getValue(); }
    public Property<ObservableList<ApplicationTerminal>> userTerminalsProperty() { return userTerminals; }
    /**
     * The new list is stored later on the JavaFX application thread, so getUserTerminals called
     * right after this may still return the old list. This allows the setter to be called from a
     * background thread.
     */
    public void setUserTerminals(ObservableList<ApplicationTerminal> userTerminals) { Platform.runLater(() -> this.userTerminals.setValue(userTerminals)); }

    public ApplicationTerminal getSelectedTerminal() { return selectedTerminal.get(); }
    public ObjectProperty<ApplicationTerminal> selectedTerminalProperty() { return selectedTerminal; }
    public void setSelectedTerminal(ApplicationTerminal selectedTerminal) { this.selectedTerminal.set(selectedTerminal); }

    public OrganizationViewModel getSelectedOrganization() { return selectedOrganization.getValue(); }
    public ObjectProperty<OrganizationViewModel> selectedOrganizationProperty() { return selectedOrganization; }
    public void setSelectedOrganization(OrganizationViewModel selectedOrganization) { this.selectedOrganization.set(selectedOrganization); }

    public ObservableList<CommunicationUserContactViewModel> getUserContacts() { return userContacts.get(); }
    public ObjectProperty<ObservableList<CommunicationUserContactViewModel>> userContactsProperty() { return userContacts; }
    public void setUserContacts(ObservableList<CommunicationUserContactViewModel> userContacts) { this.userContacts.set(userContacts); }

    public ObservableList<StatisticViewModel> getStatistics() { return statistics.get(); }
    public ObjectProperty<ObservableList<StatisticViewModel>> statisticsProperty() { return statistics; }
    public void setStatistics(ObservableList<StatisticViewModel> statistics) { this.statistics.set(statistics); }

    public ObservableList<UserViewModel> getContacts() { return contacts.get(); }
    public ObjectProperty<ObservableList<UserViewModel>> contactsProperty() { return contacts; }
    public void setContacts(ObservableList<UserViewModel> contacts) { this.contacts.set(contacts); }

    public EmployeeWorkingFolderViewModel getWorkingFolder() { return workingFolder.get(); }
    public ObjectProperty<EmployeeWorkingFolderViewModel> workingFolderProperty() { return workingFolder; }
    public void setWorkingFolder(EmployeeWorkingFolderViewModel workingFolder) { this.workingFolder.set(workingFolder); }

    public ObservableList<ObjectiveViewModel> getObjectives() { return objectives.get(); }
    public ObjectProperty<ObservableList<ObjectiveViewModel>> objectivesProperty() { return objectives; }
    public void setObjectives(ObservableList<ObjectiveViewModel> objectives) { this.objectives.set(objectives); }

    public ObservableList<TerminalViewModel> getSubordinates() { return subordinates.get(); }
    public ObjectProperty<ObservableList<TerminalViewModel>> subordinatesProperty() { return subordinates; }
    public void setSubordinates(ObservableList<TerminalViewModel> subordinates) { this.subordinates.set(subordinates); }

    public ObservableList<BlockViewModel> getGoals() { return goals.get(); }
    public ObjectProperty<ObservableList<BlockViewModel>> goalsProperty() { return goals; }
    public void setGoals(ObservableList<BlockViewModel> goals) { goalsProperty().set(goals); }

    public ObservableList<DirectiveViewModel> getDirectives() { return directives.get(); }
    public ObjectProperty<ObservableList<DirectiveViewModel>> directivesProperty() { return directives; }
    public void setDirectives(ObservableList<DirectiveViewModel> directives) { directivesProperty().set(directives); }

    public StrategyViewModel getStrategy() { return strategy.get(); }
    public ObjectProperty<StrategyViewModel> strategyProperty() { return strategy; }
    public void setStrategy(StrategyViewModel strategy) { strategyProperty().set(strategy); }

    public OrganizationSettingsViewModel getSetting() { return settings.get(); }
    public ObjectProperty<OrganizationSettingsViewModel> settingsProperty() { return settings; }
    public void setSettings(OrganizationSettingsViewModel settings) { settingsProperty().set(settings); }

    public ObservableList<TerminalViewModel> getAvailableRecipients() { return availableRecipients.get(); }
    public ObjectProperty<ObservableList<TerminalViewModel>> availableRecipientsProperty() { return availableRecipients; }
    public void setAvailableRecipients(ObservableList<TerminalViewModel> availableRecipients) { availableRecipientsProperty().set(availableRecipients); }

    /**
     * Removes the tab whose header is the given object, matched by identity. An unknown header
     * changes nothing.
     */
    public void deleteWorkspace(GMWorkspaceTabHeader header) {
        GMWorkspaceTab tab = tabs.get().stream().filter(x -> x.getHeader() == header).findFirst().orElse(null);

        if (tab != null) {
            // The toggle and the header node are removed before the tab itself. Selection is only
            // changed afterwards at the last step, once the toggle list and the tabs list are back
            // in step by index.
            tabsGroup.getToggles().remove(header);
            tabsContainer.getChildren().remove(header);
            tabs.get().remove(tab);

            // When the deleted tab was the one on screen, selection falls back to the first
            // toggle, the assistant, whose header offers no delete item.
            if (selectedTab.get() == tab) tabsGroup.selectToggle(tabsGroup.getToggles().get(0));
        }
    }

    /**
     * Each setOn method here calls addEventHandler, so calling it twice registers two handlers
     * rather than replacing the first. Events of the given type that reach this node during
     * bubbling, for example from the assistant or a dashboard inside it, reach the handler.
     */
    public final void setOnObjectiveCreated(EventHandler<? super PlanningWidgetCreateObjectiveEvent> value) {
        addEventHandler(PlanningWidgetCreateObjectiveEvent.PLANNING_WIDGET_CREATE_OBJECTIVE_EVENT_TYPE, value);
    }

    public final void setOnObjectiveEdited(EventHandler<? super PlanningWidgetEditObjectiveEvent> value) {
        addEventHandler(PlanningWidgetEditObjectiveEvent.PLANNING_WIDGET_EDIT_OBJECTIVE_EVENT_TYPE, value);
    }

    public final void setOnObjectiveFinished(EventHandler<? super PlanningWidgetFinishObjectiveEvent> value) {
        addEventHandler(PlanningWidgetFinishObjectiveEvent.PLANNING_WIDGET_FINISH_OBJECTIVE_EVENT_TYPE, value);
    }

    public final void setOnObjectiveRepeated(EventHandler<? super PlanningWidgetRepeatObjectiveEvent> value) {
        addEventHandler(PlanningWidgetRepeatObjectiveEvent.PLANNING_WIDGET_REPEAT_OBJECTIVE_EVENT_TYPE, value);
    }

    public final void setOnReportCreated(EventHandler<? super PlanningWidgetCreateReportEvent> value) {
        addEventHandler(PlanningWidgetCreateReportEvent.PLANNING_WIDGET_CREATE_REPORT_EVENT_TYPE, value);
    }


    public final void setOnReportView(EventHandler<? super PlanningWidgetViewReportEvent> value) {
        addEventHandler(PlanningWidgetViewReportEvent.PLANNING_WIDGET_VIEW_REPORT_EVENT_TYPE, value);
    }

    public final void setOnProgramOpened(EventHandler<? super PlanningWidgetOpenProgramEvent> value) {
        addEventHandler(PlanningWidgetOpenProgramEvent.PLANNING_WIDGET_OPEN_PROGRAM_EVENT_TYPE, value);
    }

    public final void setOnStatisticOpened(EventHandler<? super StatisticsWidgetStatisticOpenedEvent> value) {
        addEventHandler(StatisticsWidgetStatisticOpenedEvent.STATISTICS_WIDGET_STATISTIC_OPENED_EVENT_TYPE, value);
    }

    public final void setOnStatisticWeekOpened(EventHandler<? super StatisticsWidgetStatisticWeekOpenedEvent> value) {
        addEventHandler(StatisticsWidgetStatisticWeekOpenedEvent.STATISTICS_WIDGET_STATISTIC_WEEK_OPENED_EVENT_TYPE, value);
    }

    public final void setOnUserOpened(EventHandler<? super CommunicationWidgetUserOpenedEvent> value) {
        addEventHandler(CommunicationWidgetUserOpenedEvent.COMMUNICATION_WIDGET_USER_OPENED_EVENT_TYPE, value);
    }

    public final void setOnPolicyOpened(EventHandler<? super PolicyWidgetDirectiveOpenedEvent> value) {
        addEventHandler(PolicyWidgetDirectiveOpenedEvent.POLICY_WIDGET_DIRECTIVE_OPENED_EVENT_TYPE, value);
    }

    /**
     * Handlers registered this way can't be removed through these methods, since no
     * removeEventHandler counterpart is offered here.
     */
    public final void setOnDashboardWidgetMoved(EventHandler<? super DashboardWidgetMovedEvent> value) {
        addEventHandler(DashboardWidgetMovedEvent.DASHBOARD_WIDGET_MOVED_EVENT_TYPE, value);
    }

    public final void setOnPlanningDateRangeChanged(EventHandler<? super PlanningWidgetDateRangeChangeEvent> value) {
        addEventHandler(PlanningWidgetDateRangeChangeEvent.PLANNING_WIDGET_DATE_RANGE_CHANGE_EVENT_TYPE, value);
    }

    public final void setOnSubordinateOrderCreated(EventHandler<? super PlanningWidgetSubordinateOrderEvent> value) {
        addEventHandler(PlanningWidgetSubordinateOrderEvent.PLANNING_WIDGET_SUBORDINATE_ORDER_EVENT_TYPE, value);
    }

    public final void setOnShowSubordinateObjectives(EventHandler<? super PlanningWidgetShowSubordinateObjectivesEvent> value) {
        addEventHandler(PlanningWidgetShowSubordinateObjectivesEvent.PLANNING_WIDGET_SHOW_SUBORDINATE_OBJECTIVES_EVENT_TYPE, value);
    }

    public final void setOnWeekChanged(EventHandler<? super StatisticCarouselWeekChangedEvent> value) {
        addEventHandler(StatisticCarouselWeekChangedEvent.STATISTIC_CAROUSEL_WEEK_CHANGED_EVENT_TYPE, value);
    }

    /**
     * The assistant-related setters from here on follow the same additive rule as the dashboard
     * ones above.
     */
    public final void setOnSearchContacts(EventHandler<? super AssistantSearchContactsEvent> value) {
        addEventHandler(AssistantSearchContactsEvent.ASSISTANT_SEARCH_CONTACTS_EVENT_TYPE, value);
    }

    public final void setOnWorkingPlanItemsUpdated(EventHandler<? super AssistantWorkingPlanItemsEvent> value) {
        addEventHandler(AssistantWorkingPlanItemsEvent.ASSISTANT_WORKING_PLAN_ITEMS_EVENT_TYPE, value);
    }

    public final void setOnWorkingPlanOpenObjective(EventHandler<? super AssistantWorkingPlanOpenObjectiveEvent> value) {
        addEventHandler(AssistantWorkingPlanOpenObjectiveEvent.ASSISTANT_WORKING_PLAN_OPEN_OBJECTIVE_EVENT_TYPE, value);
    }

    public final void setOnWorkingPlanSendOrder(EventHandler<? super AssistantWorkingPlanSendOrderEvent> value) {
        addEventHandler(AssistantWorkingPlanSendOrderEvent.ASSISTANT_WORKING_PLAN_SEND_ORDER_EVENT_TYPE, value);
    }

    public final void setOnWorkingPlanSendPersonal(EventHandler<? super AssistantWorkingPlanSendPersonalEvent> value) {
        addEventHandler(AssistantWorkingPlanSendPersonalEvent.ASSISTANT_WORKING_PLAN_SEND_PERSONAL_EVENT_TYPE, value);
    }

    public final void setOnOrdersItemsUpdated(EventHandler<? super AssistantOrdersItemsEvent> value) {
        addEventHandler(AssistantOrdersItemsEvent.ASSISTANT_ORDERS_ITEMS_EVENT_TYPE, value);
    }

    public final void setOnCommunicationUpdateUser(EventHandler<? super AssistantCommunicationLoadUserEvent> value) {
        addEventHandler(AssistantCommunicationLoadUserEvent.ASSISTANT_COMMUNICATION_LOAD_USER_EVENT_TYPE, value);
    }

    public final void setOnCommunicationUpdateGroup(EventHandler<? super AssistantCommunicationLoadGroupEvent> value) {
        addEventHandler(AssistantCommunicationLoadGroupEvent.ASSISTANT_COMMUNICATION_LOAD_GROUP_EVENT_TYPE, value);
    }

    public final void setOnCommunicationUpdateDocument(EventHandler<? super AssistantCommunicationLoadDocumentEvent> value) {
        addEventHandler(AssistantCommunicationLoadDocumentEvent.ASSISTANT_COMMUNICATION_LOAD_DOCUMENT_EVENT_TYPE, value);
    }

    public final void setOnCommunicationSendDocument(EventHandler<? super AssistantCommunicationSendDocumentEvent> value) {
        addEventHandler(AssistantCommunicationSendDocumentEvent.ASSISTANT_COMMUNICATION_SEND_DOCUMENT_EVENT_TYPE, value);
    }

    public final void setOnChatSendDocument(EventHandler<? super AssistantChatSendDocumentEvent> value) {
        addEventHandler(AssistantChatSendDocumentEvent.ASSISTANT_CHAT_SEND_DOCUMENT_EVENT_TYPE, value);
    }

    public final void setOnGroupSendAnnouncement(EventHandler<? super AssistantGroupSendAnnouncementEvent> value) {
        addEventHandler(AssistantGroupSendAnnouncementEvent.ASSISTANT_GROUP_SEND_ANNOUNCEMENT_EVENT_TYPE, value);
    }

    public final void setOnGoalsSave(EventHandler<? super AssistantGoalsSaveEvent> value) {
        addEventHandler(AssistantGoalsSaveEvent.ASSISTANT_GOALS_SAVE_EVENT_TYPE, value);
    }

    public final void setOnGoalsCreateOrder(EventHandler<? super AssistantGoalsCreateOrderEvent> value) {
        addEventHandler(AssistantGoalsCreateOrderEvent.ASSISTANT_GOALS_CREATE_ORDER_EVENT_TYPE, value);
    }

    public final void setOnGoalsSendMessage(EventHandler<? super AssistantGoalsSendMessageEvent> value) {
        addEventHandler(AssistantGoalsSendMessageEvent.ASSISTANT_GOALS_SEND_MESSAGE_EVENT_TYPE, value);
    }

    public final void setOnStrategySave(EventHandler<? super AssistantStrategySaveEvent> value) {
        addEventHandler(AssistantStrategySaveEvent.ASSISTANT_STRATEGY_SAVE_EVENT_TYPE, value);
    }

    public final void setOnGroupsLoad(EventHandler<? super AssistantLoadGroupTerminalsEvent> value) {
        addEventHandler(AssistantLoadGroupTerminalsEvent.ASSISTANT_LOAD_GROUP_TERMINALS_EVENT_TYPE, value);
    }

    public final void setOnGroupCreate(EventHandler<? super AssistantGroupCreateEvent> value) {
        addEventHandler(AssistantGroupCreateEvent.ASSISTANT_GROUP_CREATE_EVENT_TYPE, value);
    }

    public final void setOnGroupShowMembers(EventHandler<? super AssistantGroupShowMembersEvent> value) {
        addEventHandler(AssistantGroupShowMembersEvent.ASSISTANT_GROUP_SHOW_MEMBERS_EVENT_TYPE, value);
    }

    /**
     * Attachment events are handled the same way. A handler here receives file added, acknowledged
     * and downloaded events from any attachment list inside the workspace.
     */
    public final void setOnFileAdded(EventHandler<? super AttachmentIconListViewFileAddedEvent> value) {
        addEventHandler(AttachmentIconListViewFileAddedEvent.ATTACHMENT_ICON_LIST_VIEW_FILE_ADDED_EVENT_TYPE, value);
    }

    public final void setOnAcknowledged(EventHandler<? super AttachmentIconListViewFileAcknowledgedEvent> value) {
        addEventHandler(AttachmentIconListViewFileAcknowledgedEvent.ATTACHMENT_ICON_LIST_VIEW_FILE_ACKNOWLEDGED_EVENT_TYPE, value);
    }

    public final void setOnFileDownloaded(EventHandler<? super AttachmentIconListViewFileDownloadedEvent> value) {
        addEventHandler(AttachmentIconListViewFileDownloadedEvent.ATTACHMENT_ICON_LIST_VIEW_FILE_DOWNLOADED_EVENT_TYPE, value);
    }

    /**
     * Last of the additive handler setters, for directive load requests.
     */
    public final void setOnPolicyDirectiveLoad(EventHandler<? super AssistantPolicyDirectiveLoadEvent> value) {
        addEventHandler(AssistantPolicyDirectiveLoadEvent.ASSISTANT_POLICY_DIRECTIVE_LOAD_EVENT_TYPE, value);
    }


    /**
     * Подэлемент контейнерного контрола, содержащий информацию о заголовке и содержимому вкладки
     */
    public class GMWorkspaceTab extends StackPane {
        /**
         * The header shown in the tab strip and registered in tabsGroup. deleteWorkspace uses it
         * as the identity key for the tab.
         */
        private GMWorkspaceTabHeader header;
        /**
         * The node placed in the content region when this tab is selected. A GMDashboard here
         * marks the tab as a dashboard for updateConfig.
         */
        private Node content;

        public GMWorkspaceTab(GMWorkspaceTabHeader header, Node content) {
            this.header = header;
            this.content = content;
        }

        public GMWorkspaceTabHeader getHeader() {
            return header;
        }

        public void setHeader(GMWorkspaceTabHeader header) {
            this.header = header;
        }

        public Node getContent() {
            return content;
        }

        public void setContent(Node content) {
            this.content = content;
        }
    }

    /**
     * Элемент-заголовок контейнерного виджета. Содержит иконку со значком над названием и контекстное меню по нажатии
     */
    public class GMWorkspaceTabHeader extends ToggleButton {
        /**
         * Created once per header in createContextMenu and reused on every right click.
         */
        private MFXPopup contextMenu;
        private IconCode iconCode;
        /**
         * Passed in explicitly and used both for popup styling and to call deleteWorkspace.
         */
        private GMWorkspace parentWorkspace;

        public GMWorkspaceTabHeader(GMWorkspace parentWorkspace, IconCode iconCode) {
            this(parentWorkspace, iconCode, null);
        }

        /**
         * The text is an optional caption under the icon. The assistant header passes null, and
         * the dashboard headers pass "№n".
         */
        public GMWorkspaceTabHeader(GMWorkspace parentWorkspace, IconCode iconCode, String text) {
            this.parentWorkspace = parentWorkspace;
            this.iconCode = iconCode;

            setText(text);

            getStyleClass().add("tab-header");

            MaterialIcon icon = new MaterialIcon(iconCode);
            // The icon is drawn in the theme's primary color while the toggle is selected and in
            // white otherwise. The binding re-evaluates on every change of selectedProperty.
            icon.fillProperty().bind(Bindings.createObjectBinding(() -> isSelected() ? Theme.PRIMARY_DEFAULT() : Color.WHITE, selectedProperty()));
            icon.setIconSize(26.0);

            Label name = new Label();
            name.textProperty().bind(textProperty());
            // The caption uses the same fill as the icon, so both switch color together.
            name.textFillProperty().bind(icon.fillProperty());
            // A null or empty caption counts as empty here, so the assistant header hides its
            // label. Binding managed to visible also frees the label's layout space.
            name.visibleProperty().bind(name.textProperty().isNotEmpty());
            name.managedProperty().bind(name.visibleProperty());

            VBox content = new VBox(icon, name);
            content.setAlignment(Pos.CENTER);

            // The toggle's own text is not drawn. The text is shown only through the bound label
            // inside the graphic.
            setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
            setGraphic(content);

            createContextMenu();
        }

        private void createContextMenu() {
            // The popup reuses the workspace's user agent stylesheet, and the styleable parent
            // lets the popup's CSS resolve through the workspace.
            contextMenu = new MFXPopup() {
                @Override
                public String getUserAgentStylesheet() {
                    return parentWorkspace.getUserAgentStylesheet();
                }
            };
            contextMenu.setPopupStyleableParent(parentWorkspace);
            // Auto-hide closes the menu when the user clicks outside it.
            contextMenu.setAutoHide(true);

            VBox content = new VBox();
            content.getStyleClass().add("context-menu");
            content.setEffect(MFXDepthManager.shadowOf(DepthLevel.LEVEL1));

            MFXContextMenuItem deleteItem = MFXContextMenuItem.Builder.build()
                    .setIcon(new MaterialIcon(IconCode.DELETE, 18.0))
                    .setText("Удалить")
                    .setOnAction((ActionEvent event) -> {
                        // The menu is hidden before the header is removed, so it does not stay
                        // open over a header that is no longer in the strip.
                        contextMenu.hide();
                        parentWorkspace.deleteWorkspace(this);
                    }).get();

            content.getChildren().addAll(deleteItem);
            contextMenu.setContent(content);

            // Only a single right click opens the menu. The SUPPORT icon marks the assistant
            // header, which therefore can never be deleted. This keeps a first tab always
            // available for deleteWorkspace to select.
            setOnMouseClicked((MouseEvent event) -> {
                if (event.getButton() == MouseButton.SECONDARY
                        && event.getClickCount() == 1
                        && iconCode != IconCode.SUPPORT) {
                    // The popup is offset left by the header's width from its top-left anchor,
                    // which places it over the content side, since the header strip sits on the
                    // right edge.
                    contextMenu.show(this, Alignment.of(HPos.LEFT, VPos.TOP), -getWidth(), 0.0);
                }
            });
        }
    }
}
