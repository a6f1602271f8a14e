/*
 * Holds the observable state behind the planning screens. This covers the user's terminals and
 * selected organization, the active section, objectives and goal blocks, the current idea and
 * strategy, the organization and per-terminal week plans, and each panel's maximized flag and
 * editing mode. Views read and bind to the exposed Property objects, while writes go through the
 * setters. Each setter posts its change to the JavaFX Application Thread with Platform.runLater
 * instead of assigning at once, so a getter called right after a setter can still return the old
 * value. The constructor is the only place that assigns values synchronously.
 */
package com.selnenia.goodmanagement.app.models;

import com.selnenia.goodmanagement.app.views.PlanningView;
import com.selnenia.goodmanagement.classes.application.ApplicationTerminal;
import com.selnenia.goodmanagement.classes.interfaces.IModel;
import com.selnenia.goodmanagement.classes.models.BlockViewModel;
import com.selnenia.goodmanagement.classes.models.DocumentViewModel;
import com.selnenia.goodmanagement.classes.models.OrganizationViewModel;
import com.selnenia.goodmanagement.classes.models.TerminalViewModel;
import com.selnenia.goodmanagement.classes.models.planning.IdeaViewModel;
import com.selnenia.goodmanagement.classes.models.planning.ObjectiveViewModel;
import com.selnenia.goodmanagement.classes.models.planning.StrategyViewModel;
import com.selnenia.goodmanagement.classes.models.planning.WeekPlanViewModel;
import com.selnenia.goodmanagement.controls.enums.EditingMode;

import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

/**
 * Every field is final, so a Property handed out for binding stays the same object for the model's
 * lifetime and only its value changes.
 */
public class PlanningModel implements IModel {
  // user info
  private final Property<ObservableList<ApplicationTerminal>> userTerminals =
      new SimpleObjectProperty<>(FXCollections.observableArrayList());
  /**
   * Starts as null and is then filled by the constructor, so it stays null only if null was passed
   * there.
   */
  private final Property<ApplicationTerminal> selectedTerminal = new SimpleObjectProperty<>(null);
  private final Property<OrganizationViewModel> selectedOrganization =
      new SimpleObjectProperty<>(null);
  /**
   * List-valued properties start with an empty observable list, so callers get an empty list
   * rather than null until a setter replaces it.
   */
  private final Property<ObservableList<OrganizationViewModel>> organizations = new SimpleObjectProperty<>(
      FXCollections.observableArrayList());

  // common
  private final Property<PlanningView.PlanningSection> section =
      new SimpleObjectProperty<>(PlanningView.PlanningSection.STRATEGIES);
  /**
   * Created without a value, so getExceptionMessage returns null until a message is posted.
   */
  private final StringProperty exceptionMessage = new SimpleStringProperty();

  // week plan
  private final Property<ObservableList<TerminalViewModel>> terminals = new SimpleObjectProperty<>(
      FXCollections.observableArrayList());

  // goals & ideas
  private final Property<ObservableList<ObjectiveViewModel>> programs = new SimpleObjectProperty<>(
      FXCollections.observableArrayList());
  /**
   * Created without an initial value, so it reads as null until setSelectedProgram's posted update
   * runs.
   */
  private final Property<ObjectiveViewModel> selectedProgram = new SimpleObjectProperty<>();
  private final Property<ObservableList<BlockViewModel>> goalsViewerItems = new SimpleObjectProperty<>(
      FXCollections.observableArrayList());

  // idea
  private final Property<IdeaViewModel> idea = new SimpleObjectProperty<>();

  // strategy
  private final Property<StrategyViewModel> strategy = new SimpleObjectProperty<>();

  // week plan
  private final BooleanProperty battlePlanNotesVisible = new SimpleBooleanProperty(false);

  /**
   * Every editing mode in this model starts in EditingMode.VIEW.
   */
  private final Property<EditingMode> battlePlanNotesMode = new SimpleObjectProperty<>(EditingMode.VIEW);

  /**
   * Week plan of the whole organization; null until one is posted.
   */
  private final Property<WeekPlanViewModel> organizationBattlePlan = new SimpleObjectProperty<>(null);

  /**
   * Holds a TerminalViewModel, unlike selectedTerminal, which holds an ApplicationTerminal; it
   * only picks which terminal's week plan is shown.
   */
  private final Property<TerminalViewModel> terminalBattlePlanSelectedTerminal = new SimpleObjectProperty<>(
      null);

  private final Property<WeekPlanViewModel> terminalBattlePlan = new SimpleObjectProperty<>(null);


  /**
   * Every maximized flag in this model starts false.
   */
  private final BooleanProperty goalsMaximized = new SimpleBooleanProperty(false);

  private final Property<EditingMode> goalsMode = new SimpleObjectProperty<>(EditingMode.VIEW);

  private final BooleanProperty ideaMaximized = new SimpleBooleanProperty(false);

  private final Property<EditingMode> ideaMode = new SimpleObjectProperty<>(EditingMode.VIEW);

  private final BooleanProperty strategyMaximized = new SimpleBooleanProperty(false);

  /**
   * Null until a report is posted through setStrategyArchiveReport.
   */
  private final Property<DocumentViewModel> strategyArchiveReport = new SimpleObjectProperty<>(null);
  private final Property<EditingMode> strategyMode = new SimpleObjectProperty<>(EditingMode.VIEW);
  private final Property<ObservableList<StrategyViewModel>> strategies =
      new SimpleObjectProperty<>(FXCollections.observableArrayList());
  private final Property<ObservableList<OrganizationViewModel>> holdingOrganizations =
      new SimpleObjectProperty<>(FXCollections.observableArrayList());

  /**
   * Assigns the three values directly rather than through the setters, so they are visible as soon
   * as the constructor returns. The userTerminals argument replaces the default empty list, so
   * passing null leaves that property null.
   */
  public PlanningModel(ObservableList<ApplicationTerminal> userTerminals,
      ApplicationTerminal selectedTerminal, OrganizationViewModel organization) {
    this.userTerminals.setValue(userTerminals);
    this.selectedTerminal.setValue(selectedTerminal);
    this.selectedOrganization.setValue(organization);
  }


  // user info

  public ObservableList<ApplicationTerminal> getUserTerminals() {
    // Returns the list object currently held; adding to or removing from it changes the model's
    // list in place, with no setter involved.
    return userTerminals.getValue();
  }

  public Property<ObservableList<ApplicationTerminal>> userTerminalsProperty() {
    return userTerminals;
  }

  public void setUserTerminals(ObservableList<ApplicationTerminal> userTerminals) {
    // Replaces the list object rather than its contents: listeners on userTerminalsProperty fire,
    // but anyone holding the previous list sees no change. The assignment is queued and happens
    // after this call returns.
    Platform.runLater(() -> this.userTerminals.setValue(userTerminals));
  }

  public ApplicationTerminal getSelectedTerminal() {
    return selectedTerminal.getValue();
  }

  public Property<ApplicationTerminal> selectedTerminalProperty() {
    return selectedTerminal;
  }

  public void setSelectedTerminal(ApplicationTerminal value) {
    // Runnables posted with Platform.runLater run in the order they were posted, so successive
    // setter calls on this model are applied in call order.
    Platform.runLater(() -> selectedTerminal.setValue(value));
  }

  public OrganizationViewModel getSelectedOrganization() {
    return selectedOrganization.getValue();
  }

  public Property<OrganizationViewModel> selectedOrganizationProperty() {
    return selectedOrganization;
  }

  public void setSelectedOrganization(OrganizationViewModel value) {
    // Platform.runLater throws IllegalStateException if the JavaFX toolkit has not started, so
    // this and every other setter here need a running FX application.
    Platform.runLater(() -> selectedOrganization.setValue(value));
  }

  public ObservableList<OrganizationViewModel> getOrganizations() {
    return organizations.getValue();
  }

  public Property<ObservableList<OrganizationViewModel>> organizationsProperty() {
    return organizations;
  }

  public void setOrganizations(ObservableList<OrganizationViewModel> value) {
    // Swaps in a whole new organizations list once the posted update runs.
    Platform.runLater(() -> organizations.setValue(value));
  }


  // common

  public PlanningView.PlanningSection getSection() {
    return section.getValue();
  }

  public Property<PlanningView.PlanningSection> sectionProperty() {
    return section;
  }

  public void setSection(PlanningView.PlanningSection value) {
    // The section defaults to STRATEGIES; listeners on sectionProperty see a new section only when
    // the posted update runs.
    Platform.runLater(() -> section.setValue(value));
  }

  public String getExceptionMessage() {
    return exceptionMessage.getValue();
  }

  public StringProperty exceptionMessageProperty() {
    return exceptionMessage;
  }

  public void setExceptionMessage(String value) {
    // A StringProperty only notifies listeners when the new text differs from the stored one, so
    // posting the same message twice triggers no second change.
    Platform.runLater(() -> exceptionMessage.setValue(value));
  }


  // week plan

  public ObservableList<TerminalViewModel> getTerminals() {
    return terminals.getValue();
  }

  public Property<ObservableList<TerminalViewModel>> terminalsProperty() {
    return terminals;
  }

  public void setTerminals(ObservableList<TerminalViewModel> value) {
    // Replaces the week plan's terminal list as a whole; the new list shows up in
    // terminalsProperty after the posted update runs.
    Platform.runLater(() -> terminals.setValue(value));
  }


  // goals

  public ObservableList<ObjectiveViewModel> getPrograms() {
    return programs.getValue();
  }

  public Property<ObservableList<ObjectiveViewModel>> programsProperty() {
    return programs;
  }

  public void setPrograms(ObservableList<ObjectiveViewModel> value) {
    // Replaces the objectives list; selectedProgram is left unchanged, so it can still refer to an
    // item from the previous list.
    Platform.runLater(() -> programs.setValue(value));
  }

  public ObjectiveViewModel getSelectedProgram() {
    return selectedProgram.getValue();
  }

  public Property<ObjectiveViewModel> selectedProgramProperty() {
    return selectedProgram;
  }

  public void setSelectedProgram(ObjectiveViewModel value) {
    // Only the selection is posted here; the matching goal blocks are posted separately through
    // setGoalsViewerItems.
    Platform.runLater(() -> selectedProgram.setValue(value));
  }

  public ObservableList<BlockViewModel> getGoalsViewerItems() {
    return goalsViewerItems.getValue();
  }

  /**
   * Returns the property itself rather than its list, for binding.
   */
  public Property<ObservableList<BlockViewModel>> goalsViewerItems() {
    return goalsViewerItems;
  }

  public void setGoalsViewerItems(ObservableList<BlockViewModel> value) {
    // Replaces the list of goal blocks as a whole once the posted update runs.
    Platform.runLater(() -> goalsViewerItems.setValue(value));
  }


  // idea

  public IdeaViewModel getIdea() {
    return idea.getValue();
  }

  public Property<IdeaViewModel> ideaProperty() {
    return idea;
  }

  public void setIdea(IdeaViewModel value) {
    // Null clears the current idea once the posted update runs.
    Platform.runLater(() -> idea.setValue(value));
  }

  // strategy

  public StrategyViewModel getStrategy() {
    return strategy.getValue();
  }

  public Property<StrategyViewModel> strategyProperty() {
    return strategy;
  }

  public void setStrategy(StrategyViewModel value) {
    // Sets the single strategy in focus; the strategies list is handled separately by
    // setStrategies.
    Platform.runLater(() -> strategy.setValue(value));
  }

  // general
  public boolean getBattlePlanNotesVisible() {
    // SimpleBooleanProperty holds a primitive, so this never returns null and starts as false.
    return battlePlanNotesVisible.getValue();
  }

  public BooleanProperty battlePlanNotesVisibleProperty() {
    return battlePlanNotesVisible;
  }

  public void setBattlePlanNotesVisible(boolean value) {
    // The boolean is boxed for setValue and applied on the FX thread.
    Platform.runLater(() -> battlePlanNotesVisible.setValue(value));
  }

  public EditingMode getBattlePlanNotesMode() {
    return battlePlanNotesMode.getValue();
  }

  public Property<EditingMode> battlePlanNotesModeProperty() {
    return battlePlanNotesMode;
  }

  public void setBattlePlanNotesMode(EditingMode value) {
    // Posts the notes panel's editing mode; its visibility is a separate flag.
    Platform.runLater(() -> battlePlanNotesMode.setValue(value));
  }

  // organization

  public WeekPlanViewModel getOrganizationBattlePlan() {
    return organizationBattlePlan.getValue();
  }

  public Property<WeekPlanViewModel> organizationBattlePlanProperty() {
    return organizationBattlePlan;
  }

  public void setOrganizationBattlePlan(WeekPlanViewModel value) {
    // Null clears the organization week plan once the posted update runs.
    Platform.runLater(() -> organizationBattlePlan.setValue(value));
  }

  // terminal week plan

  public TerminalViewModel getTerminalBattlePlanSelectedTerminal() {
    return terminalBattlePlanSelectedTerminal.getValue();
  }

  public Property<TerminalViewModel> terminalBattlePlanSelectedTerminalProperty() {
    return terminalBattlePlanSelectedTerminal;
  }

  public void setTerminalBattlePlanSelectedTerminal(TerminalViewModel value) {
    // Touches only the selected terminal; its week plan is posted separately through
    // setTerminalBattlePlan. Posting the terminal first makes listeners see the terminal change
    // before the plan.
    Platform.runLater(() -> terminalBattlePlanSelectedTerminal.setValue(value));
  }

  public WeekPlanViewModel getTerminalBattlePlan() {
    return terminalBattlePlan.getValue();
  }

  public Property<WeekPlanViewModel> terminalBattlePlanProperty() {
    return terminalBattlePlan;
  }

  public void setTerminalBattlePlan(WeekPlanViewModel value) {
    // Null clears the shown terminal week plan.
    Platform.runLater(() -> terminalBattlePlan.setValue(value));
  }

  // goals

  public boolean isGoalsMaximized() {
    return goalsMaximized.getValue();
  }

  public BooleanProperty goalsMaximizedProperty() {
    return goalsMaximized;
  }

  public void setGoalsMaximized(boolean value) {
    // Posted like every other setter, so a toggle can read the old flag if it calls
    // isGoalsMaximized right after this.
    Platform.runLater(() -> goalsMaximized.setValue(value));
  }

  public EditingMode getGoalsMode() {
    return goalsMode.getValue();
  }

  public Property<EditingMode> goalsModeProperty() {
    return goalsMode;
  }

  public void setGoalsMode(EditingMode value) {
    // Changes only the goals panel's mode; the other panels keep their own modes.
    Platform.runLater(() -> goalsMode.setValue(value));
  }

  // idea

  public boolean isIdeaMaximized() {
    return ideaMaximized.getValue();
  }

  public BooleanProperty ideaMaximizedProperty() {
    return ideaMaximized;
  }

  public void setIdeaMaximized(boolean value) {
    // Queued update of the idea panel's maximized flag.
    Platform.runLater(() -> ideaMaximized.setValue(value));
  }

  public EditingMode getIdeaMode() {
    return ideaMode.getValue();
  }

  public Property<EditingMode> ideaModeProperty() {
    return ideaMode;
  }

  public void setIdeaMode(EditingMode value) {
    // Queued update of the idea panel's editing mode.
    Platform.runLater(() -> ideaMode.setValue(value));
  }

  // strategy

  public boolean isStrategyMaximized() {
    return strategyMaximized.getValue();
  }

  public BooleanProperty strategyMaximizedProperty() {
    return strategyMaximized;
  }

  public void setStrategyMaximized(boolean value) {
    // Queued update of the strategy panel's maximized flag.
    Platform.runLater(() -> strategyMaximized.setValue(value));
  }

  public EditingMode getStrategyMode() {
    return strategyMode.getValue();
  }

  public Property<EditingMode> strategyModeProperty() {
    return strategyMode;
  }

  public void setStrategyMode(EditingMode value) {
    // Queued update of the strategy panel's editing mode.
    Platform.runLater(() -> strategyMode.setValue(value));
  }

  public ObservableList<StrategyViewModel> getStrategies() {
    return strategies.getValue();
  }

  public Property<ObservableList<StrategyViewModel>> strategiesProperty() {
    return strategies;
  }

  public void setStrategies(ObservableList<StrategyViewModel> value) {
    // Replaces the strategies list; the strategy field is not touched, so it may refer to an item
    // that is no longer in the list.
    Platform.runLater(() -> strategies.setValue(value));
  }

  public DocumentViewModel getStrategyArchiveReport() {
    return strategyArchiveReport.getValue();
  }

  public Property<DocumentViewModel> strategyArchiveReportProperty() {
    return strategyArchiveReport;
  }

  public void setStrategyArchiveReport(DocumentViewModel value) {
    // Null clears the archive report once the posted update runs.
    Platform.runLater(() -> strategyArchiveReport.setValue(value));
  }

  public ObservableList<OrganizationViewModel> getHoldingOrganizations() {
    return holdingOrganizations.getValue();
  }

  /**
   * Returns the property itself rather than its list, for binding.
   */
  public Property<ObservableList<OrganizationViewModel>> holdingOrganizations() {
    return holdingOrganizations;
  }

  public void setHoldingOrganizations(ObservableList<OrganizationViewModel> value) {
    // Replaces the holding organizations list as a whole once the posted update runs.
    Platform.runLater(() -> holdingOrganizations.setValue(value));
  }
}
