/*
 * Builds and runs a JavaFX planning window with five sections: strategies, programs, progress
 * board, weekly plan and strategy archive. Only the section that matches the model's current
 * section is visible. The constructor works in a fixed order. createLayout builds the root, the
 * organization header, the section toggles and five empty tab boxes. createControls fills those
 * boxes. initializeEvents then binds every control to PlanningModel properties and routes buttons
 * and control events to PlanningController. Values flow from the model into the controls through
 * one-way bindings, while user selections are written back into the model, whose change listeners
 * then call the controller. show() builds the Scene on first use and reuses the same Stage on
 * later calls.
 */
package com.selnenia.goodmanagement.app.views;

import com.dlsc.gemsfx.ExpandingTextArea;
import com.jfoenix.controls.JFXDialog;
import com.jfoenix.controls.JFXDialogLayout;
import com.jfoenix.effects.JFXDepthManager;
import com.selnenia.goodmanagement.api.enums.DocumentType;
import com.selnenia.goodmanagement.api.enums.HoldingPermission;
import com.selnenia.goodmanagement.api.enums.Permission;
import com.selnenia.goodmanagement.api.enums.TaskStatus;
import com.selnenia.goodmanagement.app.Main;
import com.selnenia.goodmanagement.app.controllers.PlanningController;
import com.selnenia.goodmanagement.app.models.PlanningModel;
import com.selnenia.goodmanagement.app.tools.WindowManager;
import com.selnenia.goodmanagement.classes.application.ApplicationTerminal;
import com.selnenia.goodmanagement.classes.models.OrganizationViewModel;
import com.selnenia.goodmanagement.classes.models.TerminalViewModel;
import com.selnenia.goodmanagement.classes.models.planning.ObjectiveViewModel;
import com.selnenia.goodmanagement.classes.tools.ApplicationProperties;
import com.selnenia.goodmanagement.classes.tools.PermissionChecker;
import com.selnenia.goodmanagement.classes.tools.WeakListenerManager;
import com.selnenia.goodmanagement.controls.AlertButton;
import com.selnenia.goodmanagement.controls.Carousel;
import com.selnenia.goodmanagement.controls.GMContainer;
import com.selnenia.goodmanagement.controls.ResourceManager;
import com.selnenia.goodmanagement.controls.TerminalSwitch;
import com.selnenia.goodmanagement.controls.animations.basic.VisibilityAnimation;
import com.selnenia.goodmanagement.controls.animations.planning.ColumnMaximizeAnimation;
import com.selnenia.goodmanagement.controls.animations.planning.ColumnMinimizeAnimation;
import com.selnenia.goodmanagement.controls.animations.planning.RowMaximizeAnimation;
import com.selnenia.goodmanagement.controls.animations.planning.RowMinimizeAnimation;
import com.selnenia.goodmanagement.controls.enums.EditingMode;
import com.selnenia.goodmanagement.controls.events.BlockItemCreateObjectiveEvent;
import com.selnenia.goodmanagement.controls.events.BlockItemCreateOrderEvent;
import com.selnenia.goodmanagement.controls.events.BlockItemSendMessageEvent;
import com.selnenia.goodmanagement.controls.fonts.IconCode;
import com.selnenia.goodmanagement.controls.planning.DepartmentBattlePlan;
import com.selnenia.goodmanagement.controls.planning.GoalsViewer;
import com.selnenia.goodmanagement.controls.planning.IdeaViewer;
import com.selnenia.goodmanagement.controls.planning.NotesViewer;
import com.selnenia.goodmanagement.controls.planning.PlanningBoard;
import com.selnenia.goodmanagement.controls.planning.ProgramList;
import com.selnenia.goodmanagement.controls.planning.ProgramViewer;
import com.selnenia.goodmanagement.controls.planning.StrategyArchiveViewer;
import com.selnenia.goodmanagement.controls.planning.StrategyViewer;
import com.selnenia.goodmanagement.controls.utils.IconButtonBuilder;
import com.selnenia.goodmanagement.controls.utils.Theme;

import io.github.palexdev.materialfx.controls.MFXButton;

import java.time.LocalDate;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TextArea;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.effect.BlurType;
import javafx.scene.effect.DropShadow;
import javafx.scene.image.Image;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.RowConstraints;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Text;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;
import javafx.util.StringConverter;

import jiconfont.javafx.IconNode;

/**
 * Holds no planning data of its own, only control references and two dialog fields. State is read
 * from model, and every load, save or dialog request is passed to controller.
 */
public class PlanningView {
    private final PlanningController controller;

    private final PlanningModel model;
    /**
     * One Stage per view instance. show() reuses it, so the scene, title, icon and window handlers
     * are attached only on the first call.
     */
    private final Stage stage = new Stage();

    /**
     * Every change listener in this class is registered through this manager rather than directly
     * on the property.
     */
    private final WeakListenerManager listenerManager = new WeakListenerManager();

    /**
     * Root of the whole view. It also serves as the container for the JFXDialogs, the alert button
     * and the layout animations.
     */
    private StackPane view;

    private GridPane ideaAndStrategyBox, strategyTabBox, programListsBox;
    private HBox boardTabView, strategyTabView, programsTabView, weeklyTabView, archiveTabView;
    private GMContainer goalsBox, strategyIdeaBox, strategyStrategyBox, programsListBox, organizationBattlePlanBox, terminalBattlePlanBox, battlePlanNotesBox;
    private MFXButton maximizeGoalsButton, editGoalsButton, cancelGoalsButton, commitGoalsButton;
    private MFXButton maximizeIdeaButton, editIdeaButton, cancelIdeaButton, commitIdeaButton;
    private MFXButton maximizeStrategyButton, editStrategyButton, cancelStrategyButton, commitStrategyButton;
    private MFXButton editNotesButton, addNotesButton, cancelNotesButton, commitNotesButton;
    private MFXButton btnProgramSearch, addNewProgramButton;
    private ProgramList lstPrograms;
    private AlertButton alertButton;
    private PlanningBoard planningBoard;
    private GoalsViewer goalsViewer;
    private IdeaViewer ideaViewer;
    private StrategyViewer strategyViewer;
    private ProgramViewer programViewer;
    private DepartmentBattlePlan organizationBattlePlan, terminalBattlePlan;
    private NotesViewer notesViewer;
    private StrategyArchiveViewer strategyArchiveViewer;

    /**
     * Both dialogs are rebuilt each time they are opened, and the field is overwritten. The
     * buttons inside a dialog read this field only when clicked, so they act on the dialog that
     * was built last.
     */
    private JFXDialog saveGoalAsObjectiveDialog, createProgramDialog;

    private Carousel<OrganizationViewModel> crsOrganizations;
    private ComboBox<TerminalViewModel> cmbBattlePlanTerminals;
    /**
     * Replaced every time buildProgramCreationDialog runs. The dialog's open and create handlers
     * read the field when they fire, so they see the text area of the current dialog.
     */
    private ExpandingTextArea createProgramNameField;

    /**
     * Small terminal switcher placed over the left edge of the organization carousel. Its state
     * comes from the model, and its changes return to the model through an event.
     */
    private TerminalSwitch details;

    /**
     * The order is required. createControls adds into the tab HBoxes that createLayout creates,
     * and initializeEvents dereferences every control field, so running it earlier would throw
     * NullPointerException.
     */
    public PlanningView(PlanningController controller, PlanningModel model) {
        this.controller = controller;
        this.model = model;

        createLayout();
        createControls();
        initializeEvents();
    }

    private void createLayout() {
        view = new StackPane();

        // If the stylesheet resource is missing, construction fails at once with a
        // NullPointerException.
        view.getStylesheets().add(Objects.requireNonNull(Main.class.getResource("css/PlanningView.css")).toExternalForm());

        var vbxContent = buildControlPane();

        view.getChildren().add(vbxContent);
    }

    private VBox buildControlPane() {
        var result = new VBox();

        var organizations = buildOrganizations();
        var section = buildSections();
        // Header, section toggles and tab container are stacked vertically. Only the container is
        // given vertical grow (in buildContainer), so it takes all the remaining height.
        var container = buildContainer();

        result.getChildren().addAll(organizations, section, container);

        return result;
    }

    private HBox buildOrganizations() {
        var result = new HBox();

        result.setPadding(new Insets(5, 5, 5, 10));
        result.setFillHeight(true);
        result.setAlignment(Pos.CENTER_LEFT);
        result.setSpacing(5);

        result.getStyleClass().add("organization-header-pane");

        // Items and selection are wired in initializeLayoutEvents, after the model bindings exist.
        crsOrganizations = new Carousel<>();

        details = new TerminalSwitch();
        // Both properties are bound, so the switch cannot set its selected terminal itself. A user
        // choice comes back through setOnTerminalChanged in initializeGeneralEvents, which writes
        // model.selectedTerminal, and this binding then updates the switch.
        details.selectedTerminalProperty().bind(model.selectedTerminalProperty());
        details.terminalsProperty().bind(model.userTerminalsProperty());
        // Min and max are both 30, so the switch keeps a fixed 30 by 30 size regardless of the
        // StackPane's size.
        details.setMaxSize(30, 30);
        details.setMinSize(30, 30);
        // Aligned to the left so that, inside the shared StackPane, the switch overlays the start
        // of the carousel instead of its centre.
        StackPane.setAlignment(details, Pos.CENTER_LEFT);
        StackPane.setMargin(details, new Insets(0, 0, 0, 0));

        var content = new StackPane();
        content.getChildren().addAll(crsOrganizations, details);

        HBox.setHgrow(content, Priority.ALWAYS);

        result.getChildren().addAll(content);

        return result;
    }

    private GridPane buildSections() {
        var result = new GridPane();

        // Five columns of 20 percent each add up to 100 percent, so the five section toggles share
        // the header width equally.
        result.getColumnConstraints().add(new ColumnConstraints());
        result.getColumnConstraints().add(new ColumnConstraints());
        result.getColumnConstraints().add(new ColumnConstraints());
        result.getColumnConstraints().add(new ColumnConstraints());
        result.getColumnConstraints().add(new ColumnConstraints());
        result.getColumnConstraints().get(0).setFillWidth(true);
        result.getColumnConstraints().get(0).setPercentWidth(20);
        result.getColumnConstraints().get(1).setFillWidth(true);
        result.getColumnConstraints().get(1).setPercentWidth(20);
        result.getColumnConstraints().get(2).setFillWidth(true);
        result.getColumnConstraints().get(2).setPercentWidth(20);
        result.getColumnConstraints().get(3).setFillWidth(true);
        result.getColumnConstraints().get(3).setPercentWidth(20);
        result.getColumnConstraints().get(4).setFillWidth(true);
        result.getColumnConstraints().get(4).setPercentWidth(20);

        var toggleGroupSections = buildToggleGroup();

        // Column indexes 0 to 4 follow the declaration order of PlanningSection, so each toggle
        // sits in the slot for its section.
        var tglStrategies = buildSectionToggle(toggleGroupSections, "СТРАТЕГИИ", PlanningSection.STRATEGIES, 0);
        var tglPrograms = buildSectionToggle(toggleGroupSections, "ПРОГРАММЫ", PlanningSection.PROGRAMS, 1);
        var tglBoard = buildSectionToggle(toggleGroupSections, "ДОСКА ПРОГРЕССА", PlanningSection.BOARD, 2);
        var tglWeek = buildSectionToggle(toggleGroupSections, "НЕДЕЛЬНЫЙ ПЛАН", PlanningSection.WEEK, 3);
        var tglArchive = buildSectionToggle(toggleGroupSections, "АРХИВ СТРАТЕГИЙ", PlanningSection.ARCHIVE, 4);

        // selectToggle only marks the toggle as selected and fires no ActionEvent, so
        // controller.updateSelectedSection is not called here. Which tab is visible at start
        // depends on the model's initial section value.
        toggleGroupSections.selectToggle(tglStrategies);

        result.getChildren().addAll(tglStrategies, tglPrograms, tglBoard, tglWeek, tglArchive);

        // Gaussian shadow with 26 percent black, radius 5, spread 0.05, offset 3 px downward.
        result.setEffect(new DropShadow(BlurType.GAUSSIAN, Color.rgb(0, 0, 0, 0.26), 5, 0.05, 0, 3));

        return result;
    }

    private ToggleGroup buildToggleGroup() {
        var result = new ToggleGroup();

        // Keeps one section always selected: re-selects the previous toggle when it gets deselected
        listenerManager.addChangeListener(result.selectedToggleProperty(), (obs, ov, nv) -> {
            if (nv == null && ov != null) {
                result.selectToggle((Toggle) ov);
            }
        });

        return result;
    }

    /**
     * A click on the toggle that is already selected deselects it. The group listener selects it
     * again, and onAction still fires, so the controller receives the same section once more.
     */
    private ToggleButton buildSectionToggle(ToggleGroup group, String header, PlanningSection section, int column) {
        var result = new ToggleButton(header);

        result.setMaxWidth(Double.MAX_VALUE);
        result.getStyleClass().add("section-toggle-button");
        // The lambda captures this toggle's section. Switching tabs therefore goes through the
        // controller, and the model's section value decides visibility.
        result.setOnAction(event -> controller.updateSelectedSection(section));

        GridPane.setColumnIndex(result, column);

        group.getToggles().add(result);

        return result;
    }

    private StackPane buildContainer() {
        var result = new StackPane();

        // Lets the tab area take all the height left under the header and the section toggles.
        VBox.setVgrow(result, Priority.ALWAYS);

        strategyTabView = new HBox();
        strategyTabView.setPadding(new Insets(5));

        programsTabView = new HBox();
        programsTabView.setPadding(new Insets(5));

        boardTabView = new HBox();
        boardTabView.setPadding(new Insets(5));

        weeklyTabView = new HBox();
        weeklyTabView.setPadding(new Insets(5));

        archiveTabView = new HBox();
        archiveTabView.setPadding(new Insets(5));

        // All five tab boxes are stacked in the same StackPane. initializeLayoutEvents binds each
        // one's visible and managed flags so that only one takes part in rendering and layout.
        result.getChildren().addAll(strategyTabView, programsTabView, boardTabView, weeklyTabView, archiveTabView);

        return result;
    }

    /**
     * Each call fills one of the HBoxes created by buildContainer and assigns the control fields
     * that initializeEvents later binds.
     */
    private void createControls() {
        createStrategyTab();

        createPlanningBoardTab();

        createProgramsTab();

        createWeeklyTab();

        createArchiveTab();
    }

    private void createStrategyTab() {
        goalsBox = buildGoals();

        ideaAndStrategyBox = buildIdeaAndStrategyBox();

        strategyTabBox = new GridPane();
        strategyTabBox.getColumnConstraints().add(new ColumnConstraints());
        strategyTabBox.getColumnConstraints().add(new ColumnConstraints());
        // Column 0 holds the goals at a fixed 325 px and never grows, while column 1 with idea and
        // strategy takes the rest. ColumnMaximizeAnimation and ColumnMinimizeAnimation later
        // receive the column 0 constraint.
        strategyTabBox.getColumnConstraints().get(0).setMinWidth(325);
        strategyTabBox.getColumnConstraints().get(0).setPrefWidth(325);
        strategyTabBox.getColumnConstraints().get(0).setHgrow(Priority.NEVER);
        strategyTabBox.getColumnConstraints().get(1).setHgrow(Priority.ALWAYS);
        strategyTabBox.getRowConstraints().add(new RowConstraints());
        strategyTabBox.getRowConstraints().get(0).setVgrow(Priority.ALWAYS);

        // Cell positions come from the column indexes set in buildGoals (0) and
        // buildIdeaAndStrategyBox (1).
        strategyTabBox.getChildren().addAll(goalsBox, ideaAndStrategyBox);

        HBox.setHgrow(strategyTabBox, Priority.ALWAYS);

        strategyTabView.getChildren().add(strategyTabBox);
    }

    /**
     * Creates the four goal actions in the order cancel, commit, edit, maximize.
     * initializeGoalsEvents binds their visibility and managed state to the editing mode, so only
     * the buttons for the current mode take space in the row.
     */
    private GMContainer buildGoals() {
        var result = new GMContainer("Цели");

        GridPane.setColumnIndex(result, 0);

        maximizeGoalsButton = IconButtonBuilder.Builder()
                .withContainerStyle(IconCode.FULLSCREEN)
                .withTooltip("Развернуть цели")
                .build();

        editGoalsButton = IconButtonBuilder.Builder()
                .withContainerStyle(IconCode.EDIT)
                .withTooltip("Редактировать цели")
                .build();

        cancelGoalsButton = IconButtonBuilder.Builder()
                .withContainerStyle(IconCode.CLOSE)
                .withTooltip("Отменить изменения")
                .build();

        commitGoalsButton = IconButtonBuilder.Builder()
                .withContainerStyle(IconCode.CHECK)
                .withTooltip("Подтвердить изменения")
                .build();

        var actions = new HBox(cancelGoalsButton, commitGoalsButton, editGoalsButton, maximizeGoalsButton);
        actions.setAlignment(Pos.CENTER_RIGHT);

        goalsViewer = new GoalsViewer();

        VBox.setVgrow(goalsViewer, Priority.ALWAYS);

        var content = new VBox(goalsViewer);

        result.setActions(actions);
        result.setContent(content);

        return result;
    }

    /**
     * Two rows of 50 percent each, idea on top and strategy below. The row animations in
     * changeIdeaLayout and changeStrategyLayout work on exactly these two row constraints, so
     * their indexes 0 and 1 must stay in this order.
     */
    private GridPane buildIdeaAndStrategyBox() {
        var result = new GridPane();
        result.getColumnConstraints().add(new ColumnConstraints());

        GridPane.setColumnIndex(result, 1);

        result.getRowConstraints().add(new RowConstraints());
        result.getRowConstraints().add(new RowConstraints());
        result.getColumnConstraints().get(0).setHgrow(Priority.ALWAYS);
        result.getRowConstraints().get(0).setPercentHeight(50);
        result.getRowConstraints().get(1).setPercentHeight(50);

        strategyIdeaBox = buildIdea();
        strategyStrategyBox = buildStrategy();

        result.getChildren().addAll(strategyIdeaBox, strategyStrategyBox);

        return result;
    }

    /**
     * Same four-button layout as the goals box. The visibility rules are bound in
     * initializeIdeaEvents.
     */
    private GMContainer buildIdea() {
        var result = new GMContainer("Краткосрочная цель");

        GridPane.setRowIndex(result, 0);

        maximizeIdeaButton = IconButtonBuilder.Builder()
                .withContainerStyle(IconCode.FULLSCREEN)
                .withTooltip("Развернуть краткосрочную цель")
                .build();

        editIdeaButton = IconButtonBuilder.Builder()
                .withContainerStyle(IconCode.EDIT)
                .withTooltip("Редактировать краткосрочную цель")
                .build();

        cancelIdeaButton = IconButtonBuilder.Builder()
                .withContainerStyle(IconCode.CLOSE)
                .withTooltip("Отменить изменения")
                .build();

        commitIdeaButton = IconButtonBuilder.Builder()
                .withContainerStyle(IconCode.CHECK)
                .withTooltip("Подтвердить изменения")
                .build();

        var actions = new HBox(cancelIdeaButton, commitIdeaButton, editIdeaButton, maximizeIdeaButton);
        actions.setAlignment(Pos.CENTER_RIGHT);

        ideaViewer = new IdeaViewer();

        VBox.setVgrow(ideaViewer, Priority.ALWAYS);

        var content = new VBox(ideaViewer);

        result.setActions(actions);
        result.setContent(content);

        return result;
    }

    /**
     * Same four-button layout as the idea box. The visibility rules are bound in
     * initializeStrategyEvents.
     */
    private GMContainer buildStrategy() {
        var result = new GMContainer("Стратегия");

        GridPane.setRowIndex(result, 1);

        maximizeStrategyButton = IconButtonBuilder.Builder()
                .withContainerStyle(IconCode.FULLSCREEN)
                .withTooltip("Развернуть стратегию")
                .build();

        editStrategyButton = IconButtonBuilder.Builder()
                .withContainerStyle(IconCode.EDIT)
                .withTooltip("Редактировать стратегию")
                .build();

        cancelStrategyButton = IconButtonBuilder.Builder()
                .withContainerStyle(IconCode.CLOSE)
                .withTooltip("Отменить изменения")
                .build();

        commitStrategyButton = IconButtonBuilder.Builder()
                .withContainerStyle(IconCode.CHECK)
                .withTooltip("Подтвердить изменения")
                .build();

        var actions = new HBox(cancelStrategyButton, commitStrategyButton, editStrategyButton, maximizeStrategyButton);
        actions.setAlignment(Pos.CENTER_RIGHT);

        strategyViewer = new StrategyViewer();

        VBox.setVgrow(strategyViewer, Priority.ALWAYS);

        var content = new VBox(strategyViewer);

        result.setActions(actions);
        result.setContent(content);

        return result;
    }

    /**
     * The fixed-width program list is on the left and the program viewer fills the remaining width
     * on the right.
     */
    private void createProgramsTab() {
        programListsBox = buildProgramsList();

        programViewer = new ProgramViewer();

        HBox.setHgrow(programViewer, Priority.ALWAYS);

        programsTabView.getChildren().addAll(programListsBox, programViewer);
    }

    private GridPane buildProgramsList() {
        var result = new GridPane();
        // 325 px matches the goals column width on the strategy tab.
        result.setMinWidth(325);
        result.setPrefWidth(325);

        HBox.setHgrow(result, Priority.NEVER);

        result.getColumnConstraints().add(new ColumnConstraints());
        result.getColumnConstraints().get(0).setFillWidth(true);

        result.getRowConstraints().add(new RowConstraints());
        result.getRowConstraints().get(0).setPercentHeight(100);
        result.getRowConstraints().get(0).setFillHeight(true);

        programsListBox = buildProgramListBox();

        result.getChildren().addAll(programsListBox);

        return result;
    }

    private GMContainer buildProgramListBox() {
        var result = new GMContainer("Программы");

        GridPane.setRowIndex(result, 0);
        GridPane.setRowSpan(result, 3);
        GridPane.setHgrow(result, Priority.ALWAYS);
        GridPane.setVgrow(result, Priority.ALWAYS);

        addNewProgramButton = IconButtonBuilder.Builder()
                .withContainerStyle(IconCode.ADD)
                .withTooltip("Добавить программу")
                .build();

        btnProgramSearch = IconButtonBuilder.Builder()
                .withContainerStyle(IconCode.SEARCH)
                .withTooltip("Поиск программы")
                .build();

        // lstPrograms is assigned further down in this method, but the lambda reads the field only
        // when the button is clicked, when it is already set.
        btnProgramSearch.setOnAction(event -> lstPrograms.setSearchEnabled(true));

        var actions = new HBox();
        actions.setAlignment(Pos.CENTER_RIGHT);
        actions.getChildren().addAll(addNewProgramButton, btnProgramSearch);

        lstPrograms = new ProgramList();
        lstPrograms.setMaxHeight(Double.MAX_VALUE);

        VBox.setVgrow(lstPrograms, Priority.ALWAYS);

        var content = new VBox(lstPrograms);

        result.setActions(actions);
        result.setContent(content);

        return result;
    }

    /**
     * The board alone fills the board tab. JFXDepthManager.pop applies JFoenix's raised-depth
     * styling to it.
     */
    private void createPlanningBoardTab() {
        planningBoard = new PlanningBoard();
        HBox.setHgrow(planningBoard, Priority.ALWAYS);

        JFXDepthManager.pop(planningBoard);

        boardTabView.getChildren().add(planningBoard);
    }

    private void createWeeklyTab() {
        var content = buildBattlePlans();

        HBox.setHgrow(content, Priority.ALWAYS);

        weeklyTabView.getChildren().add(content);
    }

    /**
     * Two 50 percent columns for the organization and department plans. The notes box is a third
     * child that stays hidden until it replaces one of the two plans in that plan's column.
     */
    private GridPane buildBattlePlans() {
        var result = new GridPane();

        result.getRowConstraints().add(new RowConstraints());
        result.getColumnConstraints().add(new ColumnConstraints());
        result.getColumnConstraints().add(new ColumnConstraints());
        result.getRowConstraints().get(0).setFillHeight(true);
        result.getRowConstraints().get(0).setVgrow(Priority.ALWAYS);
        result.getColumnConstraints().get(0).setFillWidth(true);
        result.getColumnConstraints().get(0).setPercentWidth(50);
        result.getColumnConstraints().get(1).setFillWidth(true);
        result.getColumnConstraints().get(1).setPercentWidth(50);

        organizationBattlePlanBox = buildOrganizationBattlePlan();
        terminalBattlePlanBox = buildTerminalBattlePlan();
        battlePlanNotesBox = buildBattlePlanNotes();

        result.getChildren().addAll(organizationBattlePlanBox, terminalBattlePlanBox, battlePlanNotesBox);

        return result;
    }

    private GMContainer buildOrganizationBattlePlan() {
        var result = new GMContainer("Недельный рабочий план организации");

        GridPane.setColumnIndex(result, 0);

        var btnDepartmentBattlePlanPreviousWeek = IconButtonBuilder.Builder()
                .withContainerStyle(IconCode.CHEVRON_LEFT)
                .withTooltip("Предыдущая неделя")
                .build();
        // Moves the shown date by exactly seven days, so the weekday is kept. Unlike the
        // department plan, there is no null guard here.
        btnDepartmentBattlePlanPreviousWeek.setOnAction(event -> organizationBattlePlan.setDate(organizationBattlePlan.getDate().minusDays(7)));

        var btnDepartmentBattlePlanNextWeek = IconButtonBuilder.Builder()
                .withContainerStyle(IconCode.CHEVRON_RIGHT)
                .withTooltip("Следующая неделя")
                .build();
        btnDepartmentBattlePlanNextWeek.setOnAction(event -> organizationBattlePlan.setDate(organizationBattlePlan.getDate().plusDays(7)));

        var btnDepartmentBattlePlanNotes = IconButtonBuilder.Builder()
                .withContainerStyle(IconCode.EVENT_NOTE)
                .withTooltip("Открыть заметки")
                .build();
        // Side.RIGHT makes the notes replace the department plan in column 1, so the organization
        // plan stays visible next to the notes.
        btnDepartmentBattlePlanNotes.setOnAction(event -> changeBattlePlanNotesLayout(btnDepartmentBattlePlanNotes, Side.RIGHT));

        var btnDepartmentBattlePlanSettings = IconButtonBuilder.Builder()
                .withContainerStyle(IconCode.SETTINGS)
                .withTooltip("Настройки рабочего плана организации")
                .build();
        // The dialog receives the plan control itself and the view root.
        btnDepartmentBattlePlanSettings.setOnAction(event -> controller.showOrganizationBattlePlanDialog(organizationBattlePlan, view));

        var actions = new HBox(btnDepartmentBattlePlanPreviousWeek, btnDepartmentBattlePlanNextWeek, btnDepartmentBattlePlanNotes, btnDepartmentBattlePlanSettings);
        actions.setAlignment(Pos.CENTER_RIGHT);

        organizationBattlePlan = new DepartmentBattlePlan();

        VBox.setVgrow(organizationBattlePlan, Priority.ALWAYS);

        var content = new VBox(organizationBattlePlan);

        result.setActions(actions);
        result.setContent(content);

        return result;
    }

    private GMContainer buildTerminalBattlePlan() {
        var result = new GMContainer("Недельный рабочий план подразделения");

        GridPane.setColumnIndex(result, 1);

        var btnDepartmentBattlePlanPreviousWeek = IconButtonBuilder.Builder()
                .withContainerStyle(IconCode.CHEVRON_LEFT)
                .withTooltip("Предыдущая неделя")
                .build();
        btnDepartmentBattlePlanPreviousWeek.setOnAction(event -> {
            // Week navigation does nothing until a department has been chosen in the combo box.
            if (terminalBattlePlan.getTerminal() != null)
                terminalBattlePlan.setDate(terminalBattlePlan.getDate().minusDays(7));
        });

        var btnDepartmentBattlePlanNextWeek = IconButtonBuilder.Builder()
                .withContainerStyle(IconCode.CHEVRON_RIGHT)
                .withTooltip("Следующая неделя")
                .build();
        btnDepartmentBattlePlanNextWeek.setOnAction(event -> {
            if (terminalBattlePlan.getTerminal() != null)
                terminalBattlePlan.setDate(terminalBattlePlan.getDate().plusDays(7));
        });

        var btnDepartmentBattlePlanNotes = IconButtonBuilder.Builder()
                .withContainerStyle(IconCode.EVENT_NOTE)
                .withTooltip("Открыть заметки")
                .build();
        btnDepartmentBattlePlanNotes.setOnAction(event -> changeBattlePlanNotesLayout(btnDepartmentBattlePlanNotes, Side.LEFT));

        var btnDepartmentBattlePlanSettings = IconButtonBuilder.Builder()
                .withContainerStyle(IconCode.SETTINGS)
                .withTooltip("Настройки рабочего плана подразделения")
                .build();
        btnDepartmentBattlePlanSettings.setOnAction(event -> controller.showTerminalBattlePlanDialog(terminalBattlePlan, view));

        var actions = new HBox(btnDepartmentBattlePlanPreviousWeek, btnDepartmentBattlePlanNextWeek, btnDepartmentBattlePlanNotes, btnDepartmentBattlePlanSettings);
        actions.setAlignment(Pos.CENTER_RIGHT);

        cmbBattlePlanTerminals = new ComboBox<>();
        // Display-only converter. A null item shows a placeholder label, and a null or blank
        // sub-unit name shows a generic name label.
        cmbBattlePlanTerminals.setConverter(new StringConverter<>() {
            @Override
            public String toString(TerminalViewModel object) {
                if (object == null) return "Подразделение не выбрано";

                return object.getSubUnitName() == null || object.getSubUnitName().isBlank() ? "Безымянное подразделение" : object.getSubUnitName();
            }

            @Override
            public TerminalViewModel fromString(String string) {
                // The combo box is never made editable here, so typed text is never converted back
                // into an item.
                return null;
            }
        });
        cmbBattlePlanTerminals.setMaxWidth(Double.MAX_VALUE);

        var terminalBox = new HBox(cmbBattlePlanTerminals);
        VBox.setMargin(terminalBox, new Insets(5.0, 0, 5.0, 5.0));
        terminalBox.setAlignment(Pos.CENTER_RIGHT);

        terminalBattlePlan = new DepartmentBattlePlan();

        VBox.setVgrow(terminalBattlePlan, Priority.ALWAYS);

        // The department chooser sits above the plan, and the plan takes the remaining height.
        var content = new VBox(terminalBox, terminalBattlePlan);

        result.setActions(actions);
        result.setContent(content);

        return result;
    }

    private GMContainer buildBattlePlanNotes() {
        var result = new GMContainer("Заметки");
        // Hidden and unmanaged, so at start the two plans fill both columns. No column index is
        // set here; showBattlePlanNotes assigns it just before the box is shown.
        result.setVisible(false);
        result.setManaged(false);

        editNotesButton = IconButtonBuilder.Builder()
                .withContainerStyle(IconCode.EDIT)
                .withTooltip("Редактировать заметки")
                .build();

        addNotesButton = IconButtonBuilder.Builder()
                .withContainerStyle(IconCode.ADD)
                .withTooltip("Добавить заметку")
                .build();

        cancelNotesButton = IconButtonBuilder.Builder()
                .withContainerStyle(IconCode.CLOSE)
                .withTooltip("Отменить изменения")
                .build();

        commitNotesButton = IconButtonBuilder.Builder()
                .withContainerStyle(IconCode.CHECK)
                .withTooltip("Подтвердить изменения")
                .build();

        // Edit is shown in VIEW mode, and add, cancel and commit in EDIT mode, according to the
        // bindings in initializeBattlePlanEvents.
        var actions = new HBox(editNotesButton, addNotesButton, cancelNotesButton, commitNotesButton);
        actions.setAlignment(Pos.CENTER_RIGHT);

        notesViewer = new NotesViewer();

        VBox.setVgrow(notesViewer, Priority.ALWAYS);

        var content = new VBox(notesViewer);
        content.setFillWidth(true);

        result.setActions(actions);
        result.setContent(content);

        return result;
    }

    private void createArchiveTab() {
        strategyArchiveViewer = new StrategyArchiveViewer();

        HBox.setHgrow(strategyArchiveViewer, Priority.ALWAYS);

        archiveTabView.getChildren().add(strategyArchiveViewer);
    }

    /**
     * Runs after every control exists. Each initializer binds one area's controls to model
     * properties and connects their actions to the controller.
     */
    private void initializeEvents() {
        initializeGeneralEvents();
        initializeLayoutEvents();
        initializeGoalsEvents();
        initializeIdeaEvents();
        initializeStrategyEvents();
        initializeProgramsEvents();
        initializeBoardEvents();
        initializeBattlePlanEvents();
        initializeStrategyArchiveEvents();
    }

    private void initializeGeneralEvents() {
        // Any change of the selected organization reloads through controller.initialize. Exception
        // messages from the model appear as alerts.
        listenerManager.addChangeListener(model.selectedOrganizationProperty(), (obs, ov, nv) -> controller.initialize());
        listenerManager.addChangeListener(model.exceptionMessageProperty(), (obs, ov, nv) -> showError(nv));

        // The switch cannot write its bound property, so the chosen terminal is pushed into the
        // model, and the binding reflects it back.
        details.setOnTerminalChanged(event -> model.setSelectedTerminal(event.getValue()));
        // On a terminal change, the organization is reset to the holding organization whose id
        // equals the id of the application user's organization terminal. If none matches, the
        // selection is left unchanged. When the selection does change, the listener above also
        // runs controller.initialize before the explicit call below.
        listenerManager.addChangeListener(model.selectedTerminalProperty(), (obs, ov, nv) -> {
            model.getHoldingOrganizations().stream()
                    .filter(x -> x.getId() == ApplicationProperties.getApplicationUser().getOrganizationTerminal().getId())
                    .findFirst()
                    .ifPresent(userOrganization -> model.selectedOrganizationProperty().setValue(userOrganization));

            // Organizations are refreshed from the holding list before the reload.
            controller.updateOrganizations(model.getHoldingOrganizations());
            controller.initialize();
        });
    }

    private void initializeLayoutEvents() {
        // Each tab is visible only when the model's section equals its constant. Binding managed
        // to visible removes hidden tabs from layout. For example, section WEEK leaves only
        // weeklyTabView shown and measured.
        strategyTabView.visibleProperty().bind(Bindings.createBooleanBinding(() -> model.getSection() == PlanningSection.STRATEGIES, model.sectionProperty()));
        strategyTabView.managedProperty().bind(strategyTabView.visibleProperty());
        programsTabView.visibleProperty().bind(Bindings.createBooleanBinding(() -> model.getSection() == PlanningSection.PROGRAMS, model.sectionProperty()));
        programsTabView.managedProperty().bind(programsTabView.visibleProperty());
        boardTabView.visibleProperty().bind(Bindings.createBooleanBinding(() -> model.getSection() == PlanningSection.BOARD, model.sectionProperty()));
        boardTabView.managedProperty().bind(boardTabView.visibleProperty());
        weeklyTabView.visibleProperty().bind(Bindings.createBooleanBinding(() -> model.getSection() == PlanningSection.WEEK, model.sectionProperty()));
        weeklyTabView.managedProperty().bind(weeklyTabView.visibleProperty());
        archiveTabView.visibleProperty().bind(Bindings.createBooleanBinding(() -> model.getSection() == PlanningSection.ARCHIVE, model.sectionProperty()));
        archiveTabView.managedProperty().bind(archiveTabView.visibleProperty());

        // One-way binding, so the carousel's items always follow the model's organizations list.
        crsOrganizations.itemsProperty().bind(model.organizationsProperty());

        // Two-way sync through listeners. A carousel pick goes to the controller, and a model
        // change selects the item in the carousel. Change listeners fire only on an actual change,
        // so reselecting the same organization does not loop.
        listenerManager.addChangeListener(crsOrganizations.getSelectionModel().selectedItemProperty(), (obs, ov, nv) -> controller.updateSelectedOrganization(nv));
        listenerManager.addChangeListener(model.selectedOrganizationProperty(), (obs, ov, nv) -> crsOrganizations.getSelectionModel().select(nv));
        // Runs after both listeners are registered, so if this changes the carousel's selection,
        // the first listener passes it on to the controller.
        crsOrganizations.getSelectionModel().select(model.getSelectedOrganization());
    }

    private void initializeGoalsEvents() {
        // None of these handlers changes the view directly. Each delegates to the controller, and
        // the layout and mode follow model properties.
        maximizeGoalsButton.setOnAction(event -> controller.changeGoalsSize());
        editGoalsButton.setOnAction(event -> controller.changeLayoutToEditingGoals());
        cancelGoalsButton.setOnAction(event -> controller.restoreGoals());
        commitGoalsButton.setOnAction(event -> controller.saveGoalsValues(goalsViewer));

        // Plays the column animation in changeGoalsLayout whenever the model's maximized flag for
        // goals flips.
        listenerManager.addChangeListener(model.goalsMaximizedProperty(), (obs, ov, nv) -> changeGoalsLayout(nv));

        goalsViewer.itemsProperty().bind(model.goalsViewerItems());
        goalsViewer.maximizedProperty().bind(model.goalsMaximizedProperty());
        // The viewer's mode is bound, so switching between VIEW and EDIT has to happen in the
        // model.
        goalsViewer.modeProperty().bind(model.goalsModeProperty());

        // Maximize and edit appear only in VIEW mode, and cancel and commit only in EDIT mode.
        // Managed follows visible, so hidden buttons leave no gap in the action row.
        maximizeGoalsButton.visibleProperty().bind(Bindings.createBooleanBinding(() -> goalsViewer.getMode() == EditingMode.VIEW, goalsViewer.modeProperty()));
        maximizeGoalsButton.managedProperty().bind(maximizeGoalsButton.visibleProperty());
        // Edit also needs the long-term goal permission. The binding depends on the selected
        // organization and terminal because PermissionChecker reads them from the model. For
        // example, VIEW mode without the permission hides the button.
        editGoalsButton.visibleProperty().bind(Bindings.createBooleanBinding(() -> goalsViewer.getMode() == EditingMode.VIEW && PermissionChecker.checkPermission(model, Permission.EditOrganizationLongTermGoal, HoldingPermission.EditOrganizationLongTermGoal, true), goalsViewer.modeProperty(), model.selectedOrganizationProperty(), model.selectedTerminalProperty()));
        editGoalsButton.managedProperty().bind(editGoalsButton.visibleProperty());
        cancelGoalsButton.visibleProperty().bind(Bindings.createBooleanBinding(() -> goalsViewer.getMode() == EditingMode.EDIT, goalsViewer.modeProperty()));
        cancelGoalsButton.managedProperty().bind(cancelGoalsButton.visibleProperty());
        commitGoalsButton.visibleProperty().bind(Bindings.createBooleanBinding(() -> goalsViewer.getMode() == EditingMode.EDIT, goalsViewer.modeProperty()));
        commitGoalsButton.managedProperty().bind(commitGoalsButton.visibleProperty());

        // Goal items can start a dialog message, an order or an objective. All three are handled
        // further down in this class.
        goalsViewer.setOnBlockItemSendMessage(this::createMessageFromGoal);
        goalsViewer.setOnBlockItemCreateOrder(this::createOrderFromGoal);
        goalsViewer.setOnBlockItemCreateObjective(this::createObjectiveFromGoal);
    }

    private void initializeIdeaEvents() {
        maximizeIdeaButton.setOnAction(event -> controller.changeIdeaSize());
        editIdeaButton.setOnAction(event -> controller.changeLayoutToEditingIdea());
        cancelIdeaButton.setOnAction(event -> controller.restoreIdea());
        commitIdeaButton.setOnAction(event -> controller.saveIdeaValues(ideaViewer));

        // Plays the row animation in changeIdeaLayout whenever the model's maximized flag for the
        // idea flips.
        listenerManager.addChangeListener(model.ideaMaximizedProperty(), (obs, ov, nv) -> changeIdeaLayout(nv));

        ideaViewer.ideaProperty().bind(model.ideaProperty());
        ideaViewer.maximizedProperty().bind(model.ideaMaximizedProperty());
        ideaViewer.modeProperty().bind(model.ideaModeProperty());

        maximizeIdeaButton.visibleProperty().bind(Bindings.createBooleanBinding(() -> ideaViewer.getMode() == EditingMode.VIEW, ideaViewer.modeProperty()));
        maximizeIdeaButton.managedProperty().bind(maximizeIdeaButton.visibleProperty());
        // Besides VIEW mode and the strategy-goal permission, edit requires an idea to exist. With
        // a null idea, the button is hidden.
        editIdeaButton.visibleProperty().bind(Bindings.createBooleanBinding(() -> ideaViewer.getMode() == EditingMode.VIEW && ideaViewer.getIdea() != null && PermissionChecker.checkPermission(model, Permission.EditStrategyGoal, HoldingPermission.EditStrategyGoal, true), ideaViewer.modeProperty(), ideaViewer.ideaProperty(), model.selectedOrganizationProperty(), model.selectedTerminalProperty()));
        editIdeaButton.managedProperty().bind(editIdeaButton.visibleProperty());
        cancelIdeaButton.visibleProperty().bind(Bindings.createBooleanBinding(() -> ideaViewer.getMode() == EditingMode.EDIT, ideaViewer.modeProperty()));
        cancelIdeaButton.managedProperty().bind(cancelIdeaButton.visibleProperty());
        commitIdeaButton.visibleProperty().bind(Bindings.createBooleanBinding(() -> ideaViewer.getMode() == EditingMode.EDIT, ideaViewer.modeProperty()));
        commitIdeaButton.managedProperty().bind(commitIdeaButton.visibleProperty());
    }

    private void initializeStrategyEvents() {
        maximizeStrategyButton.setOnAction(event -> controller.changeStrategySize());
        editStrategyButton.setOnAction(event -> controller.changeLayoutToEditingStrategy());
        cancelStrategyButton.setOnAction(event -> controller.restoreStrategy());
        commitStrategyButton.setOnAction(event -> controller.saveStrategyValues(strategyViewer));

        // Plays the row animation in changeStrategyLayout whenever the model's maximized flag for
        // the strategy flips.
        listenerManager.addChangeListener(model.strategyMaximizedProperty(), (obs, ov, nv) -> changeStrategyLayout(nv));

        strategyViewer.strategyProperty().bind(model.strategyProperty());
        strategyViewer.modeProperty().bind(model.strategyModeProperty());
        strategyViewer.maximizedProperty().bind(model.strategyMaximizedProperty());
        // The viewer reports a new strategy straight to controller.createStrategy.
        strategyViewer.setOnStrategyCreated(controller::createStrategy);

        maximizeStrategyButton.visibleProperty().bind(Bindings.createBooleanBinding(() -> strategyViewer.getMode() == EditingMode.VIEW, strategyViewer.modeProperty()));
        maximizeStrategyButton.managedProperty().bind(maximizeStrategyButton.visibleProperty());
        // Requires VIEW mode, an existing strategy and the strategy-goal permission. Its
        // dependencies are the mode, the strategy and the selected terminal.
        editStrategyButton.visibleProperty().bind(Bindings.createBooleanBinding(() -> strategyViewer.getMode() == EditingMode.VIEW && strategyViewer.getStrategy() != null && PermissionChecker.checkPermission(model, Permission.EditStrategyGoal, HoldingPermission.EditStrategyGoal, true), strategyViewer.modeProperty(), strategyViewer.strategyProperty(), model.selectedTerminalProperty()));
        editStrategyButton.managedProperty().bind(editStrategyButton.visibleProperty());
        cancelStrategyButton.visibleProperty().bind(Bindings.createBooleanBinding(() -> strategyViewer.getMode() == EditingMode.EDIT, strategyViewer.modeProperty()));
        cancelStrategyButton.managedProperty().bind(cancelStrategyButton.visibleProperty());
        commitStrategyButton.visibleProperty().bind(Bindings.createBooleanBinding(() -> strategyViewer.getMode() == EditingMode.EDIT, strategyViewer.modeProperty()));
        commitStrategyButton.managedProperty().bind(commitStrategyButton.visibleProperty());
    }

    private void initializeProgramsEvents() {
        // The viewer gets the selected program, the terminal list and the current terminal from
        // the model.
        programViewer.programProperty().bind(model.selectedProgramProperty());
        programViewer.terminalsProperty().bind(model.terminalsProperty());
        programViewer.selectedTerminalProperty().bind(model.selectedTerminalProperty());

        // All program lifecycle actions (save, delete, launch, finish, deadline change) are handed
        // directly to the controller.
        programViewer.setOnProgramSaved(controller::saveProgram);
        programViewer.setOnProgramDeleted(controller::deleteProgram);
        programViewer.setOnProgramLaunched(controller::launchProgram);
        programViewer.setOnProgramFinished(controller::finishProgram);
        programViewer.setOnObjectiveDeadline(controller::changeDeadline);

        addNewProgramButton.setOnAction(event -> createProgram());

        // Finishing is allowed only for a program that has a performer, and only when that
        // performer's id equals the selected terminal's id or the user may finish others'
        // programs.
        programViewer.finishAllowedProperty().bind(Bindings.createBooleanBinding(() -> programViewer.getProgram() != null &&
                        programViewer.getProgram().getPerformer() != null &&
                        (programViewer.getProgram().getPerformer().getId() == model.getSelectedTerminal().getId()
                                || PermissionChecker.checkPermission(model, Permission.FinishOthersPrograms, true)),
                programViewer.programProperty(), model.selectedTerminalProperty()));
        // New programs can be added only while a strategy is loaded and the user holds
        // AddStrategyPrograms.
        addNewProgramButton.visibleProperty().bind(Bindings.createBooleanBinding(() -> model.getStrategy() != null
                        && PermissionChecker.checkPermission(model, Permission.AddStrategyPrograms, true),
                model.strategyProperty(), model.selectedOrganizationProperty(), model.selectedTerminalProperty()));
        addNewProgramButton.managedProperty().bind(addNewProgramButton.visibleProperty());

        lstPrograms.selectedTerminalProperty().bind(model.selectedTerminalProperty());
        lstPrograms.programsProperty().bind(model.programsProperty());
        // A null selection from the list is ignored, so clearing the list selection keeps the
        // model's selected program.
        listenerManager.addChangeListener(lstPrograms.selectedProgramProperty(), (obs, ov, nv) -> {
            if (nv == null) return;

            model.setSelectedProgram(nv);
        });
    }

    private void initializeBoardEvents() {
        // The board is refreshed from the model's program list through updateBoardItems.
        listenerManager.addChangeListener(model.programsProperty(), (obs, ov, nv) -> updateBoardItems(nv));

        planningBoard.setOnShowReport(controller::showReportFromPlanningBoard);
    }

    private void initializeBattlePlanEvents() {
        // Notes switch to edit mode directly on the viewer, because their mode is not bound to the
        // model the way the goals, idea and strategy modes are.
        editNotesButton.setOnAction(event -> notesViewer.setMode(EditingMode.EDIT));
        addNotesButton.setOnAction(event -> notesViewer.addItem());
        cancelNotesButton.setOnAction(event -> controller.restoreGoals());
        commitNotesButton.setOnAction(event -> controller.saveNotesValues(notesViewer));

        // Same VIEW and EDIT split as the other boxes. Here managed gets its own binding with the
        // same condition instead of following visible.
        editNotesButton.visibleProperty().bind(Bindings.createBooleanBinding(() -> notesViewer.getMode() == EditingMode.VIEW, notesViewer.modeProperty()));
        editNotesButton.managedProperty().bind(Bindings.createBooleanBinding(() -> notesViewer.getMode() == EditingMode.VIEW, notesViewer.modeProperty()));
        addNotesButton.visibleProperty().bind(Bindings.createBooleanBinding(() -> notesViewer.getMode() == EditingMode.EDIT, notesViewer.modeProperty()));
        addNotesButton.managedProperty().bind(Bindings.createBooleanBinding(() -> notesViewer.getMode() == EditingMode.EDIT, notesViewer.modeProperty()));
        cancelNotesButton.visibleProperty().bind(Bindings.createBooleanBinding(() -> notesViewer.getMode() == EditingMode.EDIT, notesViewer.modeProperty()));
        cancelNotesButton.managedProperty().bind(Bindings.createBooleanBinding(() -> notesViewer.getMode() == EditingMode.EDIT, notesViewer.modeProperty()));
        commitNotesButton.visibleProperty().bind(Bindings.createBooleanBinding(() -> notesViewer.getMode() == EditingMode.EDIT, notesViewer.modeProperty()));
        commitNotesButton.managedProperty().bind(Bindings.createBooleanBinding(() -> notesViewer.getMode() == EditingMode.EDIT, notesViewer.modeProperty()));

        notesViewer.itemsProperty().bind(model.goalsViewerItems());

        // Plan contents come from the model. A date change in either plan asks the controller to
        // load the plan for the new date.
        organizationBattlePlan.valueProperty().bind(model.organizationBattlePlanProperty());
        organizationBattlePlan.setOnDateChanged(event -> controller.getOrganizationBattlePlan(event.getDate()));

        terminalBattlePlan.valueProperty().bind(model.terminalBattlePlanProperty());
        terminalBattlePlan.terminalProperty().bind(model.terminalBattlePlanSelectedTerminalProperty());
        terminalBattlePlan.setOnDateChanged(event -> controller.getTerminalBattlePlan(event.getDate()));

        listenerManager.addChangeListener(model.terminalBattlePlanSelectedTerminalProperty(), (obs, ov, nv) -> controller.getTerminalBattlePlan(terminalBattlePlan.getDate()));

        cmbBattlePlanTerminals.itemsProperty().bind(model.terminalsProperty());
        // The combo box selection is written into the model rather than into terminalBattlePlan,
        // whose terminal property is bound.
        listenerManager.addChangeListener(cmbBattlePlanTerminals.getSelectionModel().selectedItemProperty(), (obs, ov, nv) -> model.setTerminalBattlePlanSelectedTerminal(nv));
    }

    private void initializeStrategyArchiveEvents() {
        // The archive shows the model's strategies and whichever report the controller has loaded
        // into the model.
        strategyArchiveViewer.itemsProperty().bind(model.strategiesProperty());
        strategyArchiveViewer.selectedReportProperty().bind(model.strategyArchiveReportProperty());

        strategyArchiveViewer.setOnShowReport(controller::getStrategyArchiveReport);
        strategyArchiveViewer.setOnFileDownloaded(controller::downloadAttachment);
        // Selecting another program clears the loaded report by passing null to the controller.
        listenerManager.addChangeListener(strategyArchiveViewer.selectedProgramProperty(), (obs, ov, nv) -> controller.updateStrategyArchiveReport(null));
    }

    /**
     * Keeps every program except drafts, collected into a new list. For example, three programs of
     * which one is Draft give the board two items. A null list is passed on as null.
     */
    private void updateBoardItems(List<ObjectiveViewModel> programs) {
        var items = programs == null ? null : programs.stream().filter(x -> x.getStatus() != TaskStatus.Draft).collect(Collectors.toList());

        // The setItems call is posted to the FX thread's queue with runLater.
        Platform.runLater(() -> planningBoard.setItems(items));
    }

    /**
     * Creates the communication window on first use with the user's terminals, the selected
     * terminal and the organizations. It then opens a dialog-type document prefilled with the
     * goal's title and description.
     */
    private void createMessageFromGoal(BlockItemSendMessageEvent event) {
        if (WindowManager.getInstance().getCommunication() == null) {
            WindowManager.getInstance().createCommunication(model.getUserTerminals(), model.getSelectedTerminal(), model.getOrganizations());
        }

        WindowManager.getInstance().getCommunication().createDocumentFromText(DocumentType.Dialog,
                event.getSender().getItem().getTitle(),
                event.getSender().getItem().getDescription(),
                model.getSelectedTerminal());
    }

    /**
     * Same flow as createMessageFromGoal, but the new document has the Order type.
     */
    private void createOrderFromGoal(BlockItemCreateOrderEvent event) {
        if (WindowManager.getInstance().getCommunication() == null) {
            WindowManager.getInstance().createCommunication(model.getUserTerminals(), model.getSelectedTerminal(), model.getOrganizations());
        }

        WindowManager.getInstance().getCommunication().createDocumentFromText(DocumentType.Order,
                event.getSender().getItem().getTitle(),
                event.getSender().getItem().getDescription(),
                model.getSelectedTerminal());
    }

    private void createObjectiveFromGoal(BlockItemCreateObjectiveEvent event) {
        // A goal block without an item opens nothing.
        if (event.getSender().getItem() == null) return;

        // Builds a new dialog for every request, because the heading, the date field and the
        // prefilled text depend on whether the objective is daily and on the goal's description.
        saveGoalAsObjectiveDialog = buildObjectiveCreationDialog(event.isDaily(), event.getSender().getItem().getDescription());

        Platform.runLater(() -> {
            // The visibility check avoids calling show on a dialog that is already displayed.
            if (!saveGoalAsObjectiveDialog.isVisible()) saveGoalAsObjectiveDialog.show();
        });
    }

    /**
     * Builds a new creation dialog for each request. When it opens, the name field is cleared and
     * focused so typing can start at once.
     */
    private void createProgram() {
        createProgramDialog = buildProgramCreationDialog();
        createProgramDialog.setOnDialogOpened(event -> {
            createProgramNameField.clear();
            createProgramNameField.requestFocus();
        });

        Platform.runLater(() -> {
            if (!createProgramDialog.isVisible()) createProgramDialog.show();
        });
    }

    private JFXDialog buildObjectiveCreationDialog(boolean daily, String description) {
        var content = new JFXDialogLayout();
        content.setMaxWidth(600);

        // Daily and weekly objectives differ only in the heading and in whether the date picker is
        // shown.
        content.setHeading(new Text(daily ? "Создание задачи на сегодня" : "Создание задачи на неделю"));
        var body = new VBox();

        var goal = new TextArea(description);
        goal.setWrapText(true);

        // The picker starts at today. For a daily objective it is never added to the body, so
        // date.getValue() stays today when Create is pressed.
        var date = new DatePicker(LocalDate.now());
        // 80 px wide, set as max width.
        date.setMaxWidth(80);
        if (!daily) {
            body.getChildren().add(date);
        }
        body.getChildren().add(goal);

        content.setBody(body);

        var answer = new MFXButton("Создать");
        // The controller receives the dialog field, read when clicked, together with the daily
        // flag, the edited text and the chosen date.
        answer.setOnAction(event1 -> controller.createObjective(saveGoalAsObjectiveDialog,
                daily,
                goal.getText(),
                date.getValue()));

        var postpone = new MFXButton("Отмена");
        postpone.setOnAction(event1 -> saveGoalAsObjectiveDialog.close());

        content.setActions(answer, postpone);

        // The dialog uses the view root as its container and opens centred.
        return new JFXDialog(view, content, JFXDialog.DialogTransition.CENTER);
    }

    private JFXDialog buildProgramCreationDialog() {
        var content = new JFXDialogLayout();
        content.setMaxWidth(600);

        content.setHeading(new Text("Создание программы"));
        var body = new VBox();

        createProgramNameField = new ExpandingTextArea();
        createProgramNameField.setPromptText("Название программы");
        createProgramNameField.setWrapText(true);
        body.getChildren().add(createProgramNameField);

        content.setBody(body);

        var answer = new MFXButton("Создать");
        // The controller receives the dialog and the raw text. The text is not checked here for
        // being empty.
        answer.setOnAction(event1 -> controller.createProgram(createProgramDialog, createProgramNameField.getText()));

        var cancel = new MFXButton("Отмена");
        cancel.setOnAction(event1 -> createProgramDialog.close());

        content.setActions(answer, cancel);

        return new JFXDialog(view, content, JFXDialog.DialogTransition.CENTER);
    }

    private void showError(String message) {
        // A null message, for example when the model clears its exception, shows nothing.
        if (message == null) return;

        // The alert button is created once on the first error and then reused.
        if (alertButton == null) {
            alertButton = new AlertButton(view);
        }

        // The alert is posted with runLater onto the FX thread.
        Platform.runLater(() -> alertButton.show(message));
    }

    /**
     * Receives the new value of the model's maximized flag for goals. The animation gets the view,
     * the idea and strategy grid, and the column 0 constraint of the strategy tab grid.
     */
    private void changeGoalsLayout(boolean maximized) {
        if (maximized) {
            var animation = new ColumnMaximizeAnimation(view, ideaAndStrategyBox, strategyTabBox.getColumnConstraints().get(0));
            animation.play();
        } else {
            var animation = new ColumnMinimizeAnimation(view, ideaAndStrategyBox, strategyTabBox.getColumnConstraints().get(0));
            animation.play();
        }
    }

    /**
     * The animation gets the strategy box and the two row constraints, with row 0 (the idea's row)
     * first.
     */
    private void changeIdeaLayout(boolean maximized) {
        if (maximized) {
            var animation = new RowMaximizeAnimation(view, strategyStrategyBox, ideaAndStrategyBox.getRowConstraints().get(0), ideaAndStrategyBox.getRowConstraints().get(1));
            animation.play();
        } else {
            var animation = new RowMinimizeAnimation(view, strategyStrategyBox, ideaAndStrategyBox.getRowConstraints().get(0), ideaAndStrategyBox.getRowConstraints().get(1));
            animation.play();
        }
    }

    /**
     * Mirror of changeIdeaLayout: it passes the idea box and the row constraints in reverse order,
     * row 1 (the strategy's row) first.
     */
    private void changeStrategyLayout(boolean maximized) {
        if (maximized) {
            var animation = new RowMaximizeAnimation(view, strategyIdeaBox, ideaAndStrategyBox.getRowConstraints().get(1), ideaAndStrategyBox.getRowConstraints().get(0));
            animation.play();
        } else {
            var animation = new RowMinimizeAnimation(view, strategyIdeaBox, ideaAndStrategyBox.getRowConstraints().get(1), ideaAndStrategyBox.getRowConstraints().get(0));
            animation.play();
        }
    }

    /**
     * Toggles the notes panel based on the model flag read before the change. If the notes are
     * visible they are hidden; otherwise they are shown on the given side. The flag is inverted
     * only at the end.
     */
    private void changeBattlePlanNotesLayout(MFXButton source, Side side) {
        if (model.getBattlePlanNotesVisible()) hideBattlePlanNotes(side);
        else showBattlePlanNotes(side);

        var icon = (IconNode) source.getGraphic();
        // Uses the flag as it was before the toggle. Hiding the notes paints the icon white, and
        // showing them paints it in the theme's secondary colour.
        icon.setFill(model.getBattlePlanNotesVisible() ? Color.web("#FFFFFF") : Theme.SECONDARY_DEFAULT());

        model.setBattlePlanNotesVisible(!model.getBattlePlanNotesVisible());
    }

    /**
     * Runs two animations in sequence. First the plan box on the given side is hidden; LEFT
     * selects the organization plan in column 0 and RIGHT the department plan in column 1. The
     * notes box is moved into that column only when the hide animation finishes, and then it is
     * faded in.
     */
    private void showBattlePlanNotes(Side side) {
        VisibilityAnimation hide;

        if (side == Side.LEFT) {
            hide = new VisibilityAnimation(view, organizationBattlePlanBox, true);
            hide.setOnFinished(event -> {
                GridPane.setColumnIndex(battlePlanNotesBox, 0);

                var show = new VisibilityAnimation(view, battlePlanNotesBox, false);
                show.play();
            });
        } else {
            hide = new VisibilityAnimation(view, terminalBattlePlanBox, true);
            hide.setOnFinished(event -> {
                GridPane.setColumnIndex(battlePlanNotesBox, 1);

                var show = new VisibilityAnimation(view, battlePlanNotesBox, false);
                show.play();
            });
        }

        hide.play();
    }

    /**
     * Reverse of showBattlePlanNotes. The notes box is hidden first, and when that finishes the
     * plan box for the given side is shown again. The notes box keeps its last column index.
     */
    private void hideBattlePlanNotes(Side side) {
        VisibilityAnimation hide;

        if (side == Side.LEFT) {
            hide = new VisibilityAnimation(view, battlePlanNotesBox, true);
            hide.setOnFinished(event -> {
                var show = new VisibilityAnimation(view, organizationBattlePlanBox, false);
                show.play();
            });
        } else {
            hide = new VisibilityAnimation(view, battlePlanNotesBox, true);
            hide.setOnFinished(event -> {
                var show = new VisibilityAnimation(view, terminalBattlePlanBox, false);
                show.play();
            });
        }

        hide.play();
    }

    /**
     * Exposes the root node, which show() uses to build the Scene.
     */
    public StackPane asParent() {
        return view;
    }

    /**
     * Sets the terminal first, so the terminal listeners run before the window appears. The saved
     * position is loaded into the stage, the scene is built only on the first call, and an open
     * window is brought to front instead of being shown again.
     */
    public void show(ApplicationTerminal selectedTerminal) {
        model.selectedTerminalProperty().setValue(selectedTerminal);

        WindowManager.loadStageLocation("planning", stage);

        if (stage.getScene() == null) {
            var scene = new Scene(asParent());
            scene.getStylesheets().add(ResourceManager.getApplicationStylesheet());

            stage.setScene(scene);
            stage.setTitle("Планирование");
            stage.getIcons().add(new Image(Objects.requireNonNull(Main.class.getResourceAsStream("images/logo_big.png"))));
            // Fires each time the window is shown, so every reopening reloads the data through
            // controller.initialize.
            stage.addEventHandler(WindowEvent.WINDOW_SHOWN, window -> controller.initialize());
            stage.addEventHandler(WindowEvent.WINDOW_CLOSE_REQUEST, this::closeSceneHandler);
        }

        if (!stage.isShowing()) {
            stage.show();
        } else {
            stage.toFront();
        }
    }

    /**
     * The close request is not consumed, so the window closes after its location is saved and
     * WindowManager drops its planning entry.
     */
    private void closeSceneHandler(WindowEvent event) {
        WindowManager.saveStageLocation("planning", stage);
        WindowManager.getInstance().removePlanning();
    }

    /**
     * Names the column the notes panel takes over. LEFT replaces the organization plan in column
     * 0, and RIGHT replaces the department plan in column 1.
     */
    private enum Side {
        LEFT,
        RIGHT
    }

    /**
     * Section values shared with the model and the controller. buildSections lays them out from
     * column 0 to 4 in declaration order, and initializeLayoutEvents maps each to its tab box.
     */
    public enum PlanningSection {
        STRATEGIES,
        PROGRAMS,
        BOARD,
        WEEK,
        ARCHIVE
    }
}
