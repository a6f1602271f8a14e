package com.selnenia.goodmanagement.controls.dashboard;

import com.selnenia.goodmanagement.classes.application.ApplicationTerminal;
import com.selnenia.goodmanagement.classes.models.TerminalViewModel;
import com.selnenia.goodmanagement.classes.models.organizationalpolicy.EmployeeWorkingFolderViewModel;
import com.selnenia.goodmanagement.classes.models.planning.ObjectiveViewModel;
import com.selnenia.goodmanagement.classes.models.staff.UserViewModel;
import com.selnenia.goodmanagement.classes.models.statistics.StatisticViewModel;
import com.selnenia.goodmanagement.controls.ResourceManager;
import com.selnenia.goodmanagement.controls.dashboard.widgets.GMWidget;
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
import com.selnenia.goodmanagement.controls.records.WidgetLocation;
import com.selnenia.goodmanagement.controls.skins.dashboard.GMDashboardSkin;
import com.selnenia.goodmanagement.controls.utils.WidgetFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.scene.control.Control;
import javafx.scene.control.Skin;
import javafx.scene.input.MouseEvent;

/**
 * {@code Control} able to display
 * {@link com.selnenia.goodmanagement.controls.dashboard.widgets.GMWidget}s.
 *
 */
public class GMDashboard extends Control {

    /**
     * The style class and the stylesheet used by this control.
     */
    private final String STYLE_CLASS = "gm-dashboard", STYLESHEET = ResourceManager.load("css/GMDashboard.css");

    /**
     * Creates new {@code GMDashboard}.
     */
    public GMDashboard() {
        initialize();
    }

    /**
     * Creates new {@link GMDashboard} from {@link GMDashboardConfig} config.
     *
     * @param config which contains widgets for dashboard
     */
    public GMDashboard(GMDashboardConfig config) {
        // Style class first, then config, then widgets: loadFromConfig reads the config property,
        // so setConfig must come before it.
        initialize();
        setConfig(config);
        loadFromConfig();
    }


    /**
     * Initialize this control.
     */
    protected void initialize() {
        this.getStyleClass().setAll(STYLE_CLASS);
    }

    /**
     * Updates config from dashboard items.
     *
     * @return the output dashboard config
     */
    public GMDashboardConfig updateConfig() {
        // Builds a new config from the current items rather than changing the stored one; the
        // config property is left as it was.
        GMDashboardConfig config = new GMDashboardConfig();
        config.setWidgets(new ArrayList<>());
        for (GMWidget item : getItems()) {
            GMWidgetConfig widget = new GMWidgetConfig();
            widget.setOptions(new HashMap<>());
            // Stores the keys "widget" (name) and "location" (JSON text), the same keys
            // loadFromConfig reads back.
            widget.getOptions().put("widget", item.getName());
            widget.getOptions().put("location", WidgetLocation.toJson(item.getLocation()));
            config.getWidgets().add(widget);
        }
        return config;
    }

    /**
     * Show menu for add and other actions.
     *
     * @param e should contain event source which is {@code Node}.
     */
    public void showPopup(MouseEvent e) {
        // Throws ClassCastException if a skin other than GMDashboardSkin is installed, and
        // NullPointerException if no skin exists yet.
        GMDashboardSkin skin = (GMDashboardSkin) getSkin();
        skin.showPopup(e);
    }

    /**
     * Set the event handler to be fired when a new objective is created in a {@link GMDashboard}
     */
    public final void setOnObjectiveCreated(EventHandler<? super PlanningWidgetCreateObjectiveEvent> value) {
        // Uses addEventHandler, so each call adds another handler rather than replacing the
        // previous one, unlike the usual single-value onXxx setters.
        addEventHandler(PlanningWidgetCreateObjectiveEvent.PLANNING_WIDGET_CREATE_OBJECTIVE_EVENT_TYPE, value);
    }

    /**
     * Set the event handler to be fired when an objective is edited in a {@link GMDashboard}
     */
    public final void setOnObjectiveEdited(EventHandler<? super PlanningWidgetEditObjectiveEvent> value) {
        addEventHandler(PlanningWidgetEditObjectiveEvent.PLANNING_WIDGET_EDIT_OBJECTIVE_EVENT_TYPE, value);
    }

    /**
     * Set the event handler to be fired when an objective is finished in a {@link GMDashboard}
     */
    public final void setOnObjectiveFinished(EventHandler<? super PlanningWidgetFinishObjectiveEvent> value) {
        addEventHandler(PlanningWidgetFinishObjectiveEvent.PLANNING_WIDGET_FINISH_OBJECTIVE_EVENT_TYPE, value);
    }

    /**
     * Set the event handler to be fired when an objective is repeated in a {@link GMDashboard}
     */
    public final void setOnObjectiveRepeated(EventHandler<? super PlanningWidgetRepeatObjectiveEvent> value) {
        addEventHandler(PlanningWidgetRepeatObjectiveEvent.PLANNING_WIDGET_REPEAT_OBJECTIVE_EVENT_TYPE, value);
    }

    /**
     * Set the event handler to be fired when a new report is created on an objective in a {@link GMDashboard}
     */
    public final void setOnReportCreated(EventHandler<? super PlanningWidgetCreateReportEvent> value) {
        addEventHandler(PlanningWidgetCreateReportEvent.PLANNING_WIDGET_CREATE_REPORT_EVENT_TYPE, value);
    }

    /**
     * Set the event handler to be fired when an objective report should be shown in a {@link GMDashboard}
     */
    public final void setOnReportView(EventHandler<? super PlanningWidgetViewReportEvent> value) {
        addEventHandler(PlanningWidgetViewReportEvent.PLANNING_WIDGET_VIEW_REPORT_EVENT_TYPE, value);
    }

    /**
     * Set the event handler to be fired when the objective program of the user should be shown in a {@link GMDashboard}
     */
    public final void setOnProgramOpened(EventHandler<? super PlanningWidgetOpenProgramEvent> value) {
        addEventHandler(PlanningWidgetOpenProgramEvent.PLANNING_WIDGET_OPEN_PROGRAM_EVENT_TYPE, value);
    }

    /**
     * Set the event handler to be fired when statistic should be shown in a {@link GMDashboard}
     */
    public final void setOnStatisticOpened(EventHandler<? super StatisticsWidgetStatisticOpenedEvent> value) {
        addEventHandler(StatisticsWidgetStatisticOpenedEvent.STATISTICS_WIDGET_STATISTIC_OPENED_EVENT_TYPE, value);
    }

    /**
     * Set the event handler to be fired when weekly statistic should be shown in a {@link GMDashboard}
     */
    public final void setOnStatisticWeekOpened(EventHandler<? super StatisticsWidgetStatisticWeekOpenedEvent> value) {
        addEventHandler(StatisticsWidgetStatisticWeekOpenedEvent.STATISTICS_WIDGET_STATISTIC_WEEK_OPENED_EVENT_TYPE, value);
    }

    /**
     * Set the event handler to be fired when communication user should be shown in a {@link GMDashboard}
     */
    public final void setOnUserOpened(EventHandler<? super CommunicationWidgetUserOpenedEvent> value) {
        addEventHandler(CommunicationWidgetUserOpenedEvent.COMMUNICATION_WIDGET_USER_OPENED_EVENT_TYPE, value);
    }

    /**
     * Set the event handler to be fired when policy directive should be shown in a {@link GMDashboard}
     */
    public final void setOnPolicyOpened(EventHandler<? super PolicyWidgetDirectiveOpenedEvent> value) {
        addEventHandler(PolicyWidgetDirectiveOpenedEvent.POLICY_WIDGET_DIRECTIVE_OPENED_EVENT_TYPE, value);
    }

    /**
     * Set the event handler to be fired when a user has performed
     * a drag-and-drop to change the location of any
     * {@link com.selnenia.goodmanagement.controls.dashboard.widgets.GMWidget}.
     */
    public final void setOnDashboardWidgetMoved(EventHandler<? super DashboardWidgetMovedEvent> value) {
        addEventHandler(DashboardWidgetMovedEvent.DASHBOARD_WIDGET_MOVED_EVENT_TYPE, value);
    }

    /**
     * Set the event handler to be fired when time range in a planning
     * {@link com.selnenia.goodmanagement.controls.dashboard.widgets.GMWidget}
     * is changed in {@link GMDashboard}.
     */
    public final void setOnPlanningDateRangeChanged(EventHandler<? super PlanningWidgetDateRangeChangeEvent> value) {
        addEventHandler(PlanningWidgetDateRangeChangeEvent.PLANNING_WIDGET_DATE_RANGE_CHANGE_EVENT_TYPE, value);
    }

    /**
     * Set the event handler to be fired when new subordinate order is
     * created in {@link com.selnenia.goodmanagement.controls.dashboard.widgets.PlanningWidget}
     * in {@link GMDashboard}.
     */
    public final void setOnSubordinateOrderCreated(EventHandler<? super PlanningWidgetSubordinateOrderEvent> value) {
        addEventHandler(PlanningWidgetSubordinateOrderEvent.PLANNING_WIDGET_SUBORDINATE_ORDER_EVENT_TYPE, value);
    }

    /**
     * Set the event handler to be fired when the subordinate objectives should be shown
     * in {@link com.selnenia.goodmanagement.controls.dashboard.widgets.PlanningWidget}
     * in {@link GMDashboard}.
     */
    public final void setOnShowSubordinateObjectives(EventHandler<? super PlanningWidgetShowSubordinateObjectivesEvent> value) {
        addEventHandler(PlanningWidgetShowSubordinateObjectivesEvent.PLANNING_WIDGET_SHOW_SUBORDINATE_OBJECTIVES_EVENT_TYPE, value);
    }

    /**
     * Set the event handler to be fired when the label in week carousel
     * in {@link com.selnenia.goodmanagement.controls.dashboard.widgets.StatisticsWidget}
     * in {@link GMDashboard} is pressed.
     */
    public final void setOnWeekChanged(EventHandler<? super StatisticCarouselWeekChangedEvent> value) {
        addEventHandler(StatisticCarouselWeekChangedEvent.STATISTIC_CAROUSEL_WEEK_CHANGED_EVENT_TYPE, value);
    }

    /**
     * Loads configuration from {@link com.selnenia.goodmanagement.controls.dashboard.GMDashboardConfig}.
     * Initializes factory, then loads widgets from config.
     */
    private void loadFromConfig() {
        // Without a config the dashboard stays empty.
        if (getConfig() == null) {
            return;
        }

        WidgetFactory factory = new WidgetFactory(this);
        List<GMWidget> widgets = new ArrayList<>();
        // A null widget list loads no widgets; a list entry with null options throws.
        if (getConfig().getWidgets() != null) {
            for (GMWidgetConfig config : getConfig().getWidgets()) {
                // The factory resolves the stored name to a widget instance, reading the same
                // "widget" key that updateConfig writes.
                GMWidget widget = factory.getWidget((String) config.getOptions().get("widget"));
                widget.setLocation(WidgetLocation.fromJson((String) config.getOptions().get("location")));
                widgets.add(widget);
            }
        }
        // All widgets are added in one addAll call, so listeners receive a single change.
        getItems().addAll(widgets);
    }

    /**
     * {@link GMDashboard#selectedTerminal}
     */
    public ApplicationTerminal getSelectedTerminal() {
        return this.selectedTerminal.get();
    }

    /**
     * {@link GMDashboard#selectedTerminal}
     */
    public ObjectProperty<ApplicationTerminal> selectedTerminalProperty() {
        return this.selectedTerminal;
    }

    /**
     * {@link GMDashboard#selectedTerminal}
     */
    public void setSelectedTerminal(ApplicationTerminal selectedTerminal) {
        // Stored as given; null is accepted.
        this.selectedTerminal.set(selectedTerminal);
    }
    /**
     * Holds the application terminal.
     */
    private final ObjectProperty<ApplicationTerminal> selectedTerminal = new SimpleObjectProperty<>();

    /**
     * {@link GMDashboard#items}
     */
    public ObservableList<GMWidget> getItems() {
        return items.get();
    }

    /**
     * {@link GMDashboard#items}
     */
    public ObjectProperty<ObservableList<GMWidget>> itemsProperty() {
        return items;
    }

    /**
     * {@link GMDashboard#items}
     */
    public void setItems(ObservableList<GMWidget> items) {
        // Replaces the whole list; listeners on the old list will not see later changes.
        this.items.set(items);
    }

    /**
     * Holds the widget items.
     */
    protected final ObjectProperty<ObservableList<GMWidget>> items =
            new SimpleObjectProperty<>(FXCollections.observableArrayList());

    /**
     * {@link GMDashboard#statistics}
     */
    public ObservableList<StatisticViewModel> getStatistics() {
        return statistics.get();
    }

    /**
     * {@link GMDashboard#statistics}
     */
    public ObjectProperty<ObservableList<StatisticViewModel>> statisticsProperty() {
        return statistics;
    }

    /**
     * {@link GMDashboard#statistics}
     */
    public void setStatistics(ObservableList<StatisticViewModel> statistics) {
        this.statistics.set(statistics);
    }

    /**
     * Holds the widget statistic items.
     */
    private final ObjectProperty<ObservableList<StatisticViewModel>> statistics =
            new SimpleObjectProperty<>(FXCollections.observableArrayList());

    /**
     * {@link GMDashboard#contacts}
     */
    public ObservableList<UserViewModel> getContacts() {
        return contacts.get();
    }

    /**
     * {@link GMDashboard#contacts}
     */
    public ObjectProperty<ObservableList<UserViewModel>> contactsProperty() {
        return contacts;
    }

    /**
     * {@link GMDashboard#contacts}
     */
    public void setContacts(ObservableList<UserViewModel> contacts) {
        this.contacts.set(contacts);
    }

    /**
     * Holds the widget user overview items.
     */
    private final ObjectProperty<ObservableList<UserViewModel>> contacts =
            new SimpleObjectProperty<>(FXCollections.observableArrayList());

    /**
     * {@link GMDashboard#workingFolder}
     */
    public EmployeeWorkingFolderViewModel getWorkingFolder() {
        return workingFolder.get();
    }

    /**
     * {@link GMDashboard#workingFolder}
     */
    public ObjectProperty<EmployeeWorkingFolderViewModel> workingFolderProperty() {
        return workingFolder;
    }

    /**
     * {@link GMDashboard#workingFolder}
     */
    public void setWorkingFolder(EmployeeWorkingFolderViewModel workingFolder) {
        this.workingFolder.set(workingFolder);
    }

    /**
     * Holds the widget policy items.
     */
    private final ObjectProperty<EmployeeWorkingFolderViewModel> workingFolder =
            new SimpleObjectProperty<>(null);

    /**
     * {@link GMDashboard#objectives}
     */
    public ObservableList<ObjectiveViewModel> getObjectives() {
        return objectives.get();
    }

    /**
     * {@link GMDashboard#objectives}
     */
    public ObjectProperty<ObservableList<ObjectiveViewModel>> objectivesProperty() {
        return objectives;
    }

    /**
     * {@link GMDashboard#objectives}
     */
    public void setObjectives(ObservableList<ObjectiveViewModel> objectives) {
        this.objectives.set(objectives);
    }

    /**
     * Holds the widget objectives items.
     */
    private final ObjectProperty<ObservableList<ObjectiveViewModel>> objectives =
            new SimpleObjectProperty<>(FXCollections.observableArrayList());

    /**
     * {@link GMDashboard#subordinates}
     */
    public ObservableList<TerminalViewModel> getSubordinates() {
        return subordinates.get();
    }

    /**
     * {@link GMDashboard#subordinates}
     */
    public ObjectProperty<ObservableList<TerminalViewModel>> subordinatesProperty() {
        return subordinates;
    }

    /**
     * {@link GMDashboard#subordinates}
     */
    public void setSubordinates(ObservableList<TerminalViewModel> subordinates) {
        this.subordinates.set(subordinates);
    }

    /**
     * Holds the widget subordinates items.
     */
    private final ObjectProperty<ObservableList<TerminalViewModel>> subordinates =
            new SimpleObjectProperty<>(FXCollections.observableArrayList());

    /**
     * Holds the recently used config data.
     */
    private final ObjectProperty<GMDashboardConfig> config =
            new SimpleObjectProperty<>(null);

    /**
     * {@link GMDashboard#config}
     */
    public GMDashboardConfig getConfig() {
        return config.get();
    }

    /**
     * {@link GMDashboard#config}
     */
    public ObjectProperty<GMDashboardConfig> configProperty() {
        return config;
    }

    /**
     * {@link GMDashboard#config}
     */
    public void setConfig(GMDashboardConfig config) {
        configProperty().set(config);
    }

    @Override
    protected Skin<?> createDefaultSkin() {
        // Default skin; showPopup casts getSkin to this type.
        return new GMDashboardSkin(this);
    }

    @Override
    public String getUserAgentStylesheet() {
        return STYLESHEET;
    }
}
