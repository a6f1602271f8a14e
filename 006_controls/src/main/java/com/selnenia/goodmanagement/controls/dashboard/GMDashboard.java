/*
 * JavaFX control for a dashboard of widgets, holding shared data as observable properties
 * (selected terminal, statistics, contacts, working folder, objectives, subordinates) while
 * GMDashboardSkin draws it. A GMDashboardConfig given to the constructor is turned into widgets by
 * WidgetFactory from each entry's "widget" name and JSON "location" option; updateConfig goes the
 * other way and writes the current items into a new config. The setOn methods register handlers
 * for widget events reaching this control; they add rather than replace, so calling one twice
 * keeps both handlers. showPopup needs the skin to exist and to be a GMDashboardSkin.
 */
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

public class GMDashboard extends Control {

    private final String STYLE_CLASS = "gm-dashboard";
    /**
     * Loaded through ResourceManager once per instance and handed to JavaFX by
     * getUserAgentStylesheet.
     */
    private final String STYLESHEET = ResourceManager.load("css/GMDashboard.css");

    private final ObjectProperty<ApplicationTerminal> selectedTerminal = new SimpleObjectProperty();

    /**
     * Starts as an empty list; setItems swaps in a whole new list, so code still holding the list
     * returned by an earlier getItems will not see later changes.
     */
    protected final ObjectProperty<ObservableList<GMWidget>> items = 
    		new SimpleObjectProperty(FXCollections.observableArrayList());
        
    private final ObjectProperty<ObservableList<StatisticViewModel>> statistics = 
    		new SimpleObjectProperty(FXCollections.observableArrayList());

    private final ObjectProperty<ObservableList<UserViewModel>> contacts = 
    		new SimpleObjectProperty(FXCollections.observableArrayList());

    private final ObjectProperty<EmployeeWorkingFolderViewModel> workingFolder = 
    		new SimpleObjectProperty();
    
    private final ObjectProperty<ObservableList<ObjectiveViewModel>> objectives = 
    		new SimpleObjectProperty(FXCollections.observableArrayList());
    
    private final ObjectProperty<ObservableList<TerminalViewModel>> subordinates = 
    		new SimpleObjectProperty(FXCollections.observableArrayList());
    
    /**
     * Null by default, so the no-arg constructor creates a dashboard with no widgets; updateConfig
     * copies the name from this config, so one must be set before it is called.
     */
    private final ObjectProperty<GMDashboardConfig> config = 
    				new SimpleObjectProperty(null);  		

    public GMDashboard() {
    	initialize();
    }    
    
    /**
     * Order matters: loadFromConfig reads the config, so setConfig has to come first. Only this
     * constructor builds widgets; calling setConfig later does not load anything.
     */
    public GMDashboard(GMDashboardConfig config) {        
        initialize(); 
        setConfig(config);   
        loadFromConfig();
    }

    protected void initialize() {
        this.getStyleClass().setAll(STYLE_CLASS);
    }
    
    /**
     * Builds a new config from the live items instead of changing the current one; a caller must
     * store it themselves. With two widgets the result holds two entries, each with an options map
     * of the widget's name under "widget" and its location as JSON under "location".
     */
    public GMDashboardConfig updateConfig() {
    	
    	GMDashboardConfig config = new GMDashboardConfig();
    	
    	config.setName(getConfig().getName());
    	config.setWidgets(new ArrayList<GMWidgetConfig>());
    	
    	// Entries are written in the order of the items list, so loading the result back recreates
    	// the widgets in the same order.
    	for (GMWidget item:getItems()) {
    		
       	  GMWidgetConfig widget = new GMWidgetConfig();
    	  widget.setOptions(new HashMap<String, String>());
    	  
    	  widget.getOptions().put("widget", item.getName());
    	  widget.getOptions().put("location", WidgetLocation.toJson(item.getLocation()));
    	  
          config.getWidgets().add(widget);  
    	}
    	
    	return config;    	
    }
    
    public void showPopup(MouseEvent e) {
    	// The cast fails with any other skin type, and before a skin has been created getSkin
    	// returns null, so this must not be called until the control is shown.
    	GMDashboardSkin skin = (GMDashboardSkin) getSkin();
    	skin.showPopup(e);
    }
       
    /**
     * addEventHandler keeps earlier handlers, unlike a property-based onX setter, so repeated
     * calls stack handlers that all run.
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
     * Receives widget-move events, for example so a caller can persist the layout through
     * updateConfig.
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
   
    /**
     * Receives week changes from the statistics carousel inside the dashboard.
     */
    public final void setOnWeekChanged(EventHandler<? super StatisticCarouselWeekChangedEvent> value) {    	
    	addEventHandler(StatisticCarouselWeekChangedEvent.STATISTIC_CAROUSEL_WEEK_CHANGED_EVENT_TYPE, value);
    }    
    
    
    private void loadFromConfig() {
  
        // No config means no widgets; the method returns with items untouched.
        if (getConfig() == null) {
        	return;
        }

        // The factory is given this dashboard so the widgets it creates can reach the dashboard's
        // shared properties and events.
        WidgetFactory factory = new WidgetFactory(this);
        List<GMWidget> widgets = new ArrayList();

        // A config whose widget list is null loads nothing but is not an error.
        if (getConfig().getWidgets() != null) {

	        for (GMWidgetConfig config:getConfig().getWidgets()) {
	        	
	        	// The "widget" option picks the widget type by name, and "location" is parsed from
	        	// the JSON that updateConfig writes.
	        	GMWidget widget = factory.getWidget(config.getOptions().get("widget"));
	        	widget.setLocation(WidgetLocation.fromJson(config.getOptions().get("location")));
	        	widgets.add(widget);
	        }
        }
        
        // Collected first and added with one addAll, so listeners on items see a single change;
        // existing items are kept, not cleared.
        getItems().addAll(widgets);
    }
    
    public ApplicationTerminal getSelectedTerminal() {
    	return selectedTerminal.get();
    }
    
    public ObjectProperty<ApplicationTerminal> selectedTerminalProperty() {
    	return selectedTerminal;
    }
    
    public void setSelectedTerminal(ApplicationTerminal selectedTerminal) {
    	this.selectedTerminal.set(selectedTerminal);
    }

    public ObservableList<GMWidget> getItems() {
    	return items.get();
    }
            
    public ObjectProperty<ObservableList<GMWidget>> itemsProperty() {
    	return items;
    }
       
    /**
     * Replaces the list object itself; the skin sees it only if it listens to itemsProperty rather
     * than to the old list.
     */
    public void setItems(ObservableList<GMWidget> items) {
    	this.items.set(items);
    }
                
    public ObservableList<StatisticViewModel> getStatistics() {
    	return statistics.get();
    }
            
    public ObjectProperty<ObservableList<StatisticViewModel>> statisticsProperty() {
    	return statistics;
    }
       
    public void setStatistics(ObservableList<StatisticViewModel> statistics) {
    	this.statistics.set(statistics);
    }    
    
    public ObservableList<UserViewModel> getContacts() {
    	return contacts.get();
    }
            
    public ObjectProperty<ObservableList<UserViewModel>> contactsProperty() {
    	return contacts;
    }
       
    public void setContacts(ObservableList<UserViewModel> contacts) {
    	this.contacts.set(contacts);
    }
        
    public EmployeeWorkingFolderViewModel getWorkingFolder() {
    	return workingFolder.get();
    }
            
    public ObjectProperty<EmployeeWorkingFolderViewModel> workingFolderProperty() {
    	return workingFolder;
    }
       
    public void setWorkingFolder(EmployeeWorkingFolderViewModel workingFolder) {
    	this.workingFolder.set(workingFolder);
    }
    
    public ObservableList<ObjectiveViewModel> getObjectives() {
    	return objectives.get();
    }
            
    public ObjectProperty<ObservableList<ObjectiveViewModel>> objectivesProperty() {
    	return objectives;
    }
       
    public void setObjectives(ObservableList<ObjectiveViewModel> objectives) {
    	this.objectives.set(objectives);
    }
        
    public ObservableList<TerminalViewModel> getSubordinates() {
    	return subordinates.get();
    }
            
    public ObjectProperty<ObservableList<TerminalViewModel>> subordinatesProperty() {
    	return subordinates;
    }
       
    public void setSubordinates(ObservableList<TerminalViewModel> subordinates) {
    	this.subordinates.set(subordinates);
    }
    
    public GMDashboardConfig getConfig() {
    	return config.get();
    }
            
    public ObjectProperty<GMDashboardConfig> configProperty() {
    	return config;
    }
       
    /**
     * Only stores the config; widgets are created from a config only through the constructor that
     * takes one.
     */
    public void setConfig(GMDashboardConfig config) {
    	configProperty().set(config);
    }

    @Override 
    protected Skin<?> createDefaultSkin() {
        return new GMDashboardSkin(this);
    }

    @Override 
    public String getUserAgentStylesheet() {
        return STYLESHEET;
    }    
    
}
