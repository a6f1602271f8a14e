/*
 * Shows one program (an ObjectiveViewModel with child tasks) as a JavaFX pane with two stacked
 * faces: a read-only view built from labels and an edit form of fields plus one
 * ProgramViewerObjectiveItem row per task. Setting the program property rebuilds both faces
 * through a change listener, and the mode property swaps between them with a fade animation. The
 * control never persists anything itself. Its toolbar buttons and dialogs fire events that outside
 * handlers receive, and save and launch first copy the form back into the same model object
 * through commit(). Button visibility is derived from readOnly, mode, finishAllowed and the
 * program's status.
 */
package com.selnenia.goodmanagement.controls.planning;

import com.jfoenix.controls.JFXDialog;
import com.jfoenix.effects.JFXDepthManager;
import com.jfoenix.transitions.CachedTransition;
import com.selnenia.goodmanagement.api.enums.DocumentType;
import com.selnenia.goodmanagement.api.enums.ProgramTaskType;
import com.selnenia.goodmanagement.api.enums.TaskStatus;
import com.selnenia.goodmanagement.classes.application.ApplicationTerminal;
import com.selnenia.goodmanagement.classes.helpers.DateTimeConverter;
import com.selnenia.goodmanagement.classes.models.DocumentViewModel;
import com.selnenia.goodmanagement.classes.models.TerminalViewModel;
import com.selnenia.goodmanagement.classes.models.planning.ObjectiveViewModel;
import com.selnenia.goodmanagement.classes.tools.WeakListenerManager;
import com.selnenia.goodmanagement.controls.DynamicTextArea;
import com.selnenia.goodmanagement.controls.GMContainer;
import com.selnenia.goodmanagement.controls.GMDatePicker;
import com.selnenia.goodmanagement.controls.Tooltip;
import com.selnenia.goodmanagement.controls.enums.EditingMode;
import com.selnenia.goodmanagement.controls.events.ProgramViewerChangeDeadlineEvent;
import com.selnenia.goodmanagement.controls.events.ProgramViewerDeleteProgramEvent;
import com.selnenia.goodmanagement.controls.events.ProgramViewerFinishProgramEvent;
import com.selnenia.goodmanagement.controls.events.ProgramViewerLaunchProgramEvent;
import com.selnenia.goodmanagement.controls.events.ProgramViewerSaveProgramEvent;
import com.selnenia.goodmanagement.controls.events.ProgramViewerShowReportEvent;
import com.selnenia.goodmanagement.controls.fonts.IconCode;
import com.selnenia.goodmanagement.controls.utils.ControlsUtility;
import com.selnenia.goodmanagement.controls.utils.IconButtonBuilder;
import com.selnenia.goodmanagement.controls.utils.ValidatorUtility;

import io.github.palexdev.materialfx.controls.MFXButton;
import io.github.palexdev.materialfx.controls.MFXComboBox;
import io.github.palexdev.materialfx.controls.MFXDatePicker;
import io.github.palexdev.materialfx.controls.MFXScrollPane;
import io.github.palexdev.materialfx.controls.MFXTextField;
import io.github.palexdev.materialfx.enums.FloatMode;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javafx.animation.Interpolator;
import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.beans.Observable;
import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.RowConstraints;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.util.Duration;

import jiconfont.icons.google_material_design_icons.GoogleMaterialDesignIcons;
import jiconfont.javafx.IconNode;

public class ProgramViewer extends StackPane {

  /**
   * Compared by id with a performer to decide whether the deadline "ИЗМЕНИТЬ" buttons show. It is
   * read only while the view pane is built, and only for a Draft task that has a performer, where
   * getId() is called on it, so it has to be set by then. It is not a dependency of anything, so
   * after changing it call refresh() to rebuild.
   */
  private final Property<ApplicationTerminal> selectedTerminal = new SimpleObjectProperty<>(null);

  public Property<ApplicationTerminal> selectedTerminalProperty() {
    return selectedTerminal;
  }

  public ApplicationTerminal getSelectedTerminal() {
    return selectedTerminalProperty().getValue();
  }

  public void setSelectedTerminal(ApplicationTerminal value) {
    selectedTerminalProperty().setValue(value);
  }

  /**
   * Starts as VIEW, which matches the edit pane being built hidden. Every change runs updateMode
   * through the listener added in initializeEvents.
   */
  private final Property<EditingMode> mode = new SimpleObjectProperty<>(EditingMode.VIEW);

  public Property<EditingMode> modeProperty() {
    return mode;
  }

  public EditingMode getMode() {
    return modeProperty().getValue();
  }

  public void setMode(EditingMode value) {
    modeProperty().setValue(value);
  }

  /**
   * Each button-visibility getter begins with !isReadOnly(), but readOnly is not among the
   * bindings' dependencies. A change therefore shows only when hover, program, mode or
   * finishAllowed next changes.
   */
  private final BooleanProperty readOnly = new SimpleBooleanProperty(false);

  public BooleanProperty readOnlyProperty() {
    return readOnly;
  }

  public boolean isReadOnly() {
    return readOnlyProperty().getValue();
  }

  public void setReadOnly(boolean value) {
    readOnlyProperty().setValue(value);
  }

  /**
   * Live dependency of every report button in the view pane, so toggling it shows or hides them
   * without rebuilding.
   */
  private final BooleanProperty allowedReports = new SimpleBooleanProperty(false);

  public BooleanProperty allowedReportsProperty() {
    return allowedReports;
  }

  public boolean isAllowedReports() {
    return allowedReportsProperty().getValue();
  }

  public void setAllowedReports(boolean value) {
    allowedReportsProperty().setValue(value);
  }

  private final BooleanProperty maximized = new SimpleBooleanProperty(false);

  public BooleanProperty maximizedProperty() {
    return maximized;
  }

  public boolean isMaximized() {
    return maximized.get();
  }

  public void setMaximized(boolean value) {
    maximizedProperty().set(value);
  }



  /**
   * A dependency of the finish button's bindings and checked in getFinishButtonVisibility.
   */
  private final BooleanProperty finishAllowed = new SimpleBooleanProperty(false);

  public BooleanProperty finishAllowedProperty() {
    return finishAllowed;
  }

  public boolean isFinishAllowed() {
    return finishAllowed.get();
  }

  public void setFinishAllowed(boolean value) {
    finishAllowedProperty().set(value);
  }


  /**
   * The model is edited in place by commit(), so listeners see no change when only its fields
   * change. Assigning the same instance again fires no change either, so refresh() exists to
   * rebuild from it.
   */
  private final Property<ObjectiveViewModel> program = new SimpleObjectProperty<>(null);

  public Property<ObjectiveViewModel> programProperty() {
    return program;
  }

  public ObjectiveViewModel getProgram() {
    return programProperty().getValue();
  }

  public void setProgram(ObjectiveViewModel value) {
    programProperty().setValue(value);
  }

  /**
   * Choices for every performer picker. The main combo and the rows made by
   * loadModelIntoEditingPane bind to this property, so replacing the list reaches them. Rows made
   * by addTask receive the list current at that moment instead.
   */
  private final Property<ObservableList<TerminalViewModel>> terminals =
      new SimpleObjectProperty<>(FXCollections.observableArrayList(new ArrayList<>()));

  public Property<ObservableList<TerminalViewModel>> terminalsProperty() {
    return terminals;
  }

  public ObservableList<TerminalViewModel> getTerminals() {
    return terminalsProperty().getValue();
  }

  public void setTerminals(ObservableList<TerminalViewModel> value) {
    terminalsProperty().setValue(value);
  }


  private GMContainer container;

  private VBox edit;
  /**
   * editItemsContainer holds only ProgramViewerObjectiveItem rows, and its on-screen order is what
   * commit() turns into task numbers.
   */
  private VBox viewContainer, editContainer, editItemsContainer;

  /**
   * Holds the view and edit panes on top of each other; ChangeVisibilityAnimation fades one out
   * and the other in inside it.
   */
  private StackPane contentPane;
  private MFXScrollPane view;
  private MFXScrollPane editPane;

  private MFXButton btnDelete,
      btnEdit,
      btnCommit,
      btnLaunch,
      btnFinish,
      btnCancel,
      btnAddTask;

  private MFXComboBox<TerminalViewModel> performer;
  /**
   * True means rows run top to bottom and are numbered 1..n from the top. False means the
   * on-screen list is reversed and the top row gets the highest number.
   */
  private final BooleanProperty fromTopToBottom = new SimpleBooleanProperty(true);
  private MFXTextField name;
  private DynamicTextArea description, goal;
  private GMDatePicker deadline;
  private Label nameValidationLabel,
      performerValidationLabel,
      deadlineValidationLabel,
      goalValidationLabel;

  private final WeakListenerManager listenerManager = new WeakListenerManager();

  /**
   * Order matters: createControls must build the buttons and fields before initializeEvents binds
   * to them and dereferences them.
   */
  public ProgramViewer() {
    initialize();
    createControls();
    initializeEvents();
  }

  private void initialize() {
    // The stylesheet is resolved next to this class; requireNonNull turns a missing resource into
    // an immediate NullPointerException instead of a later failure in toExternalForm.
    this.getStylesheets().add(Objects.requireNonNull(this.getClass().getResource("ProgramViewer.css")).toExternalForm());

    getStyleClass().add("content-pane");
  }

  private void createControls() {
    container = buildContainer();

    this.getChildren().add(container);
  }

  private GMContainer buildContainer() {
    var result = new GMContainer("Программа");
    this.btnDelete = IconButtonBuilder.Builder().withContainerStyle(IconCode.DELETE)
        .withTooltip("Удалить программу").build();
    // No confirmation happens here; the event carries the current program, possibly null, and
    // handlers decide.
    this.btnDelete.setOnAction(event -> fireEvent(new ProgramViewerDeleteProgramEvent(this, this.program.getValue())));

    // The tooltip text is a binding on mode, so it switches wording as the pane enters or leaves
    // EDIT.
    this.btnLaunch = IconButtonBuilder.Builder().withContainerStyle(IconCode.BEENHERE).withTooltip(
        Bindings.createStringBinding(
                () -> this.mode.getValue() == EditingMode.VIEW ? "Запустить программу" : "Подтвердить изменения и запустить программу",
                this.mode))
            .build();
    // The edit form is validated in both modes, since updateValue and updateMode keep it loaded
    // with the model. In EDIT the form is committed first, then a save event is fired whose true
    // flag sets it apart from the plain save in saveProgram, which passes false. In VIEW a launch
    // event is fired. The mode is read again after commit(), which does not change it.
    this.btnLaunch.setOnAction(event -> {
      if (!validate()) {
        return;
      }

      if (this.mode.getValue() == EditingMode.EDIT) {
        commit();
      }

      Event e = this.mode.getValue() == EditingMode.VIEW
          ? new ProgramViewerLaunchProgramEvent(this, this.program.getValue())
          : new ProgramViewerSaveProgramEvent(this, this.program.getValue(), true);

      fireEvent(e);
    });

    this.btnFinish = IconButtonBuilder.Builder().withContainerStyle(IconCode.ARCHIVE).withTooltip("Завершить программу").build();
    this.btnFinish.setOnAction(event -> fireEvent(new ProgramViewerFinishProgramEvent(this, this.program.getValue())));

    this.btnEdit = IconButtonBuilder.Builder().withContainerStyle(IconCode.EDIT).withTooltip("Редактировать программу").build();
    this.btnCancel = IconButtonBuilder.Builder().withContainerStyle(IconCode.CLOSE).withTooltip("Отменить изменения").build();
    this.btnCommit = IconButtonBuilder.Builder().withContainerStyle(IconCode.CHECK).withTooltip("Подтвердить изменения").build();

    // All six buttons are always present; their visible and managed bindings decide which appear,
    // and binding managed too means hidden ones leave no gap.
    var actions = new HBox(this.btnDelete,
        this.btnCancel,
        this.btnCommit,
        this.btnEdit,
        this.btnLaunch,
        this.btnFinish);
    actions.setAlignment(Pos.CENTER_RIGHT);

    this.view = buildViewPane();
    this.edit = buildEditContainer();

    // The view pane comes first and the edit container, already invisible, unmanaged and
    // transparent, sits above it, so the view shows on start.
    this.contentPane = new StackPane(this.view, this.edit);
    VBox.setVgrow(this.contentPane, Priority.ALWAYS);

    VBox content = new VBox(this.contentPane);

    result.setActions(actions);
    result.setContent(content);

    return result;
  }

  private MFXScrollPane buildViewPane() {
    // Only a container here; updateViewPane clears and refills viewContainer for each program.
    this.viewContainer = new VBox();

    this.viewContainer.setPadding(new Insets(5, 10, 5, 10));
    this.viewContainer.setSpacing(10);
    this.viewContainer.setFillWidth(true);

    MFXScrollPane scrollPane = new MFXScrollPane(this.viewContainer);
    scrollPane.setFitToWidth(true);

    VBox.setVgrow(scrollPane, Priority.ALWAYS);

    return scrollPane;
  }

  private VBox buildEditContainer() {
    // Starts hidden, unmanaged and fully transparent to agree with the initial VIEW mode.
    // ChangeVisibilityAnimation later drives these same three properties.
    VBox result = new VBox();
    result.setOpacity(0);
    result.setVisible(false);
    result.setManaged(false);
    result.setFillWidth(true);

    // One column that fills the width and two rows: row 0 for the program fields and row 1, which
    // grows, for the task list.
    var grid = new GridPane();
    VBox.setVgrow(grid, Priority.ALWAYS);
    grid.getColumnConstraints().add(new ColumnConstraints());
    grid.getRowConstraints().add(new RowConstraints());
    grid.getRowConstraints().add(new RowConstraints());
    grid.getColumnConstraints().get(0).setFillWidth(true);
    grid.getColumnConstraints().get(0).setHgrow(Priority.ALWAYS);
    // Equal min and max pin the fields row at 300 pixels; its content scrolls inside instead of
    // pushing the task list down.
    grid.getRowConstraints().get(0).setMinHeight(300);
    grid.getRowConstraints().get(0).setMaxHeight(300);
    grid.getRowConstraints().get(1).setVgrow(Priority.ALWAYS);
    grid.getRowConstraints().get(0).setFillHeight(true);
    grid.getRowConstraints().get(1).setFillHeight(true);

    var editProgramInformationBox = buildEditProgramInformationBox();
    var editProgramTasksBox = buildEditProgramTasksBox();
    grid.getChildren().addAll(editProgramInformationBox, editProgramTasksBox);

    result.getChildren().addAll(grid);
    return result;
  }

  /**
   * Each input sits above its own validation label; validate() runs each field's constraint and
   * reports into its label.
   */
  private VBox buildEditProgramInformationBox() {
    VBox result = new VBox(20);
    result.setFillWidth(true);
    result.setMaxWidth(Double.MAX_VALUE);
    result.getStyleClass().add("editing-pane");

    GridPane.setRowIndex(result, 0);
    GridPane.setMargin(result, new Insets(10));

    this.name = new MFXTextField();
    this.name.setFloatingText("Название программы");
    this.name.setFloatMode(FloatMode.BORDER);
    HBox.setHgrow(this.name, Priority.ALWAYS);
    // Empty text fails this constraint with the given message when validate() checks the field.
    this.name.getValidator().constraint(ValidatorUtility.getNotEmptyValidator(this.name.textProperty(),
        "Укажите название программы"));

    this.nameValidationLabel = ValidatorUtility.getValidationLabel();

    this.description = new DynamicTextArea();
    this.description.setPromptText("Описание программы");

    this.performer = new MFXComboBox<>();
    ControlsUtility.makeClickable(this.performer);
    this.performer.setFloatingText("Ответственный");
    this.performer.setFloatMode(FloatMode.BORDER);
    // Bound, so the combo always shows whatever list terminals holds; its items cannot be set
    // directly while bound.
    this.performer.itemsProperty().bind(terminalsProperty());
    // A huge preferred width with an unbounded maximum lets the performer combo take all of the
    // row beside the 120-pixel date picker.
    this.performer.setPrefWidth(9999);
    this.performer.setMaxWidth(Double.MAX_VALUE);
    HBox.setHgrow(this.performer, Priority.ALWAYS);
    // A null selection fails validation, which is also the state loadModelIntoEditingPane leaves
    // when no item's id matches the model's performer.
    this.performer.getValidator().constraint(ValidatorUtility.getNotNullValidator(this.performer.selectedItemProperty(),
        "Укажите ответственного"));
    this.performerValidationLabel = ValidatorUtility.getValidationLabel();


    this.deadline = new GMDatePicker();
    this.deadline.setFloatingText("Выполнить до");
    this.deadline.setFloatMode(FloatMode.BORDER);
    this.deadline.setPrefWidth(120);
    this.deadline.getValidator().constraint(ValidatorUtility.getNotNullValidator(
        this.deadline.valueProperty(), "Укажите срок выполнения"));
    this.deadlineValidationLabel = ValidatorUtility.getValidationLabel();

    var terminalBox = new HBox(new VBox(this.performer, performerValidationLabel), new VBox(this.deadline,
        deadlineValidationLabel));
    terminalBox.setSpacing(5);
    terminalBox.setAlignment(Pos.CENTER_LEFT);

    this.goal = new DynamicTextArea();
    this.goal.setPromptText("Описание главной задачи");
    this.goal.getValidator().constraint(ValidatorUtility.getNotEmptyValidator(this.goal.textProperty(),
        "Укажите главную задачу программы"));
    this.goalValidationLabel = ValidatorUtility.getValidationLabel();

    // Holds the name field and its validation label as the top block of the form.
    var performerBox = new VBox(this.name, this.nameValidationLabel);
    performerBox.setFillWidth(true);

    var container = new VBox();
    container.setFillWidth(true);
    container.setPadding(new Insets(5));
    container.setSpacing(10);
    container.getChildren().addAll(performerBox, terminalBox,
      new VBox(this.goal, this.goalValidationLabel));

    var pane = new MFXScrollPane();
    pane.setContent(container);
    pane.setFitToWidth(true);

    VBox.setVgrow(result, Priority.ALWAYS);

    result.getChildren().addAll(pane);

    JFXDepthManager.pop(result);


    return result;
  }

  /**
   * Header row with title, spacer, add button and direction toggle, above a scrolling list that
   * holds the task rows.
   */
  private VBox buildEditProgramTasksBox() {
    VBox result = new VBox();
    result.setMaxWidth(Double.MAX_VALUE);
    result.getStyleClass().add("editing-pane");

    GridPane.setRowIndex(result, 1);
    GridPane.setMargin(result, new Insets(5, 5, 5, 5));

    var title = new Label("Задачи");
    title.getStyleClass().setAll("editing-title-label");

    var freeSpace = new Pane();
    HBox.setHgrow(freeSpace, Priority.ALWAYS);

    var addButton = new IconNode(GoogleMaterialDesignIcons.ADD);
    addButton.setIconSize(18);
    addButton.setFill(Color.web("#000000"));

    this.btnAddTask = new MFXButton();
    this.btnAddTask.setGraphic(addButton);
    this.btnAddTask.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
    this.btnAddTask.setTooltip(new Tooltip("Добавить задачу программы"));
    this.btnAddTask.setOnAction(event -> addTask());

    var sortIcon = new IconNode();
    sortIcon.setIconSize(18);
    sortIcon.setFill(Color.web("#000000"));
    // The arrow icon follows fromTopToBottom: down for forward order, up for reversed.
    sortIcon.iconCodeProperty().bind(Bindings.createObjectBinding(() -> this.fromTopToBottom.get()
        ? GoogleMaterialDesignIcons.ARROW_DOWNWARD
        : GoogleMaterialDesignIcons.ARROW_UPWARD, this.fromTopToBottom));

    var sortButton = new MFXButton();
    sortButton.setGraphic(sortIcon);
    sortButton.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
    sortButton.setTooltip(new Tooltip());
    sortButton.getTooltip().textProperty().bind(Bindings.createStringBinding(() ->
        fromTopToBottom.get() ? "Задачи составляются в прямом порядке. Нажмите, чтобы изменить."
            : "Задачи составляются в обратном порядке. Нажмите, чтобы изменить.", this.fromTopToBottom));
    // Toggling fires the listener that reverses the rows on screen; numbers are assigned only
    // later in commit().
    sortButton.setOnAction(event -> fromTopToBottom.set(!fromTopToBottom.get()));

    var titleBox = new HBox(title, freeSpace, this.btnAddTask, sortButton);
    titleBox.getStyleClass().setAll("editing-title-pane");

    this.editItemsContainer = new VBox();
    this.editItemsContainer.setFillWidth(true);

    this.editPane = new MFXScrollPane();
    this.editPane.setContent(this.editItemsContainer);
    this.editPane.setFitToWidth(true);

    VBox.setVgrow(editPane, Priority.ALWAYS);

    result.getChildren().addAll(titleBox, this.editPane);

    JFXDepthManager.pop(result);


    return result;
  }

  private void initializeEvents() {
    // The listeners are registered through listenerManager rather than directly on the properties.
    this.listenerManager.addChangeListener(this.mode,
        (obs, ov, nv) -> updateMode(nv));

    this.listenerManager.addChangeListener(this.fromTopToBottom,
        (obs, ov, nv) -> updateFromTopToBottom(nv));

    // Edit and cancel only change mode; updateMode then reloads the form, so cancel discards form
    // edits, which never reached the model because commit() was not called.
    this.btnEdit.setOnAction(event -> this.mode.setValue(EditingMode.EDIT));
    this.btnCancel.setOnAction(event -> this.mode.setValue(EditingMode.VIEW));
    // saveProgram does not call validate() and leaves the mode as EDIT.
    this.btnCommit.setOnAction(event -> saveProgram());

    // Each button gets two identical bindings, for visible and managed. hoverProperty is a
    // dependency although no getter reads it, so values are recomputed whenever the mouse enters
    // or leaves this pane.
    this.btnLaunch.visibleProperty().bind(Bindings.createBooleanBinding(this::getLaunchButtonVisibility,
        this.hoverProperty(), this.program, this.mode));
    this.btnLaunch.managedProperty().bind(Bindings.createBooleanBinding(this::getLaunchButtonVisibility,
        this.hoverProperty(), this.program, this.mode));

    this.btnFinish.visibleProperty().bind(Bindings.createBooleanBinding(this::getFinishButtonVisibility,
            this.hoverProperty(), this.program, this.mode, this.finishAllowed));
    this.btnFinish.managedProperty().bind(Bindings.createBooleanBinding(this::getFinishButtonVisibility,
            this.hoverProperty(), this.program, this.mode, this.finishAllowed));

    this.btnEdit.visibleProperty().bind(Bindings.createBooleanBinding(this::getEditButtonVisibility,
        this.hoverProperty(), this.program, this.mode));
    this.btnEdit.managedProperty().bind(Bindings.createBooleanBinding(this::getEditButtonVisibility,
        this.hoverProperty(), this.program, this.mode));

    this.btnCancel.visibleProperty().bind(Bindings.createBooleanBinding(this::getCancelButtonVisibility,
        this.hoverProperty(), this.program, this.mode));
    this.btnCancel.managedProperty().bind(Bindings.createBooleanBinding(this::getCancelButtonVisibility,
        this.hoverProperty(), this.program, this.mode));

    this.btnCommit.visibleProperty().bind(Bindings.createBooleanBinding(this::getCommitButtonVisibility,
        this.hoverProperty(), this.program, this.mode));
    this.btnCommit.managedProperty().bind(Bindings.createBooleanBinding(this::getCommitButtonVisibility,
        this.hoverProperty(), this.program, this.mode));

    this.btnDelete.visibleProperty().bind(Bindings.createBooleanBinding(this::getDeleteButtonVisibility,
        this.hoverProperty(), this.program, this.mode));
    this.btnDelete.managedProperty().bind(Bindings.createBooleanBinding(this::getDeleteButtonVisibility,
        this.hoverProperty(), this.program, this.mode));

    // Registered after the bindings, so when the program changes the listener rebuilds panes while
    // the bindings react on their own.
    this.listenerManager.addChangeListener(this.program,
        (obs, ov, nv) -> updateValue(nv));
  }

  /**
   * Unlike most getters there is no mode check, so launch shows in both modes for a Draft program,
   * with the tooltip switching between launch and save-and-launch.
   */
  private boolean getLaunchButtonVisibility() {
    return !isReadOnly() && this.program.getValue() != null
        && this.program.getValue().getStatus() == TaskStatus.Draft;
  }

  /**
   * Shows only in VIEW for a program already started, meaning its status is none of Draft,
   * Cancelled or Done, and only when finishAllowed is set. A Draft program shows launch instead.
   */
  private boolean getFinishButtonVisibility() {
    return !isReadOnly() && this.mode.getValue() == EditingMode.VIEW
            && finishAllowed.get()
            && this.program.getValue() != null
            && this.program.getValue().getStatus() != TaskStatus.Draft
            && this.program.getValue().getStatus() != TaskStatus.Cancelled
            && this.program.getValue().getStatus() != TaskStatus.Done;
  }

  /**
   * Draft and in-progress programs can be edited; Done and Cancelled ones cannot.
   */
  private boolean getEditButtonVisibility() {
    return !isReadOnly() && this.program.getValue() != null && this.mode.getValue() == EditingMode.VIEW
        && this.program.getValue().getStatus() != TaskStatus.Done
        && this.program.getValue().getStatus() != TaskStatus.Cancelled;
  }

  /**
   * Cancel and commit share this same condition, so they appear together exactly when edit
   * disappears.
   */
  private boolean getCancelButtonVisibility() {
    return !isReadOnly() && this.program.getValue() != null && this.mode.getValue() == EditingMode.EDIT;
  }

  private boolean getCommitButtonVisibility() {
    return !isReadOnly() && this.program.getValue() != null && this.mode.getValue() == EditingMode.EDIT;
  }

  /**
   * Deleting is offered only while the program is a Draft, in either mode.
   */
  private boolean getDeleteButtonVisibility() {
    return !isReadOnly() && this.program.getValue() != null
        && this.program.getValue().getStatus() == TaskStatus.Draft;
  }

  /**
   * With no program loaded the button does nothing. The new task copies the program's creator and
   * defaults to Production.
   */
  private void addTask() {
    if (this.program.getValue() == null) {
      return;
    }

    var task = new ObjectiveViewModel();
    task.setCreator(this.program.getValue().getCreator());
    task.setType(ProgramTaskType.Production);
    // A provisional number: with 3 rows in forward order the new task gets 4, while in reverse
    // order it gets 0. commit() renumbers all rows anyway.
    task.setNumber(this.fromTopToBottom.get() ? this.editItemsContainer.getChildren().size() + 1 : 0);

    var item = new ProgramViewerObjectiveItem(this);
    item.setTerminals(this.terminals.getValue());
    item.setValue(task);

    // The task joins the model list only in commit(); moveUp, moveDown and reversing touch only
    // the on-screen list, so the model order can drift until commit() renumbers.
    if (this.fromTopToBottom.get()) {
      this.editItemsContainer.getChildren().add(item);
    } else {
      this.editItemsContainer.getChildren().add(0, item);
    }


    // Gives the freshly added row keyboard focus so typing can start immediately.
    item.forceFocus();
  }

  private void updateValue(ObjectiveViewModel nv) {
    // Any new program forces view mode, and updateMode then fills both panes. If the mode was
    // already VIEW no change fires, so they are filled directly below. The edit form is filled too,
    // since the view-mode launch validates it.
    if (this.mode.getValue() != EditingMode.VIEW) {
      this.mode.setValue(EditingMode.VIEW);
      return;
    }

    updateViewPane(nv);
    loadModelIntoEditingPane(nv);
  }

  /**
   * Rebuilds the whole form from the model: fields are reset and rows discarded before refilling,
   * so nothing from a previous program or an abandoned edit survives.
   */
  private void loadModelIntoEditingPane(ObjectiveViewModel nv) {
    this.name.setText("");
    this.description.setText("");
    this.goal.setText("");
    this.deadline.setValue(null);
    this.performer.getSelectionModel().clearSelection();

    this.editItemsContainer.getChildren().clear();

    // Fields are cleared first so a null program leaves an empty form. The check reads the
    // property, not the argument; both are the same value when called from updateMode or updateValue.
    if (this.program.getValue() == null) {
      return;
    }

    this.name.setText(nv.getName());
    this.description.setText(nv.getDescription());
    this.goal.setText(nv.getGoal());
    this.deadline.setValue(nv.getDeadline());

    if (nv.getPerformer() != null) {
      // The performer is matched by id against the combo's items, not by reference. With no match
      // the selection stays cleared and validation will then fail.
      this.performer.getItems().stream()
          .filter(x -> x.getId() == nv.getPerformer().getId()).findFirst().ifPresent(x -> this.performer.selectItem(x));
    }

    // Rows follow the model's list order; neither the stored numbers nor fromTopToBottom are
    // consulted here.
    for (var child : nv.getChildren()) {
      var item = new ProgramViewerObjectiveItem(this);
      item.terminalsProperty().bind(this.terminals);
      item.setValue(child);

      this.editItemsContainer.getChildren().add(item);
    }
  }

  /**
   * Called by a row to move itself one place up; a row not in the list or already first is
   * ignored. The swap is done on a copy and applied with setAll because swapping inside a Node
   * children list would briefly hold one node twice, which JavaFX rejects. Rows A, B, C with
   * moveUp(C): index 2 swaps with 1, giving A, C, B.
   */
  protected void moveUp(ProgramViewerObjectiveItem item) {
    if (!this.editItemsContainer.getChildren().contains(item)
        || this.editItemsContainer.getChildren().indexOf(item) == 0) {
      return;
    }

    var index = this.editItemsContainer.getChildren().indexOf(item);
    var temporaryCollection = FXCollections.observableArrayList(this.editItemsContainer.getChildren());
    Collections.swap(temporaryCollection, index, index - 1);
    this.editItemsContainer.getChildren().setAll(temporaryCollection);
  }

  /**
   * Mirror of moveUp: the last row is ignored. Rows A, B, C with moveDown(A): index 0 swaps with
   * 1, giving B, A, C.
   */
  protected void moveDown(ProgramViewerObjectiveItem item) {
    if (!this.editItemsContainer.getChildren().contains(item)
        || this.editItemsContainer.getChildren().indexOf(item) == this.editItemsContainer.getChildren().size() - 1) {
      return;
    }

    var index = this.editItemsContainer.getChildren().indexOf(item);
    var temporaryCollection = FXCollections.observableArrayList(this.editItemsContainer.getChildren());
    Collections.swap(temporaryCollection, index, index + 1);
    this.editItemsContainer.getChildren().setAll(temporaryCollection);
  }

  /**
   * A null model leaves the view empty. Otherwise exactly seven children are added in a fixed
   * order, since every builder returns an empty VBox instead of skipping when it has nothing to
   * show.
   */
  private void updateViewPane(ObjectiveViewModel model) {
    this.viewContainer.getChildren().clear();

    if (model == null) {
      return;
    }

    var header = buildHeader(model);
    this.viewContainer.getChildren().add(header);

    var description = buildDescription(model.getDescription());
    this.viewContainer.getChildren().add(description);

    var mainObjective = buildMainObjective(model);
    this.viewContainer.getChildren().add(mainObjective);

    var firstPriorityTasks = buildFirstPriorityTasks(model);
    this.viewContainer.getChildren().add(firstPriorityTasks);

    var vitalTasks = buildVitalTasks(model);
    this.viewContainer.getChildren().add(vitalTasks);

    var workingTasks = buildWorkingTasks(model);
    this.viewContainer.getChildren().add(workingTasks);

    var productionTasks = buildProductionTasks(model);
    this.viewContainer.getChildren().add(productionTasks);
  }

  /**
   * Drafts show only the name, while other statuses prefix a fixed 50-pixel "№ n" label, for
   * example "№ 12".
   */
  private HBox buildHeader(ObjectiveViewModel model) {
    var result = new HBox();
    result.setAlignment(Pos.TOP_LEFT);

    var number = new Label(String.format("№ %d", model.getNumber()));
    number.setMinWidth(50);
    number.setMaxWidth(50);
    number.getStyleClass().add("program-title-label");

    var name = new Label(model.getName());
    name.setWrapText(true);
    HBox.setHgrow(name, Priority.ALWAYS);
    name.getStyleClass().add("program-title-label");

    if (model.getStatus() != TaskStatus.Draft) {
      result.getChildren().add(number);
    }
    result.getChildren().add(name);

    return result;
  }

  /**
   * A null or blank description yields an empty VBox so the section order in updateViewPane stays
   * the same.
   */
  private VBox buildDescription(String description) {
    if (description == null || description.isBlank()) {
      return new VBox();
    }

    var result = new VBox();

    var header = new Label("Описание программы");
    header.getStyleClass().add("program-section-label");

    var descriptionLabel = new Label(description);
    descriptionLabel.getStyleClass().add("program-text-label");
    descriptionLabel.setWrapText(true);

    result.getChildren().addAll(header, descriptionLabel);

    return result;
  }

  private VBox buildMainObjective(ObjectiveViewModel model) {
    if (model == null) {
      return new VBox();
    }

    var result = new VBox();
    var header = new Label("Главная задача");
    header.getStyleClass().add("program-section-label");

    // Missing values get fixed placeholder texts instead of empty labels; the deadline is written
    // as two-digit day, two-digit month and four-digit year separated by dots.
    var mainGoal = new Label(model.getGoal() == null ? "Не указана" : model.getGoal());
    mainGoal.setWrapText(true);
    mainGoal.getStyleClass().add("program-text-label");

    var responsibleHeader = new Label("Ответственный за задачу:");
    responsibleHeader.setPrefWidth(200);
    responsibleHeader.getStyleClass().add("program-text-label");
    responsibleHeader.setAlignment(Pos.TOP_RIGHT);

    var responsibleName = model.getPerformer() == null
        ? "Отсутствует"
        : model.getPerformer().getName();
    var responsibleLabel = new Label(responsibleName);
    responsibleLabel.setPrefWidth(200);
    responsibleLabel.setWrapText(true);
    responsibleLabel.getStyleClass().add("program-text-label");
    responsibleLabel.getStyleClass().add("responsible-label");

    var deadlineHeader = new Label("Выполнить до:");
    deadlineHeader.setPrefWidth(200);
    deadlineHeader.getStyleClass().add("program-text-label");
    deadlineHeader.setAlignment(Pos.TOP_RIGHT);

    var deadlineText = model.getDeadline() == null
        ? "Не указан"
        : DateTimeConverter.toString(model.getDeadline(), "dd.MM.yyyy");
    var deadlineLabel = new Label(deadlineText);
    deadlineLabel.setPrefWidth(250);
    deadlineLabel.getStyleClass().add("program-text-label");

    var changeDeadline = new MFXButton("ИЗМЕНИТЬ");
    // Offered only while the program is a Draft and its performer has the same id as the selected
    // terminal. Only visible is set, not managed, so a hidden button still keeps its space.
    changeDeadline.setVisible(model.getStatus() == TaskStatus.Draft
            && model.getPerformer() != null && model.getPerformer().getId() == getSelectedTerminal().getId());
    // Opens the dialog for the program itself; child tasks get the same dialog from
    // buildViewChildTask.
    changeDeadline.setOnAction(event -> showChangeDeadlineDialog(model));

    var responsibleBox = new HBox(responsibleHeader, responsibleLabel);
    var deadlineBox = new HBox(deadlineHeader, deadlineLabel, changeDeadline);
    var infoBox = new VBox(responsibleBox, deadlineBox);
    infoBox.setSpacing(5);
    infoBox.setAlignment(Pos.TOP_LEFT);

    var freeSpace = new Pane();
    HBox.setHgrow(freeSpace, Priority.ALWAYS);

    var bottomBox = new HBox();
    bottomBox.setPadding(new Insets(10, 0, 0, 0));
    bottomBox.getChildren().addAll(freeSpace, infoBox);

    result.getChildren().addAll(header, mainGoal, bottomBox);

    return result;
  }

  /**
   * Keeps only FirstPriority children, sorted by stored number; a stream sort is stable, so tasks
   * with equal numbers keep their list order. buildVitalTasks, buildWorkingTasks and
   * buildProductionTasks follow the same steps for their own types and headers.
   */
  private VBox buildFirstPriorityTasks(ObjectiveViewModel model) {
    var items = model.getChildren().stream().filter(x -> x.getType() == ProgramTaskType.FirstPriority)
        .sorted(Comparator.comparing(ObjectiveViewModel::getNumber)).collect(Collectors.toList());
    if (items.size() == 0) {
      return new VBox();
    }

    var result = new VBox();
    result.setSpacing(10);

    var header = new Label("Первостепенные задачи");
    header.getStyleClass().add("program-section-label");

    result.getChildren().add(header);

    var itemsBox = new VBox();
    itemsBox.setSpacing(25);
    for (var item : items) {
      var itemBox = buildViewChildTask(item, ProgramTaskType.FirstPriority);
      itemsBox.getChildren().add(itemBox);
    }

    result.getChildren().add(itemsBox);

    return result;
  }

  private VBox buildVitalTasks(ObjectiveViewModel model) {
    var items = model.getChildren().stream().filter(x -> x.getType() == ProgramTaskType.Vital)
        .sorted(Comparator.comparing(ObjectiveViewModel::getNumber)).collect(Collectors.toList());
    if (items.size() == 0) {
      return new VBox();
    }

    var result = new VBox();
    result.setSpacing(10);

    var header = new Label("Жизененноважные задачи");
    header.getStyleClass().add("program-section-label");

    result.getChildren().add(header);

    var itemsBox = new VBox();
    itemsBox.setSpacing(25);
    for (var item : items) {
      var itemBox = buildViewChildTask(item, ProgramTaskType.Vital);
      itemsBox.getChildren().add(itemBox);
    }

    result.getChildren().add(itemsBox);

    return result;
  }

  private VBox buildWorkingTasks(ObjectiveViewModel model) {
    var items = model.getChildren().stream().filter(x -> x.getType() == ProgramTaskType.WorkingTask)
        .sorted(Comparator.comparing(ObjectiveViewModel::getNumber)).collect(Collectors.toList());
    if (items.size() == 0) {
      return new VBox();
    }

    var result = new VBox();
    result.setSpacing(10);

    var header = new Label("Рабочие задачи");
    header.getStyleClass().add("program-section-label");

    result.getChildren().add(header);

    var itemsBox = new VBox();
    itemsBox.setSpacing(25);
    for (var item : items) {
      var itemBox = buildViewChildTask(item, ProgramTaskType.WorkingTask);
      itemsBox.getChildren().add(itemBox);
    }

    result.getChildren().add(itemsBox);

    return result;
  }

  private VBox buildProductionTasks(ObjectiveViewModel model) {
    var items = model.getChildren().stream().filter(x -> x.getType() == ProgramTaskType.Production)
        .sorted(Comparator.comparing(ObjectiveViewModel::getNumber)).collect(Collectors.toList());
    if (items.size() == 0) {
      return new VBox();
    }

    var result = new VBox();
    result.setSpacing(10);

    var header = new Label("Производственные задачи");
    header.getStyleClass().add("program-section-label");

    result.getChildren().add(header);

    var itemsBox = new VBox();
    itemsBox.setSpacing(25);
    for (var item : items) {
      var itemBox = buildViewChildTask(item, ProgramTaskType.Production);
      itemsBox.getChildren().add(itemBox);
    }

    result.getChildren().add(itemsBox);

    return result;
  }

  /**
   * Builds one task block: ordinal and goal on top, then performer, deadline and an optional
   * report link. It reads this.program, which is the model updateViewPane was given when called
   * from there.
   */
  private VBox buildViewChildTask(ObjectiveViewModel item, ProgramTaskType type) {
    var result = new VBox();
    result.setSpacing(5);

    var topBox = new HBox();
    topBox.setAlignment(Pos.TOP_LEFT);

    // The shown ordinal is the item's position among same-type children sorted by stored number,
    // matching the sorted order used to build the section. An item not found yields 0.
    var order = this.program.getValue().getChildren().stream()
        .filter(x -> x.getType() == type).sorted(Comparator.comparing(ObjectiveViewModel::getNumber))
        .collect(Collectors.toList()).indexOf(item) + 1;
    var number = new Label(String.format("%d.", order));
    number.getStyleClass().add("program-text-label");

    var mainGoal = new Label(item.getGoal());
    mainGoal.getStyleClass().add("program-text-label");
    mainGoal.setWrapText(true);
    HBox.setHgrow(mainGoal, Priority.ALWAYS);

    topBox.getChildren().addAll(number, mainGoal);

    var responsibleHeader = new Label("Ответственный за задачу:");
    responsibleHeader.setPrefWidth(200);
    responsibleHeader.getStyleClass().add("program-text-label");
    responsibleHeader.setAlignment(Pos.TOP_RIGHT);

    var responsibleName = item.getPerformer() == null
        ? "Отсутствует"
        : item.getPerformer().getName();
    var responsibleLabel = new Label(responsibleName);
    responsibleLabel.setPrefWidth(200);
    responsibleLabel.setWrapText(true);
    responsibleLabel.getStyleClass().add("program-text-label");
    responsibleLabel.getStyleClass().add("responsible-label");

    var changeDeadline = new MFXButton("ИЗМЕНИТЬ");
    // Same rule as for the program itself, applied to this task's own status and performer.
    changeDeadline.setVisible(item.getStatus() == TaskStatus.Draft
            && item.getPerformer() != null && item.getPerformer().getId() == getSelectedTerminal().getId());
    changeDeadline.setOnAction(event -> showChangeDeadlineDialog(item));

    var deadlineHeader = new Label("Выполнить до:");
    deadlineHeader.setPrefWidth(200);
    deadlineHeader.getStyleClass().add("program-text-label");
    deadlineHeader.setAlignment(Pos.TOP_RIGHT);

    var deadlineText = item.getDeadline() == null
        ? "Не указано"
        : DateTimeConverter.toString(item.getDeadline(), "dd.MM.yyyy");
    var deadlineLabel = new Label(deadlineText);
    deadlineLabel.setPrefWidth(250);
    deadlineLabel.getStyleClass().add("program-text-label");

    var responsibleBox = new HBox(responsibleHeader, responsibleLabel);
    var deadlineBox = new HBox(deadlineHeader, deadlineLabel, changeDeadline);
    var infoBox = new VBox(responsibleBox, deadlineBox);
    infoBox.setSpacing(5);
    infoBox.setAlignment(Pos.TOP_LEFT);

    var freeSpace = new Pane();
    HBox.setHgrow(freeSpace, Priority.ALWAYS);

    var bottomBox = new HBox();
    bottomBox.setPadding(new Insets(5, 0, 0, 0));
    bottomBox.getChildren().addAll(freeSpace, infoBox);

    result.getChildren().addAll(topBox, bottomBox);

    // The first document of type Report is captured when the block is built; the button shows only
    // if such a document exists and allowedReports is true.
    var report = item.getDocuments().stream()
        .filter(x -> x.getType() == DocumentType.Report)
        .findFirst().orElse(null);

    var reportButton = new MFXButton("ПЕРЕЙТИ К ОТЧЁТУ ОБ ИСПОЛНЕНИИ");
    reportButton.getStyleClass().add("report-button");
    // managed follows visible, so a hidden report button takes no vertical space.
    reportButton.managedProperty().bind(reportButton.visibleProperty());
    reportButton.visibleProperty().bind(Bindings.createBooleanBinding(() -> allowedReports.get()
        && report != null, this.allowedReports));
    reportButton.setOnAction(event -> fireEvent(new ProgramViewerShowReportEvent(report)));

    result.getChildren().add(reportButton);

    return result;
  }

  /**
   * Two animations run in sequence: the outgoing pane fades and is hidden first, and only its
   * onFinished starts fading in the other pane, so both are never shown half-faded together.
   */
  private void updateMode(EditingMode mode) {
    ChangeVisibilityAnimation hide;

    if (mode == EditingMode.VIEW) {
      updateViewPane(this.program.getValue());
      // The edit form is refilled too, so edits abandoned with × are not what the view-mode launch checks.
      loadModelIntoEditingPane(this.program.getValue());

      hide = new ChangeVisibilityAnimation(this.contentPane, this.edit, true);
      hide.setOnFinished(event -> {
        var show = new ChangeVisibilityAnimation(this.contentPane, this.view, false);
        show.play();
      });
    } else {
      // Entering EDIT refills the form from the model, so it always starts from the model's
      // current values; the view pane is left as it was.
      loadModelIntoEditingPane(this.program.getValue());

      hide = new ChangeVisibilityAnimation(this.contentPane, this.view, true);
      hide.setOnFinished(event -> {
        var show = new ChangeVisibilityAnimation(this.contentPane, this.edit, false);
        show.play();
      });
    }

    hide.play();
  }

  /**
   * The argument is not used: every toggle reverses the rows, so two toggles restore the order.
   * Paired with commit()'s numbering, each task keeps its number: rows A, B, C forward get 1, 2,
   * 3; after a toggle the rows are C, B, A and reverse numbering gives C=3, B=2, A=1.
   */
  private void updateFromTopToBottom(boolean nv) {
    var workingCollection = FXCollections.observableArrayList(this.editItemsContainer.getChildren());
    Collections.reverse(workingCollection);
    this.editItemsContainer.getChildren().setAll(workingCollection);
  }

  private void saveProgram() {
    // The form is copied into the model first so the event carries the edited values.
    commit();

    fireEvent(new ProgramViewerSaveProgramEvent(this, this.program.getValue(), false));
  }

  /**
   * Each field is validated into its own variable rather than in one short-circuit expression, so
   * every validation label is updated even after an earlier failure.
   */
  private boolean validate() {
    var nameValidated = ValidatorUtility.validateField(this.name, this.nameValidationLabel);
    var performerValidated = ValidatorUtility.validateField(this.performer, this.performerValidationLabel);
    var goalValidated = ValidatorUtility.validateField(this.goal, this.goalValidationLabel);
    var deadlineValidated = ValidatorUtility.validateField(this.deadline, this.deadlineValidationLabel);

    var childValidated = true;
    // Every row is validated rather than stopping at the first failure, so each row can show its
    // own state.
    for (var child : this.editItemsContainer.getChildren().stream()
            .filter(x -> x instanceof ProgramViewerObjectiveItem).collect(Collectors.toList())) {
      var item = (ProgramViewerObjectiveItem) child;
      if (!item.validate()) {
        childValidated = false;
      }


    }

    return nameValidated && performerValidated && goalValidated && deadlineValidated && childValidated;
  }

  /**
   * Writes the form back into the existing model object. Each row then gets its final number from
   * its screen position: forward order gives i + 1, reverse gives childCount - i, so 3 rows
   * reversed number 3, 2, 1 from the top. Then the row's own commit is called.
   */
  private void commit() {
    if (this.program.getValue() == null) {
      return;
    }

    this.program.getValue().setName(this.name.getText());
    this.program.getValue().setPerformer(
        this.performer.getSelectionModel().getSelectedItem());
    this.program.getValue().setDescription(this.description.getText());
    this.program.getValue().setGoal(this.goal.getText());
    this.program.getValue().setDeadline(this.deadline.getValue());

    int childCount = this.editItemsContainer.getChildren().size();
    for (var i = 0; i < childCount; i++) {
      // The cast relies on editItemsContainer holding only ProgramViewerObjectiveItem rows, which
      // addTask and loadModelIntoEditingPane ensure.
      var item = (ProgramViewerObjectiveItem) this.editItemsContainer.getChildren().get(i);
      item.getValue().setNumber(this.fromTopToBottom.get() ? i + 1 : childCount - i);
      item.commit();
      // Membership is checked by reference, so tasks already in the model are not added twice;
      // only tasks created by addTask get appended here.
      if (this.program.getValue().getChildren().stream().noneMatch(x -> x == item.getValue())) {
        this.program.getValue().getChildren().add(item.getValue());
      }
    }
  }

  /**
   * Uses addEventHandler, so each call adds another handler instead of replacing a previous one.
   */
  public final void setOnProgramSaved(EventHandler<? super ProgramViewerSaveProgramEvent> value) {
    addEventHandler(ProgramViewerSaveProgramEvent.PROGRAM_VIEWER_SAVE_PROGRAM_EVENT_TYPE, value);
  }

  public final void setOnProgramDeleted(EventHandler<? super ProgramViewerDeleteProgramEvent> value) {
    addEventHandler(ProgramViewerDeleteProgramEvent.PROGRAM_VIEWER_DELETE_PROGRAM_EVENT_TYPE, value);
  }

  public final void setOnProgramLaunched(EventHandler<? super ProgramViewerLaunchProgramEvent> value) {
    addEventHandler(ProgramViewerLaunchProgramEvent.PROGRAM_VIEWER_LAUNCH_PROGRAM_EVENT_TYPE, value);
  }

  public final void setOnProgramFinished(EventHandler<? super ProgramViewerFinishProgramEvent> value) {
    addEventHandler(ProgramViewerFinishProgramEvent.PROGRAM_VIEWER_FINISH_PROGRAM_EVENT_TYPE, value);
  }

  /**
   * Receives the event fired by the change-deadline dialog's confirm button.
   */
  public final void setOnObjectiveDeadline(EventHandler<? super ProgramViewerChangeDeadlineEvent> value) {
    addEventHandler(ProgramViewerChangeDeadlineEvent.PROGRAM_VIEWER_CHANGE_DEADLINE_EVENT_TYPE, value);
  }

  /**
   * Reruns updateValue with the current program, which is needed after in-place model changes or a
   * new selected terminal since neither fires a change. In EDIT this drops back to VIEW.
   */
  public void refresh() {
    updateValue(getProgram());
  }

  /**
   * With visible=true the node goes from opacity 1 through 0.5 to 0 and becomes invisible and
   * unmanaged only at the final keyframe, so true means hide. With visible=false opacity rises
   * from 0 to 1, but the node stays invisible and unmanaged until the final keyframe, when it is
   * shown at full opacity.
   */
  private static class ChangeVisibilityAnimation extends CachedTransition {
    ChangeVisibilityAnimation(StackPane view, Node control, boolean visible) {
      super(view, new Timeline(new KeyFrame(Duration.millis(0),
          new KeyValue(control.opacityProperty(), visible ? 1 : 0, Interpolator.EASE_BOTH),
          new KeyValue(control.visibleProperty(), visible, Interpolator.DISCRETE),
          new KeyValue(control.managedProperty(), visible, Interpolator.DISCRETE)),
          new KeyFrame(Duration.millis(500),
              new KeyValue(control.opacityProperty(), 0.5, Interpolator.EASE_BOTH),
              new KeyValue(control.visibleProperty(), visible, Interpolator.DISCRETE),
              new KeyValue(control.managedProperty(), visible, Interpolator.DISCRETE)),
          new KeyFrame(Duration.millis(1000),
              new KeyValue(control.opacityProperty(), visible ? 0 : 1, Interpolator.EASE_BOTH),
              new KeyValue(control.visibleProperty(), !visible, Interpolator.DISCRETE),
              new KeyValue(control.managedProperty(), !visible, Interpolator.DISCRETE))));
      // The transition runs for 0.25 seconds; the 0, 500 and 1000 millisecond keyframes mark its
      // start, middle and end.
      setCycleDuration(Duration.seconds(0.25));
      setDelay(Duration.seconds(0));
    }
  }

  /**
   * Holds the dialog most recently shown so the content's buttons can close it; each
   * showChangeDeadlineDialog call replaces it.
   */
  private JFXDialog changeDeadlineDialog;

  private void showChangeDeadlineDialog(ObjectiveViewModel objective) {
    this.changeDeadlineDialog = new JFXDialog();
    // The dialog is placed inside this control rather than a separate window.
    this.changeDeadlineDialog.setDialogContainer(this);
    this.changeDeadlineDialog.setTransitionType(JFXDialog.DialogTransition.CENTER);
    this.changeDeadlineDialog.setContent(new ChangeDeadlineDialogContent(objective));

    this.changeDeadlineDialog.show();
  }

  /**
   * An inner, non-static class, so it can close the enclosing viewer's dialog and pass
   * ProgramViewer.this into the event. The unqualified fireEvent it calls is this content pane's
   * own, inherited from Node.
   */
  private class ChangeDeadlineDialogContent extends StackPane {

    private final Property<LocalDate> deadline = new SimpleObjectProperty<>(null);

    public Property<LocalDate> deadlineProperty() {
      return deadline;
    }

    public LocalDate getDeadline() {
      return deadlineProperty().getValue();
    }

    public void setDeadline(LocalDate deadline) {
      deadlineProperty().setValue(deadline);
    }

    private final Property<ObjectiveViewModel> objective = new SimpleObjectProperty<>(null);

    public Property<ObjectiveViewModel> objectiveProperty() {
      return objective;
    }

    public ObjectiveViewModel getObjective() {
      return objectiveProperty().getValue();
    }

    public void setObjective(ObjectiveViewModel objective) {
      objectiveProperty().setValue(objective);
    }

    public ChangeDeadlineDialogContent(ObjectiveViewModel objective) {
      setObjective(objective);
      // The objective must be non-null because its deadline is read at once; the picker starts
      // from that deadline.
      setDeadline(objective.getDeadline());

      getStyleClass().add("gm-dialog-pane");

      buildControls();
    }

    private void buildControls() {
      var content = new VBox();
      content.setSpacing(20);

      var header = new Label("Редактирование задачи");
      header.getStyleClass().add("title");

      var deadline = new MFXDatePicker();
      deadline.setFloatingText("Срок исполнения");
      deadline.setFloatMode(FloatMode.BORDER);
      deadline.setValue(getDeadline());
      // Bound after setValue so the initial deadline is kept. While bound the property cannot be
      // set, so setDeadline would throw from here on.
      deadlineProperty().bind(deadline.valueProperty());

      var btnConfirm = new MFXButton("ИЗМЕНИТЬ");
      btnConfirm.getStyleClass().add("action");
      // The dialog closes first, then the event carries the objective and the chosen date, which
      // is null if the picker was cleared. The objective itself is not changed here; handlers do
      // that.
      btnConfirm.setOnAction(event -> {
        changeDeadlineDialog.close();

        fireEvent(new ProgramViewerChangeDeadlineEvent(ProgramViewer.this, getObjective(), getDeadline()));
      });

      var btnCancel = new MFXButton("ОТМЕНА");
      btnCancel.getStyleClass().add("action");
      // Cancel only closes the dialog and fires no event.
      btnCancel.setOnAction(event -> changeDeadlineDialog.close());

      var actions = new HBox(btnCancel, btnConfirm);
      actions.setSpacing(10);
      actions.setAlignment(Pos.CENTER_RIGHT);

      content.getChildren().addAll(header, deadline, actions);

      this.getChildren().add(content);
    }
  }
}
