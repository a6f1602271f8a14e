/*
 * Builds the JavaFX skin for the planning widget: a header row with navigation, a date picker,
 * zoom, create, print and range controls above an ObjectiveBoard that holds a collapsible filter
 * menu, a subordinate list and a day, week or all-items board of objective cards. The widget's
 * date and date range are bound from the header's datePicker and range combo, and FilterQuery is
 * bound to both and to the filter checkboxes. On each rebuild the dashboard's objectives are
 * filtered with query::check, sorted by the board's comparator and turned into fresh
 * ObjectiveBoardItem cards. User actions either open a JFXDialog hosted in the content pane or
 * fire Planning* events on the widget for outside handlers. The constructor builds the controls
 * first, then binds the query and registers listeners, and only then fills the board.
 */
package com.selnenia.goodmanagement.controls.skins.dashboard.widgets;

import com.jfoenix.controls.JFXDialog;
import com.selnenia.goodmanagement.api.enums.TaskLevel;
import com.selnenia.goodmanagement.api.enums.TaskStatus;
import com.selnenia.goodmanagement.classes.helpers.DateHelper;
import com.selnenia.goodmanagement.classes.helpers.DateTimeConverter;
import com.selnenia.goodmanagement.classes.models.TerminalViewModel;
import com.selnenia.goodmanagement.classes.models.planning.ObjectiveViewModel;
import com.selnenia.goodmanagement.classes.tools.LogManager;
import com.selnenia.goodmanagement.classes.tools.WeakListenerManager;
import com.selnenia.goodmanagement.controls.Calendar;
import com.selnenia.goodmanagement.controls.DynamicTextArea;
import com.selnenia.goodmanagement.controls.GMContainer;
import com.selnenia.goodmanagement.controls.ResourceManager;
import com.selnenia.goodmanagement.controls.dashboard.widgets.GMPlanningWidget;
import com.selnenia.goodmanagement.controls.dialogs.ObjectivePrintDialog;
import com.selnenia.goodmanagement.controls.enums.PlanningDateRange;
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
import com.selnenia.goodmanagement.controls.fonts.IconCode;
import com.selnenia.goodmanagement.controls.fonts.MaterialIcon;
import com.selnenia.goodmanagement.controls.planning.DepartmentBattlePlanObjectiveItem;
import com.selnenia.goodmanagement.controls.staff.AvatarViewer;
import com.selnenia.goodmanagement.controls.utils.ControlsUtility;
import com.selnenia.goodmanagement.controls.utils.FilterQuery;
import com.selnenia.goodmanagement.controls.utils.IconButtonBuilder;
import com.selnenia.goodmanagement.controls.utils.ReportGenerator;
import com.selnenia.goodmanagement.controls.utils.ShadowManager;
import com.selnenia.goodmanagement.controls.utils.Theme;
import com.selnenia.goodmanagement.controls.utils.ValidatorUtility;

import io.github.palexdev.materialfx.controls.MFXButton;
import io.github.palexdev.materialfx.controls.MFXCheckbox;
import io.github.palexdev.materialfx.controls.MFXComboBox;
import io.github.palexdev.materialfx.controls.MFXDatePicker;
import io.github.palexdev.materialfx.controls.MFXPopup;
import io.github.palexdev.materialfx.controls.MFXRadioButton;
import io.github.palexdev.materialfx.controls.MFXScrollPane;
import io.github.palexdev.materialfx.controls.MFXTextField;
import io.github.palexdev.materialfx.effects.DepthLevel;
import io.github.palexdev.materialfx.effects.MFXDepthManager;
import io.github.palexdev.materialfx.enums.FloatMode;
import io.github.palexdev.materialfx.validation.Constraint;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import javafx.animation.Transition;
import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.css.PseudoClass;
import javafx.geometry.Bounds;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.geometry.Rectangle2D;
import javafx.scene.Node;
import javafx.scene.SnapshotParameters;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.SkinBase;
import javafx.scene.control.ToggleGroup;
import javafx.scene.image.WritableImage;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.TilePane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.Screen;
import javafx.util.Duration;
import javafx.util.StringConverter;

/**
 * Класс-скин для виджета отображение планирования
 */
public class GMPlanningWidgetSkin extends SkinBase<GMPlanningWidget> {

    /**
     * taskFilter holds the task-level checkboxes, typeFilter holds the five status checkboxes, and
     * deadlineFilter holds the two deadline checkboxes. Each starts hidden and collapses with its
     * header button, and its managed flag follows its visibility so a closed group takes no space
     * in the menu.
     */
    private VBox taskFilter;
    private VBox typeFilter;
    private VBox deadlineFilter;

    /**
     * Filter state for the board. Its date and range follow the widget, and each showing* flag is
     * bound to one checkbox in the side menu. The board calls query::check on every objective
     * during a rebuild, and it also rebuilds when the checks counter rises.
     */
    private final FilterQuery query;

    /**
     * The single source of the widget date, because widget.dateProperty is bound to this picker's
     * value. The arrows, the calendar and the weekday headers all move the date by calling
     * datePicker.setValue, since a bound JavaFX property cannot be set directly.
     */
    private MFXDatePicker datePicker;
    /**
     * Combo box of PlanningDateRange values that the widget's dateRange is bound to. setRange
     * selects an item here, and the change reaches the widget and every range listener through
     * that binding.
     */
    private MFXComboBox<PlanningDateRange> range;
    /**
     * Side-menu calendar. Its selected date is pushed into datePicker, and the date and range
     * listeners give it the highlighted week, or null outside WEEK mode.
     */
    private Calendar calendar;

    /**
     * Tri-state master checkboxes that sit over each filter group's header. Each becomes
     * indeterminate when its children disagree, and a user click on it copies its state down to
     * the children.
     */
    private MFXCheckbox taskCheckBox;
    private MFXCheckbox typeCheckBox;
    private MFXCheckbox deadlineCheckBox;

    /**
     * Task-level filter checkboxes. Each is bound to one showing* flag of query, and directives is
     * kept hidden and unselected.
     */
    private MFXCheckbox programs;
    private MFXCheckbox programTasks;
    private MFXCheckbox orders;
    private MFXCheckbox directives;
    private MFXCheckbox personal;

    /**
     * Status filter checkboxes, one for each TaskStatus that the board shows, each bound to the
     * matching query flag.
     */
    private MFXCheckbox published;
    private MFXCheckbox awaitingConfirmation;
    private MFXCheckbox needsWork;
    private MFXCheckbox canceled;
    private MFXCheckbox done;

    /**
     * Deadline filter: notUrgent drives showingPreDeadline and urgent drives showingPastDeadline
     * on query.
     */
    private MFXCheckbox notUrgent;
    private MFXCheckbox urgent;

    /**
     * Box inside the side menu. updateSubordinates clears and refills it with one
     * SubordinateTerminalItem per subordinate terminal.
     */
    private VBox subordinatesBox;

    /**
     * Each show* method creates a fresh JFXDialog and stores it here so the dialog content's
     * buttons can close the right instance. The create and edit flows share createDialog, so only
     * one of them can be addressed at a time.
     */
    private JFXDialog detailedDialog;
    private JFXDialog createDialog;
    private JFXDialog expandedDialog;
    private JFXDialog subordinateDialog;
    private JFXDialog repeatDialog;

    /**
     * Created by buildBoard inside buildControls. The constructor, addObjective and
     * removeObjective call updateItems on it.
     */
    private ObjectiveBoard board;

    /**
     * Registers change listeners on widget, picker and checkbox properties through weak wrappers,
     * so this skin adds no strong references from those properties back to itself.
     */
    private final WeakListenerManager listenerManager = new WeakListenerManager();

    /**
     * Root pane under the container. It carries the widget stylesheet and serves as the dialog
     * container for every JFXDialog this skin opens, so dialogs cover only the widget.
     */
    private StackPane content;

    /**
     * query must exist before buildControls, because the filter checkboxes bind its flags while
     * they are built. buildControls also creates datePicker and range, which initialize and
     * init_events use afterwards. The board is filled only at the end, after every binding and
     * listener is in place.
     */
    public GMPlanningWidgetSkin(GMPlanningWidget widget) {
        super(widget);

        query = new FilterQuery(widget);

        VBox planning = buildControls();
        StackPane.setMargin(planning, new Insets(3d));
        content = new StackPane(planning);

        MFXButton close = IconButtonBuilder.Builder().withContainerStyle(IconCode.CLOSE).build();
        // The close action removes this widget from the dashboard's item list, which is how the
        // widget leaves the dashboard.
        close.setOnAction(e -> widget.getDashboard().getItems().remove(getSkinnable()));

        HBox actions = new HBox(close);
        actions.setAlignment(Pos.CENTER);

        GMContainer container = new GMContainer();
        container.setTitle("ПЛАНИРОВАНИЕ");
        container.setContent(content);
        container.setActions(actions);

        initialize();
        init_events();

        // Hands the widget's own mouse handlers to the container as extra event handlers, so
        // presses, drags, moves and releases on the title bar and body reach them too.
        container.addEventHandler(MouseEvent.MOUSE_PRESSED, widget.getOnMousePressed());
        container.addEventHandler(MouseEvent.MOUSE_DRAGGED, widget.getOnMouseDragged());
        container.addEventHandler(MouseEvent.MOUSE_MOVED, widget.getOnMouseMoved());
        container.addEventHandler(MouseEvent.MOUSE_RELEASED, widget.getOnMouseReleased());
        // A second pressed handler, added after the forwarded one, passes the same event to the
        // dashboard's showPopup.
        container.addEventHandler(MouseEvent.MOUSE_PRESSED, e -> widget.getDashboard().showPopup(e));

        getChildren().add(container);

        // First fill of the cards and the subordinate list. After this the list, property and
        // checks-counter listeners in ObjectiveBoard.init_events keep the board current.
        board.updateItems();
        board.updateSubordinates();
    }

    private void initialize() {
        GMPlanningWidget widget = getSkinnable();

        // load css
        content.getStylesheets().add(ResourceManager.load("css/GMPlanningWidget.css"));
        // The style class works together with the stylesheet loaded on the line above, and both
        // sit on the content pane, so dialogs hosted in it pick up the same rules.
        content.getStyleClass().add("planning-widget");

        // Binds the query to the widget's date and range. buildHeader has already bound those
        // widget properties to datePicker and range, so the query follows the header controls
        // indirectly.
        query.dateProperty().bind(widget.dateProperty());
        query.dateRangeProperty().bind(widget.dateRangeProperty());
    }

    private void init_events() {
        var widget = getSkinnable();

        // чтобы данные в виджете и календаре синхронизировались
        listenerManager.addChangeListener(widget.dateRangeProperty(), (obs, ov, nv) -> {
            // When the range becomes WEEK, the picker jumps to six days before
            // DateHelper.getCurrentWeekEnd for the current date and weekend setting, which is the
            // first day of that week. The calendar receives the same seven-day span, or null for
            // DAY and ALL. saveDateRange then reports the new range.
            var w = getSkinnable();
            if (nv == PlanningDateRange.WEEK) {
                datePicker.setValue(DateHelper.getCurrentWeekEnd(w.getDate(), w.getWeekend()).minusDays(6));
            }
            // The span runs from weekEnd minus six days to weekEnd, so it covers exactly seven
            // days. The expression is rebuilt from the widget date after the picker has already
            // moved, and it gives the same week either way.
            final Calendar.DateRange dateRange = w.getDateRange() == PlanningDateRange.WEEK ?
                    new Calendar.DateRange(
                            DateHelper.getCurrentWeekEnd(w.getDate(), w.getWeekend()).minusDays(6),
                            DateHelper.getCurrentWeekEnd(w.getDate(), w.getWeekend())
                    ) : null;
            calendar.setDateRange(dateRange);
            saveDateRange();
        });

        // A card's "details" menu item sets detailedItem. Here a ViewDialogContent is built around
        // that card's objective, and the dialog's close handler resets detailedItem to null.
        // Without that reset, choosing the same card again would not count as a change and the
        // dialog would not reopen.
        listenerManager.addChangeListener(widget.detailedItemProperty(), (obs, ov, nv) -> {
            if (nv != null) {
                detailedDialog = new JFXDialog();
                detailedDialog.setDialogContainer(content);
                detailedDialog.setTransitionType(JFXDialog.DialogTransition.CENTER);
                detailedDialog.setContent(new ViewDialogContent(nv.getItem()));
                detailedDialog.setOnDialogClosed(e -> {
                    var w = getSkinnable();
                    w.setDetailedItem(null);
                });
                detailedDialog.show();
            }
        });

        // The expanded dialog has no close handler that clears expandedItem. The card click
        // handler sets it to null first when the same card is clicked again, so the change still
        // fires.
        listenerManager.addChangeListener(widget.expandedItemProperty(), (obs, ov, nv) -> {
            if (nv != null) {
                showExpandedDialog(nv.getItem());
            }
        });
    }

    /**
     * The header is built before the board because it creates datePicker and range. Those fields
     * are used by the board's calendar, weekday headers and listeners.
     */
    private VBox buildControls() {
        VBox content = new VBox(1d);

        HBox header = buildHeader();
        board = buildBoard();

        content.getChildren().addAll(header, board);

        return content;
    }

    /**
     * Builds, from left to right: menu toggle, previous and next arrows, a date label that opens
     * the picker, a flexible spacer, week-only zoom buttons, add-task, print and the range combo.
     * As a side effect it binds widget.date to datePicker and widget.dateRange to range.
     */
    private HBox buildHeader() {
        GMPlanningWidget widget = getSkinnable();

        HBox result = new HBox();
        result.getStyleClass().add("header-pane");

        MaterialIcon menuItem = new MaterialIcon(IconCode.MENU);
        menuItem.setFill(Theme.PRIMARY_DEFAULT());
        menuItem.setIconSize(22);

        MFXButton menu = new MFXButton();
        menu.setGraphic(menuItem);
        menu.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        // Only flips menuOpened on the widget. The board listens to that property and animates the
        // side menu's width.
        menu.setOnAction(e -> {
            var w = getSkinnable();
            w.setMenuOpened(!w.isMenuOpened());
        });

        MaterialIcon leftIcon = new MaterialIcon(IconCode.CHEVRON_LEFT);
        leftIcon.setFill(Theme.PRIMARY_DEFAULT());
        leftIcon.setIconSize(22);

        MFXButton left = new MFXButton();
        left.setGraphic(leftIcon);
        left.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        // Steps back one day in DAY mode and seven days in WEEK mode. The switch has no ALL case,
        // so the arrow does nothing there.
        left.setOnAction(e -> {
            var w = getSkinnable();

            switch (w.getDateRange()) {
                case DAY -> datePicker.setValue(w.getDate().minusDays(1));
                case WEEK -> datePicker.setValue(w.getDate().minusDays(7));
            }
        });

        MaterialIcon rightIcon = new MaterialIcon(IconCode.CHEVRON_RIGHT);
        rightIcon.setFill(Theme.PRIMARY_DEFAULT());
        rightIcon.setIconSize(22);

        MFXButton right = new MFXButton();
        right.setGraphic(rightIcon);
        right.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        // Mirror of the left arrow: one day forward in DAY mode, seven days in WEEK mode, no
        // effect in ALL. In WEEK mode the current date is the first day of the week, so adding
        // seven lands on the next week's first day.
        right.setOnAction(e -> {
            var w = getSkinnable();
            switch (w.getDateRange()) {
                case DAY -> datePicker.setValue(w.getDate().plusDays(1));
                case WEEK -> datePicker.setValue(w.getDate().plusDays(7));
            }
        });

        Label date = new Label();
        date.getStyleClass().add("date-label");
        // Recomputed whenever the date or range changes. DAY shows day and month name, WEEK shows
        // the first day and the day six later as dd.MM, and ALL shows an empty label.
        date.textProperty().bind(Bindings.createStringBinding(() -> {
            var w = getSkinnable();
            return switch (w.getDateRange()) {
                case ALL -> "";
                case DAY -> DateTimeConverter.toString(w.getDate(), "d MMMM");
                case WEEK -> DateTimeConverter.toString(w.getDate(), "dd.MM")
                        .concat(" - ")
                        .concat(DateTimeConverter.toString(w.getDate().plusDays(6), "dd.MM"));
            };
        }, widget.dateProperty(), widget.dateRangeProperty()));
        // A single primary click opens the date picker. The cast depends on the picker being set
        // as this label's graphic a few lines below, and the date text sits beside the hidden
        // picker.
        date.setOnMouseClicked(e -> {
            if (e.getButton() == MouseButton.PRIMARY && e.getClickCount() == 1) {
                final MFXDatePicker dp = (MFXDatePicker) ((Label) e.getSource()).getGraphic();
                dp.show();
            }
        });
        // The picker has no trailing icon and no typed input, so the label click is the only way
        // to open it. It starts at today, and the binding below makes that the widget's first
        // date.
        datePicker = new MFXDatePicker();
        datePicker.getStyleClass().add("label-date-picker");
        datePicker.setTrailingIcon(null);
        datePicker.setEditable(false);
        datePicker.setValue(LocalDate.now());
        // In WEEK mode every new value is replaced by the first day of its week, computed as six
        // days before DateHelper.getCurrentWeekEnd for the new date. Any date picked inside a week
        // therefore snaps to that week's start. The weekday header click switches to DAY before it
        // sets a date, so its date is not snapped.
        listenerManager.addChangeListener(datePicker.valueProperty(), (obs, ov, nv) -> {
            var w = getSkinnable();
            if (w.getDateRange() == PlanningDateRange.WEEK && nv != null)
                datePicker.setValue(DateHelper.getCurrentWeekEnd(w.getDate(), w.getWeekend()).minusDays(6));
        });
        // From here on widget.date cannot be set directly, because JavaFX throws when a bound
        // property is set. Every date change must go through datePicker.
        widget.dateProperty().bind(datePicker.valueProperty());
        date.setGraphic(datePicker);

        Pane freeSpace = new Pane();
        HBox.setHgrow(freeSpace, Priority.ALWAYS);

        MaterialIcon minimizeIcon = new MaterialIcon(IconCode.ZOOM_OUT);
        minimizeIcon.setFill(Theme.PRIMARY_DEFAULT());
        minimizeIcon.setIconSize(22);

        MFXButton minimize = new MFXButton();
        minimize.setGraphic(minimizeIcon);
        minimize.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        // Lowers weeklyZoom by 0.05 with a floor of 0.5. For example, 0.52 would drop to 0.47 and
        // is clamped to 0.5. Week columns are 240 times the zoom, so the narrowest column is 120
        // pixels.
        minimize.setOnAction(e -> {
            var w = getSkinnable();
            w.setWeeklyZoom(Math.max(w.getWeeklyZoom() - 0.05, 0.5d));
        });
        // Zoom only affects the week columns, so the buttons appear only in WEEK mode, and binding
        // managed to visible removes their space in other modes.
        minimize.visibleProperty().bind(Bindings.createBooleanBinding(() -> {
            var w = getSkinnable();
            return w.getDateRange() == PlanningDateRange.WEEK;
        }, widget.dateRangeProperty()));
        minimize.managedProperty().bind(minimize.visibleProperty());

        MaterialIcon maximizeIcon = new MaterialIcon(IconCode.ZOOM_IN);
        maximizeIcon.setFill(Theme.PRIMARY_DEFAULT());
        maximizeIcon.setIconSize(22);

        MFXButton maximize = new MFXButton();
        maximize.setGraphic(maximizeIcon);
        maximize.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        // Raises weeklyZoom by 0.05 up to 1.5, so the widest week column is 1.5 × 240 = 360
        // pixels.
        maximize.setOnAction(e -> {
            var w = getSkinnable();
            w.setWeeklyZoom(Math.min(w.getWeeklyZoom() + 0.05, 1.5d));
        });
        maximize.visibleProperty().bind(Bindings.createBooleanBinding(() -> {
            var w = getSkinnable();
            return w.getDateRange() == PlanningDateRange.WEEK;
        }, widget.dateRangeProperty()));
        maximize.managedProperty().bind(minimize.visibleProperty());

        MaterialIcon addTaskIcon = new MaterialIcon(IconCode.ADD_TASK);
        addTaskIcon.setFill(Theme.PRIMARY_DEFAULT());
        addTaskIcon.setIconSize(22);

        MFXButton addTask = new MFXButton();
        addTask.setGraphic(addTaskIcon);
        addTask.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        // In ALL mode the new task starts without a deadline. In DAY and WEEK modes the current
        // widget date becomes its deadline, which in WEEK mode is the first day of the shown week.
        addTask.setOnAction(e -> {
            var w = getSkinnable();
            switch (w.getDateRange()) {
                case ALL -> showCreateDialog(null);
                case DAY, WEEK -> showCreateDialog(w.getDate());
            }
        });

        MaterialIcon printIcon = new MaterialIcon(IconCode.PRINT);
        printIcon.setFill(Theme.PRIMARY_DEFAULT());
        printIcon.setIconSize(22);

        MFXButton print = new MFXButton();
        print.setGraphic(printIcon);
        print.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        // Prints exactly the cards now on the visible board, in their on-screen order. The HTML
        // from ReportGenerator is shown in an ObjectivePrintDialog placed on the scene root, so
        // the scene root has to be a StackPane or the cast throws ClassCastException.
        print.setOnAction(e -> {
            List<ObjectiveViewModel> items = board.getDisplayedItems();
            ReportGenerator generator = new ReportGenerator(items);
            String html = generator.generate();
            StackPane mainPane = (StackPane) getSkinnable().getScene().getRoot();
            ObjectivePrintDialog dialog = new ObjectivePrintDialog(mainPane, html);
            dialog.show();
        });

        // DAY is the starting selection, and through the binding below it is also the widget's
        // first range.
        PlanningDateRange mode = PlanningDateRange.DAY;
        range = new MFXComboBox<>(FXCollections.observableArrayList(PlanningDateRange.values()));
        range.getSelectionModel().selectItem(mode);
        // Maps each range to its upper-case Russian caption. A null value gets a fallback caption,
        // and fromString always returns null.
        range.setConverter(new StringConverter<>() {
            @Override
            public String toString(PlanningDateRange object) {
                if (object == null) return "Неизвестно";
                return switch (object) {
                    case ALL -> "ВСЕ";
                    case DAY -> "ДЕНЬ";
                    case WEEK -> "НЕДЕЛЯ";
                };
            }

            @Override
            public PlanningDateRange fromString(String string) {
                return null;
            }
        });
        range.setMinHeight(30.0);
        range.setMinWidth(125.0);
        range.setPrefWidth(125.0);
        range.setMaxWidth(125.0);
        ControlsUtility.makeClickable(range);
        // After this binding the widget's range can only change through the combo box, which is
        // why setRange selects an item here.
        widget.dateRangeProperty().bind(range.selectedItemProperty());

        result.getChildren().addAll(menu, left, right, date, freeSpace, minimize, maximize, addTask, print, range);

        return result;
    }

    /**
     * The board is given vertical grow priority so it fills the height left below the header.
     */
    private ObjectiveBoard buildBoard() {
        board = new ObjectiveBoard();
        VBox.setVgrow(board, Priority.ALWAYS);

        return board;
    }

    /**
     * Fires a PlanningWidgetDateRangeChangeEvent carrying the widget's current range. The skin
     * keeps no copy of the range itself.
     */
    private void saveDateRange() {
        var widget = getSkinnable();
        widget.fireEvent(new PlanningWidgetDateRangeChangeEvent(widget.getDateRange()));
    }

    /**
     * Used by the add-task button and the calendar's task-created callback. A null deadline leaves
     * the dialog's deadline checkbox unticked and its picker disabled. Once the dialog has opened,
     * focus moves to the goal text area.
     */
    public void showCreateDialog(LocalDate deadline) {
        createDialog = new JFXDialog();
        createDialog.setDialogContainer(content);
        createDialog.setTransitionType(JFXDialog.DialogTransition.CENTER);
        createDialog.setContent(new EditDialogContent(deadline));
        // The focus request waits for the opened event because requesting focus on a node that is
        // not yet showing has no effect.
        createDialog.setOnDialogOpened(e -> {
            final Region dialogContent = createDialog.getContent();
            if (dialogContent instanceof EditDialogContent content)
                content.forceFocus();
        });
        createDialog.show();
    }

    /**
     * Reuses the createDialog field, because EditDialogContent closes createDialog for both the
     * create and the edit cases.
     */
    public void showEditDialog(ObjectiveViewModel objective) {
        createDialog = new JFXDialog();
        createDialog.setDialogContainer(content);
        createDialog.setTransitionType(JFXDialog.DialogTransition.CENTER);
        createDialog.setContent(new EditDialogContent(objective));
        createDialog.setOnDialogOpened(e -> {
            final Region dialogContent = createDialog.getContent();
            if (dialogContent instanceof EditDialogContent content)
                content.forceFocus();
        });
        createDialog.show();
    }

    /**
     * Opens the enlarged read-only card. Clicking the card inside the dialog closes it, and a null
     * objective opens nothing.
     */
    private void showExpandedDialog(ObjectiveViewModel objective) {
        if (objective == null) return;

        expandedDialog = new JFXDialog();
        expandedDialog.setDialogContainer(content);
        expandedDialog.setTransitionType(JFXDialog.DialogTransition.CENTER);
        expandedDialog.setContent(new ExpandedDialogContent(objective));
        expandedDialog.show();
    }

    /**
     * Opened when an objective card is dropped on a subordinate. The dialog collects a name, a
     * deadline and a copy flag, then fires PlanningWidgetSubordinateOrderEvent.
     */
    private void showSubordinateDialog(ObjectiveViewModel objective, TerminalViewModel recipient) {
        if (objective == null) return;

        subordinateDialog = new JFXDialog();
        subordinateDialog.setDialogContainer(content);
        subordinateDialog.setTransitionType(JFXDialog.DialogTransition.CENTER);
        subordinateDialog.setContent(new SubordinateOrderDialogContent(objective, recipient));
        subordinateDialog.setOnDialogOpened(e -> {
            final Region dialogContent = subordinateDialog.getContent();
            if (dialogContent instanceof SubordinateOrderDialogContent content)
                content.forceFocus();
        });
        subordinateDialog.show();
    }

    /**
     * Opened from a done personal card's repeat menu item. The dialog fires
     * PlanningWidgetRepeatObjectiveEvent with the objective's goal and the chosen date.
     */
    public void showRepeatDialog(ObjectiveViewModel objective) {
        if (objective == null) return;

        repeatDialog = new JFXDialog();
        repeatDialog.setDialogContainer(content);
        repeatDialog.setTransitionType(JFXDialog.DialogTransition.CENTER);
        repeatDialog.setContent(new RepeatObjectiveDialogContent(objective));
        repeatDialog.show();
    }

    /**
     * Goes through the combo box, so the widget range, the range listeners and the board
     * visibility bindings all react as they would to a user choice.
     */
    public void setRange(PlanningDateRange r) {
        range.selectItem(r);
    }

    /**
     * Adds to the dashboard list and rebuilds the board. The list listener in
     * ObjectiveBoard.init_events also rebuilds on that add, so the board is rebuilt on both paths.
     */
    public void addObjective(ObjectiveViewModel objective) {
        var w = getSkinnable();
        w.getDashboard().getObjectives().add(objective);
        board.updateItems();
    }

    /**
     * Counterpart of addObjective: removes the objective from the dashboard list and rebuilds the
     * board. The list listener also fires on the removal.
     */
    public void removeObjective(ObjectiveViewModel objective) {
        var w = getSkinnable();
        w.getDashboard().getObjectives().remove(objective);
        board.updateItems();
    }

    /**
     * The area below the header: an HBox of the side menu, the day board, the week board and the
     * all-items board. Exactly one board is visible for the current range. Every rebuild recreates
     * all cards from the dashboard's objectives.
     */
    public class ObjectiveBoard extends StackPane {
        private MFXScrollPane menuScroll;
        private TilePane day;
        private VBox[] days;
        private TilePane all;
        /**
         * Sort order used for every board, built in initialize before any rebuild can run.
         */
        private Comparator<ObjectiveViewModel> objectiveComparator;
        private final WeakListenerManager listenerManager = new WeakListenerManager();
        /**
         * Width the menu animation last wrote to the side menu, between 0 and 250.
         */
        private double menuWidth;

        /**
         * The comparator must exist before buildControls and init_events, because the first
         * rebuild sorts with it.
         */
        public ObjectiveBoard() {
            initialize();
            buildControls();
            init_events();
        }

        private void initialize() {
            // Higher status score sorts first, then higher level score, then goal text in natural
            // order. For example, an overdue Published item (score 6) comes before a NeedsWork
            // item (4). Between two non-overdue Published items, a PersonalTask (4) comes before a
            // RegularTask (3). Any exception, such as a null goal or level, is logged and the pair
            // counts as equal.
            objectiveComparator = (firstItem, secondItem) -> {
                try {
                    int firstTaskStatus = evaluateStatusForComparing(firstItem);
                    int secondTaskStatus = evaluateStatusForComparing(secondItem);

                    int taskStatusDifference = firstTaskStatus - secondTaskStatus;
                    if (taskStatusDifference > 0) {
                        return -1;
                    } else if (taskStatusDifference < 0) {
                        return 1;
                    }

                    int firstTaskLevel = evaluateLevelForComparing(firstItem);
                    int secondTaskLevel = evaluateLevelForComparing(secondItem);

                    int taskLevelDifference = firstTaskLevel - secondTaskLevel;
                    if (taskLevelDifference > 0) {
                        return -1;
                    } else if (taskLevelDifference < 0) {
                        return 1;
                    }

                    return firstItem.getGoal().compareTo(secondItem.getGoal());
                } catch (Exception e) {
                    // Returning 0 keeps the sort running when one comparison fails, so the rest of
                    // the list still sorts.
                    LogManager.error(e);
                    return 0;
                }
            };
        }

        /**
         * Scores run Published 5, NeedsWork 4, AwaitingConfirmation 3, Done 2, Cancelled 1, and
         * any other status 0. A Published item whose deadline is before today is raised to 6, so
         * overdue work in progress always leads.
         */
        private int evaluateStatusForComparing(ObjectiveViewModel item) {
            int status = 0;
            status = switch (item.getStatus()) {
                case Published -> 5;
                case NeedsWork -> 4;
                case AwaitingConfirmation -> 3;
                case Done -> 2;
                case Cancelled -> 1;
                default -> status;
            };

            // Only Published items can be overdue here. A Done or Cancelled item with a past
            // deadline keeps its normal score.
            if (item.getStatus() == TaskStatus.Published && item.getDeadline() != null && item.getDeadline().isBefore(LocalDate.now()))
                status = 6;

            return status;
        }

        /**
         * PersonalTask 4, RegularTask 3, Program and ProgramTask 2, ReadDirectiveTask 1. The
         * switch expression lists every constant and has no default, and a null level makes it
         * throw, which the comparator catches.
         */
        private int evaluateLevelForComparing(ObjectiveViewModel item) {
            return switch (item.getLevel()) {
                case Program, ProgramTask -> 2;
                case ReadDirectiveTask -> 1;
                case RegularTask -> 3;
                case PersonalTask -> 4;
            };
        }

        /**
         * Fill-height lets all four parts stretch to the board's full height. The day, week and
         * all parts hide and unmanage themselves by range, so only the menu and one board take
         * space at a time.
         */
        private void buildControls() {
            HBox content = new HBox(buildMenu(), buildDay(), buildWeek(), buildAll());
            content.setFillHeight(true);

            getChildren().add(content);
        }

        /**
         * Initial width is 250 when the menu starts open and 0 when it starts closed. Visibility
         * follows minWidth > 0, so the menu stays visible throughout an opening or closing
         * animation and disappears only when the width reaches 0.
         */
        private MFXScrollPane buildMenu() {
            GMPlanningWidget w = getSkinnable();

            VBox menu = new VBox(10d, buildCalendar(), buildTypeFilter(), buildStatusFilter(), buildDeadlineFilter(), buildSubordinatesList());
            menuScroll = new MFXScrollPane(menu);
            menuScroll.setMinWidth(w.isMenuOpened() ? 250d : 0d);
            menuScroll.setMaxWidth(w.isMenuOpened() ? 250d : 0d);
            // Binding managed to visible means a closed menu gives its space to the board instead
            // of leaving a gap.
            menuScroll.visibleProperty().bind(menuScroll.minWidthProperty().greaterThan(0d));
            menuScroll.managedProperty().bind(menuScroll.visibleProperty());
            menuScroll.setHbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);
            menuScroll.setFitToWidth(true);
            menuScroll.getStyleClass().add("side-menu");

            return menuScroll;
        }

        /**
         * A fixed-width calendar at the top of the menu. Creating a task from it opens the create
         * dialog with the chosen date as the deadline.
         */
        private Calendar buildCalendar() {
            calendar = new Calendar();
            calendar.setMinWidth(236d);
            calendar.setMaxWidth(236d);
            calendar.setPadding(new Insets(0d, 0d, 0d, 0d));
            calendar.setOnTaskCreated(e -> showCreateDialog(e.getDate()));
            // Selecting a day in the calendar moves datePicker, which in turn drives the widget
            // date. A null selection is ignored, so clearing the calendar does not clear the
            // widget date.
            listenerManager.addChangeListener(calendar.selectedDateProperty(), (obs, ov, nv) -> {
                if (nv != null)
                    datePicker.setValue(nv);
            });

            return calendar;
        }

        /**
         * Builds the task-level group: four visible checkboxes, a hidden directives checkbox, a
         * collapsible box holding them and a header made of a toggle button with the master
         * checkbox laid over it.
         */
        private VBox buildTypeFilter() {
            VBox result = new VBox();

            programs = buildTaskFilterCheckBox("Программа", TaskLevel.Program, null);
            // Recomputes whether the master checkbox shows a checked, unchecked or indeterminate
            // state.
            listenerManager.addChangeListener(programs.selectedProperty(), (obs, ov, nv) -> {
                // The same recomputation is repeated in every child listener. It collects the
                // visible states, and the master is checked or unchecked only when all agree; otherwise it
                // turns indeterminate.
                boolean[] checks = new boolean[] {
                        programs.isSelected(),
                        programTasks.isSelected(),
                        orders.isSelected(),
                        personal.isSelected()
                };
                boolean same = allAreSame(checks, programs.isSelected());
                taskCheckBox.setIndeterminate(!same);
                if (same)
                    taskCheckBox.setSelected(programs.isSelected());
            });
            // From here the query's program flag simply follows this checkbox. The same pattern
            // repeats for each checkbox below.
            query.showingProgramsProperty().bind(programs.selectedProperty());
            programTasks = buildTaskFilterCheckBox("Задача программы", TaskLevel.ProgramTask, null);
            listenerManager.addChangeListener(programTasks.selectedProperty(), (obs, ov, nv) -> {
                boolean[] checks = new boolean[] {
                        programs.isSelected(),
                        programTasks.isSelected(),
                        orders.isSelected(),
                        personal.isSelected()
                };
                boolean same = allAreSame(checks, programs.isSelected());
                taskCheckBox.setIndeterminate(!same);
                if (same)
                    taskCheckBox.setSelected(programs.isSelected());
            });
            query.showingProgramsTasksProperty().bind(programTasks.selectedProperty());
            orders = buildTaskFilterCheckBox("Приказ", TaskLevel.RegularTask, null);
            listenerManager.addChangeListener(orders.selectedProperty(), (obs, ov, nv) -> {
                boolean[] checks = new boolean[] {
                        programs.isSelected(),
                        programTasks.isSelected(),
                        orders.isSelected(),
                        personal.isSelected()
                };
                boolean same = allAreSame(checks, programs.isSelected());
                taskCheckBox.setIndeterminate(!same);
                if (same)
                    taskCheckBox.setSelected(programs.isSelected());
            });
            query.showingOrdersProperty().bind(orders.selectedProperty());
            directives = buildTaskFilterCheckBox("Директива", TaskLevel.ReadDirectiveTask, null);
            // Unselected before its listener is attached, so this change does not touch the master
            // checkbox, and the bound query flag is false from the start.
            directives.setSelected(false);
            // фильтр директив скрыт
            directives.setVisible(false);
            directives.setManaged(false);
            // Unlike the other four listeners, this one also counts directives in the agreement
            // check.
            listenerManager.addChangeListener(directives.selectedProperty(), (obs, ov, nv) -> {
                boolean[] checks = new boolean[] {
                        programs.isSelected(),
                        programTasks.isSelected(),
                        orders.isSelected(),
                        directives.isSelected(),
                        personal.isSelected()
                };
                boolean same = allAreSame(checks, programs.isSelected());
                taskCheckBox.setIndeterminate(!same);
                if (same)
                    taskCheckBox.setSelected(programs.isSelected());
            });
            query.showingDirectivesProperty().bind(directives.selectedProperty());
            personal = buildTaskFilterCheckBox("Личная", TaskLevel.PersonalTask, null);
            listenerManager.addChangeListener(personal.selectedProperty(), (obs, ov, nv) -> {
                boolean[] checks = new boolean[] {
                        programs.isSelected(),
                        programTasks.isSelected(),
                        orders.isSelected(),
                        personal.isSelected()
                };
                boolean same = allAreSame(checks, programs.isSelected());
                taskCheckBox.setIndeterminate(!same);
                if (same)
                    taskCheckBox.setSelected(programs.isSelected());
            });
            query.showingPersonalProperty().bind(personal.selectedProperty());
            // Starts collapsed. The toggle button below flips its visibility, and its managed flag
            // follows.
            taskFilter = new VBox(5d, programs, programTasks, orders, directives, personal);
            taskFilter.setVisible(false);
            taskFilter.setPadding(new Insets(0d, 0d, 0d, 11d));
            taskFilter.managedProperty().bind(taskFilter.visibleProperty());

            // convertButtonToToggle shows a chevron that follows this box's visibility. The action
            // handler here is what actually opens and closes the group.
            final MFXButton taskFilterToggle = convertButtonToToggle(taskFilter);
            taskFilterToggle.setText("Тип");
            taskFilterToggle.setOnAction(e -> taskFilter.setVisible(!taskFilter.isVisible()));

            // Starts checked, which matches its children, since buildTaskFilterCheckBox selects
            // every checkbox it builds.
            taskCheckBox = new MFXCheckbox();
            taskCheckBox.setSelected(true);
            // onAction runs only on a user click, not on setSelected, so the child listeners that
            // set this checkbox's state do not loop back here. When the master is indeterminate
            // the click changes nothing. Otherwise its state is copied to programs, programTasks,
            // orders and personal.
            taskCheckBox.setOnAction(e -> {
                if (!taskCheckBox.isIndeterminate()) {
                    programs.setSelected(taskCheckBox.isSelected());
                    programTasks.setSelected(taskCheckBox.isSelected());
                    orders.setSelected(taskCheckBox.isSelected());

                    personal.setSelected(taskCheckBox.isSelected());
                }
            });
            // Stacked over the toggle button and shifted 11 pixels right, so the checkbox sits
            // inside the button's left edge and the button's label starts after it.
            StackPane.setAlignment(taskCheckBox, Pos.CENTER_LEFT);
            StackPane.setMargin(taskCheckBox, new Insets(0d, 0d, 0d, 11d));

            StackPane toggle = new StackPane(taskFilterToggle, taskCheckBox);
            toggle.setAlignment(Pos.CENTER_LEFT);

            result.getChildren().addAll(toggle, taskFilter);

            return result;
        }

        /**
         * Same structure as the type group, for the five statuses, with typeCheckBox as master.
         */
        private VBox buildStatusFilter() {
            VBox result = new VBox();

            published = buildTaskFilterCheckBox("В работе", null, null);
            listenerManager.addChangeListener(published.selectedProperty(), (obs, ov, nv) -> {
                boolean[] checks = new boolean[] {
                        published.isSelected(),
                        awaitingConfirmation.isSelected(),
                        needsWork.isSelected(),
                        canceled.isSelected(),
                        done.isSelected()
                };
                // The master is checked or unchecked only when all five statuses agree. For
                // example, with "done" cleared and the rest set, same is false and typeCheckBox
                // turns indeterminate.
                boolean same = allAreSame(checks, published.isSelected());
                typeCheckBox.setIndeterminate(!same);
                if (same)
                    typeCheckBox.setSelected(published.isSelected());
            });
            query.showingPublishedProperty().bind(published.selectedProperty());
            awaitingConfirmation = buildTaskFilterCheckBox("На проверке", null, null);
            listenerManager.addChangeListener(awaitingConfirmation.selectedProperty(), (obs, ov, nv) -> {
                boolean[] checks = new boolean[] {
                        published.isSelected(),
                        awaitingConfirmation.isSelected(),
                        needsWork.isSelected(),
                        canceled.isSelected(),
                        done.isSelected()
                };
                boolean same = allAreSame(checks, published.isSelected());
                typeCheckBox.setIndeterminate(!same);
                if (same)
                    typeCheckBox.setSelected(published.isSelected());
            });
            query.showingAwaitingConfirmationProperty().bind(awaitingConfirmation.selectedProperty());
            needsWork = buildTaskFilterCheckBox("Нужна доработка", null, null);
            listenerManager.addChangeListener(needsWork.selectedProperty(), (obs, ov, nv) -> {
                boolean[] checks = new boolean[] {
                        published.isSelected(),
                        awaitingConfirmation.isSelected(),
                        needsWork.isSelected(),
                        canceled.isSelected(),
                        done.isSelected()
                };
                boolean same = allAreSame(checks, published.isSelected());
                typeCheckBox.setIndeterminate(!same);
                if (same)
                    typeCheckBox.setSelected(published.isSelected());
            });
            query.showingNeedsWorkProperty().bind(needsWork.selectedProperty());
            canceled = buildTaskFilterCheckBox("Отменена", null, null);
            listenerManager.addChangeListener(canceled.selectedProperty(), (obs, ov, nv) -> {
                boolean[] checks = new boolean[] {
                        published.isSelected(),
                        awaitingConfirmation.isSelected(),
                        needsWork.isSelected(),
                        canceled.isSelected(),
                        done.isSelected()
                };
                boolean same = allAreSame(checks, published.isSelected());
                typeCheckBox.setIndeterminate(!same);
                if (same)
                    typeCheckBox.setSelected(published.isSelected());
            });
            query.showingCancelledProperty().bind(canceled.selectedProperty());
            done = buildTaskFilterCheckBox("Завершена", null, null);
            listenerManager.addChangeListener(done.selectedProperty(), (obs, ov, nv) -> {
                boolean[] checks = new boolean[] {
                        published.isSelected(),
                        awaitingConfirmation.isSelected(),
                        needsWork.isSelected(),
                        canceled.isSelected(),
                        done.isSelected()
                };
                boolean same = allAreSame(checks, published.isSelected());
                typeCheckBox.setIndeterminate(!same);
                if (same)
                    typeCheckBox.setSelected(published.isSelected());
            });
            query.showingDoneProperty().bind(done.selectedProperty());
            // Starts collapsed. Its header button toggles its visibility, and its managed flag
            // follows.
            typeFilter = new VBox(5d, published, awaitingConfirmation, needsWork, canceled, done);
            typeFilter.setVisible(false);
            typeFilter.setPadding(new Insets(0d, 0d, 0d, 11d));
            typeFilter.managedProperty().bind(typeFilter.visibleProperty());

            final MFXButton taskFilterToggle = convertButtonToToggle(typeFilter);
            taskFilterToggle.setText("Статус");
            taskFilterToggle.setOnAction(e -> typeFilter.setVisible(!typeFilter.isVisible()));

            // Starts checked, matching its five children.
            typeCheckBox = new MFXCheckbox();
            typeCheckBox.setSelected(true);
            typeCheckBox.setOnAction(e -> {
                if (!typeCheckBox.isIndeterminate()) {
                    published.setSelected(typeCheckBox.isSelected());
                    awaitingConfirmation.setSelected(typeCheckBox.isSelected());
                    needsWork.setSelected(typeCheckBox.isSelected());
                    canceled.setSelected(typeCheckBox.isSelected());
                    done.setSelected(typeCheckBox.isSelected());
                }
            });
            StackPane.setAlignment(typeCheckBox, Pos.CENTER_LEFT);
            StackPane.setMargin(typeCheckBox, new Insets(0d, 0d, 0d, 11d));

            StackPane toggle = new StackPane(taskFilterToggle, typeCheckBox);
            toggle.setAlignment(Pos.CENTER_LEFT);

            result.getChildren().addAll(toggle, typeFilter);

            return result;
        }

        /**
         * Two checkboxes with flame icons: a muted one bound to showingPreDeadline and a red one
         * bound to showingPastDeadline.
         */
        private VBox buildDeadlineFilter() {
            VBox result = new VBox();

            MaterialIcon noFireIcon = new MaterialIcon(IconCode.LOCAL_FIRE_DEPARTMENT);
            noFireIcon.setIconSize(22);
            noFireIcon.setFill(Theme.BORDER());
            notUrgent = buildTaskFilterCheckBox("Действительные", null, noFireIcon);
            // With only two children the agreement check is a direct comparison. The master
            // becomes indeterminate when they differ, and otherwise takes their shared state.
            listenerManager.addChangeListener(notUrgent.selectedProperty(), (obs, ov, nv) -> {
                deadlineCheckBox.setIndeterminate(urgent.isSelected() != notUrgent.isSelected());
                if (urgent.isSelected() == notUrgent.isSelected())
                    deadlineCheckBox.setSelected(urgent.isSelected());
            });
            query.showingPreDeadlineProperty().bind(notUrgent.selectedProperty());
            MaterialIcon fireIcon = new MaterialIcon(IconCode.LOCAL_FIRE_DEPARTMENT);
            fireIcon.setIconSize(22);
            fireIcon.setFill(Color.RED);
            urgent = buildTaskFilterCheckBox("Просроченные", null, fireIcon);
            listenerManager.addChangeListener(urgent.selectedProperty(), (obs, ov, nv) -> {
                deadlineCheckBox.setIndeterminate(urgent.isSelected() != notUrgent.isSelected());
                if (urgent.isSelected() == notUrgent.isSelected())
                    deadlineCheckBox.setSelected(urgent.isSelected());
            });
            query.showingPastDeadlineProperty().bind(urgent.selectedProperty());
            deadlineFilter = new VBox(5d, notUrgent, urgent);
            deadlineFilter.setVisible(false);
            deadlineFilter.setPadding(new Insets(0d, 0d, 0d, 11d));
            deadlineFilter.managedProperty().bind(deadlineFilter.visibleProperty());

            final MFXButton taskFilterToggle = convertButtonToToggle(deadlineFilter);
            taskFilterToggle.setText("Сроки");
            taskFilterToggle.setOnAction(e -> deadlineFilter.setVisible(!deadlineFilter.isVisible()));

            // A user click copies the master's state to both deadline checkboxes unless it is
            // indeterminate.
            deadlineCheckBox = new MFXCheckbox();
            deadlineCheckBox.setSelected(true);
            deadlineCheckBox.setOnAction(e -> {
                if (!deadlineCheckBox.isIndeterminate()) {
                    notUrgent.setSelected(deadlineCheckBox.isSelected());
                    urgent.setSelected(deadlineCheckBox.isSelected());
                }
            });
            StackPane.setAlignment(deadlineCheckBox, Pos.CENTER_LEFT);
            StackPane.setMargin(deadlineCheckBox, new Insets(0d, 0d, 0d, 11d));

            StackPane toggle = new StackPane(taskFilterToggle, deadlineCheckBox);
            toggle.setAlignment(Pos.CENTER_LEFT);

            result.getChildren().addAll(toggle, deadlineFilter);

            return result;
        }

        /**
         * Makes a full-width button for a collapsible group header. The label mirrors the button's
         * text and font, so callers only call setText. The chevron shows EXPAND_LESS while the
         * group is visible and EXPAND_MORE while it is hidden. The caller still supplies the
         * action that flips the group's visibility.
         */
        private MFXButton convertButtonToToggle(Pane child) {
            MFXButton result = new MFXButton();
            result.getStyleClass().add("menu-toggle-button");

            Label header = new Label();
            header.textProperty().bind(result.textProperty());
            header.fontProperty().bind(result.fontProperty());
            header.setAlignment(Pos.CENTER_LEFT);
            header.setMaxWidth(Double.MAX_VALUE);
            // A very large preferred width with an unbounded maximum makes the label take all free
            // width in the HBox, which pushes the chevron to the right edge.
            header.setPrefWidth(9000d);

            MaterialIcon chevron = new MaterialIcon(IconCode.EXPAND_LESS);
            chevron.setFill(Theme.BORDER());
            chevron.setIconSize(22);
            chevron.symbolProperty().bind(Bindings.createObjectBinding(
                    () -> child.isVisible() ? IconCode.EXPAND_LESS.getSymbol() : IconCode.EXPAND_MORE.getSymbol(),
                    child.visibleProperty()));

            HBox content = new HBox(header, chevron);
            content.getStyleClass().add("content");
            HBox.setHgrow(content, Priority.ALWAYS);

            result.setMaxWidth(Double.MAX_VALUE);
            result.setGraphic(content);
            result.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);

            return result;
        }

        /**
         * Every filter checkbox starts selected, so every filter initially lets everything
         * through. A non-null level adds a program, order or personal style class, and an icon is
         * placed to the right of the text.
         */
        private MFXCheckbox buildTaskFilterCheckBox(String header, TaskLevel level, MaterialIcon icon) {
            MFXCheckbox result = new MFXCheckbox(header);
            result.setSelected(true);
            result.getStyleClass().add("menu-check-box");
            if (level != null)
                switch (level) {
                    case Program, ProgramTask -> result.getStyleClass().add("menu-check-box-program");
                    case RegularTask, ReadDirectiveTask -> result.getStyleClass().add("menu-check-box-order");
                    case PersonalTask -> result.getStyleClass().add("menu-check-box-personal");
                }
            if (icon != null) {
                result.setGraphic(icon);
                result.setContentDisplay(ContentDisplay.RIGHT);
            }

            return result;
        }

        /**
         * An outer wrapper holds subordinatesBox, and only the inner box is cleared on refresh.
         */
        private VBox buildSubordinatesList() {
            VBox result = new VBox();

            subordinatesBox = new VBox();
            result.getChildren().add(subordinatesBox);

            return result;
        }

        /**
         * DAY-mode board: a scrollable TilePane of cards, visible only when the range is DAY.
         */
        private MFXScrollPane buildDay() {
            var widget = getSkinnable();

            MFXScrollPane result = new MFXScrollPane();
            result.getStyleClass().add("objective-board-scroll");
            result.setFitToWidth(true);
            result.setFitToWidth(true);
            HBox.setHgrow(result, Priority.ALWAYS);

            day = new TilePane();
            day.setPadding(new Insets(10d));
            day.setHgap(20d);
            day.setVgap(20d);
            // Tiles are 220 by 200, matching the fixed 200-pixel height of ObjectiveBoardItem.
            day.setPrefTileWidth(220d);
            day.setPrefTileHeight(200d);

            result.setContent(day);
            result.visibleProperty().bind(Bindings.createBooleanBinding(() -> {
                var w = getSkinnable();
                return w.getDateRange() == PlanningDateRange.DAY;
            }, widget.dateRangeProperty()));
            result.managedProperty().bind(result.visibleProperty());

            return result;
        }

        /**
         * WEEK-mode board: a header row of seven weekday labels above seven card columns. Columns
         * and headers share one width, 240 times weeklyZoom. For example, at zoom 1.0 each is 240
         * pixels, so headers and columns line up under each other.
         */
        private VBox buildWeek() {
            var widget = getSkinnable();

            VBox result = new VBox(1d);
            HBox.setHgrow(result, Priority.ALWAYS);
            result.visibleProperty().bind(Bindings.createBooleanBinding(() -> {
                var w = getSkinnable();
                return w.getDateRange() == PlanningDateRange.WEEK;
            }, widget.dateRangeProperty()));
            result.managedProperty().bind(result.visibleProperty());

            HBox content = new HBox(20d);
            content.setPadding(new Insets(5d, 5d, 0d, 5d));
            content.setFillHeight(true);
            // Index i is the day offset from the widget date, which in WEEK mode is the first day
            // of the week.
            for (int i = 0; i < 7; i++) {
                ObjectiveBoardDayHeader day = new ObjectiveBoardDayHeader(i);
                day.minWidthProperty().bind(widget.weeklyZoomProperty().multiply(240));
                day.maxWidthProperty().bind(widget.weeklyZoomProperty().multiply(240));
                content.getChildren().add(day);
            }
            MFXScrollPane header = new MFXScrollPane(content);
            header.setMinHeight(80d);
            header.setMaxHeight(80d);
            header.getStyleClass().add("objective-board-scroll");
            header.setFitToWidth(true);
            header.setFitToWidth(true);
            header.setHbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);
            header.setStyle("-fx-border-width:0 0 1 0; -fx-border-color: -border-color;");

            // days[i] holds the cards whose deadline equals the widget date plus i days.
            // updateWeekItems fills it and getDisplayedItems reads it.
            days = new VBox[7];
            HBox containerContent = new HBox(20d);
            containerContent.setPadding(new Insets(0d, 5d, 5d, 5d));
            containerContent.setFillHeight(true);
            for (int i = 0; i < 7; i++) {
                VBox day = new VBox(20d);
                day.setPadding(new Insets(10d, 5d, 5d, 5d));
                day.minWidthProperty().bind(widget.weeklyZoomProperty().multiply(240));
                day.maxWidthProperty().bind(widget.weeklyZoomProperty().multiply(240));
                days[i] = day;
                containerContent.getChildren().add(day);
            }
            MFXScrollPane containers = new MFXScrollPane(containerContent);
            containers.getStyleClass().add("objective-board-scroll");
            containers.setFitToWidth(true);
            containers.setFitToWidth(true);
            VBox.setVgrow(containers, Priority.ALWAYS);

            // The header's horizontal position follows the column scroll pane, so headers stay
            // above their columns while scrolling. Its own scrollbar is hidden because it cannot
            // be moved independently.
            header.hvalueProperty().bind(containers.hvalueProperty());

            result.getChildren().addAll(header, containers);

            return result;
        }

        /**
         * Collects the objectives behind the cards now on the board for the current range, in
         * on-screen order. WEEK mode walks columns 0 to 6 and each column from top to bottom. Only
         * ObjectiveBoardItem children are taken.
         */
        public List<ObjectiveViewModel> getDisplayedItems() {
            var widget = getSkinnable();
            List<ObjectiveViewModel> result = new ArrayList<>();

            // Reads the built cards instead of re-running the filter, so what is printed matches
            // what was last drawn.
            switch (widget.getDateRange()) {
                case DAY -> {
                    ObservableList<Node> nodes = day.getChildren();
                    for (Node node : nodes) {
                        if (node instanceof ObjectiveBoardItem) {
                            ObjectiveBoardItem item = (ObjectiveBoardItem) node;
                            result.add(item.getItem());
                        }
                    }
                }
                case WEEK -> {
                    for (VBox day : days) {
                        ObservableList<Node> nodes = day.getChildren();
                        for (Node node : nodes) {
                            if (node instanceof ObjectiveBoardItem) {
                                ObjectiveBoardItem item = (ObjectiveBoardItem) node;
                                result.add(item.getItem());
                            }
                        }
                    }
                }
                case ALL -> {
                    ObservableList<Node> nodes = all.getChildren();
                    for (Node node : nodes) {
                        if (node instanceof ObjectiveBoardItem) {
                            ObjectiveBoardItem item = (ObjectiveBoardItem) node;
                            result.add(item.getItem());
                        }
                    }
                }
            }

            return result;
        }

        /**
         * ALL-mode board: a TilePane like the day board, visible only when the range is ALL.
         */
        private MFXScrollPane buildAll() {
            var widget = getSkinnable();

            MFXScrollPane result = new MFXScrollPane();
            result.getStyleClass().add("objective-board-scroll");
            result.setFitToWidth(true);
            result.setFitToWidth(true);
            HBox.setHgrow(result, Priority.ALWAYS);

            all = new TilePane();
            all.setPadding(new Insets(10d));
            all.setHgap(20d);
            all.setVgap(20d);
            all.setPrefTileWidth(220d);
            all.setPrefTileHeight(200d);

            result.setContent(all);
            result.visibleProperty().bind(Bindings.createBooleanBinding(() -> {
                var w = getSkinnable();
                return w.getDateRange() == PlanningDateRange.ALL;
            }, widget.dateRangeProperty()));
            result.managedProperty().bind(result.visibleProperty());

            return result;
        }

        /**
         * Keeps the board current. It rebuilds on list changes, on a replaced list and on a rising
         * checks counter. It refreshes subordinates on change, syncs the calendar with the date
         * and animates the menu.
         */
        private void init_events() {
            var widget = getSkinnable();

            // Objectives the controller adds to or removes from the list (created, ordered, pushed)
            // rebuild the board as well.
            var contentListener = listenerManager.createWeakListChangeListener((ListChangeListener<ObjectiveViewModel>) c -> updateItems());
            widget.getDashboard().getObjectives().addListener(contentListener);
            // When the dashboard swaps its objectives list, the same weak listener moves from the
            // old list to the new one and the board is rebuilt from it.
            listenerManager.addChangeListener(widget.getDashboard().objectivesProperty(), (obs, ov, nv) -> {
                if (ov != null) ov.removeListener(contentListener);
                if (nv != null) nv.addListener(contentListener);
                updateItems();
            });
            listenerManager.addChangeListener(widget.getDashboard().subordinatesProperty(), (obs, ov, nv) -> {
                updateSubordinates();
            });
            // Rebuilds each time the query's counter goes up.
            listenerManager.addChangeListener(query.checksCounterProperty(), (obs, ov, nv) -> {
                // Each rise is undone right away: for example, 0 to 1 triggers a rebuild and a
                // reset to 0. The reset fires this listener again with the new value below the old
                // one, so it neither rebuilds nor resets twice.
                if (nv > ov) {
                    query.checksCounterProperty().setValue(query.checksCounterProperty().getValue() - 1);
                    updateItems();
                }
            });
            // Follows the widget date into the calendar's selected date and the highlighted week,
            // using the same seven-day span as the range listener, or null outside WEEK.
            listenerManager.addChangeListener(widget.dateProperty(), (obs, ov, nv) -> {
                var w = getSkinnable();
                calendar.setSelectedDate(nv);
                final Calendar.DateRange dateRange = w.getDateRange() == PlanningDateRange.WEEK ?
                        new Calendar.DateRange(
                                DateHelper.getCurrentWeekEnd(w.getDate(), w.getWeekend()).minusDays(6),
                                DateHelper.getCurrentWeekEnd(w.getDate(), w.getWeekend())
                        ) : null;
                calendar.setDateRange(dateRange);
            });

            // Animates the menu in or out whenever the widget's menuOpened flag changes.
            listenerManager.addChangeListener(widget.menuOpenedProperty(), (obs, ov, nv) -> {
                displayMenu(nv);
            });
        }

        /**
         * True when every element equals firstValue. For example, {true, true, false} with true
         * gives false, and an empty array gives true.
         */
        private static boolean allAreSame(boolean[] array, boolean firstValue) {
            for (boolean b : array) if (b != firstValue) return false;
            return true;
        }

        /**
         * Dispatches on the current range, and only the visible board is rebuilt. Switching range
         * therefore depends on another trigger, such as the checks counter, to fill the newly
         * shown board.
         */
        private void updateItems() {
            var w = getSkinnable();
            switch (w.getDateRange()) {
                case DAY -> updateDayItems(w.getDashboard().getObjectives());
                case WEEK -> updateWeekItems(w.getDashboard().getObjectives());
                case ALL -> updateAllItems(w.getDashboard().getObjectives());
            }
        }

        /**
         * Filters with the query, sorts, then replaces every card in the day TilePane. Each new
         * card is made draggable before it is added.
         */
        private void updateDayItems(ObservableList<ObjectiveViewModel> source) {
            List<ObjectiveViewModel> items = source.stream()
                    .filter(query::check)
                    .sorted(objectiveComparator)
                    .collect(Collectors.toList());

            // Old cards are discarded, not reused, so each rebuild also discards their menus and
            // any expanded or detailed card reference.
            day.getChildren().clear();
            for (ObjectiveViewModel item : items) {
                ObjectiveBoardItem boardItem = new ObjectiveBoardItem(item);
                makeBoardItemDraggable(boardItem);
                day.getChildren().add(boardItem);
            }
        }

        /**
         * Filters and sorts once, then sends each objective to the column whose date equals the
         * widget date plus the column index. Objectives without a deadline, or with a deadline
         * outside those seven days, pass the query but appear in no column.
         */
        private void updateWeekItems(ObservableList<ObjectiveViewModel> source) {
            GMPlanningWidget w = getSkinnable();
            List<ObjectiveViewModel> items = source.stream()
                    .filter(query::check)
                    .sorted(objectiveComparator)
                    .collect(Collectors.toList());
            // Each column is cleared and refilled, so a column with no matching items ends up
            // empty.
            for (int i = 0; i < 7; i++) {
                final int dayOffset = i;
                // For example, in column 3 only objectives whose deadline is exactly three days
                // after the week's first day are kept.
                List<ObjectiveViewModel> dayItems = items.stream()
                        .filter(x -> x.getDeadline() != null && x.getDeadline().isEqual(w.getDate().plusDays(dayOffset)))
                        .collect(Collectors.toList());
                VBox container = days[i];
                container.getChildren().clear();
                for (ObjectiveViewModel item : dayItems) {
                    ObjectiveBoardItem boardItem = new ObjectiveBoardItem(item);
                    makeBoardItemDraggable(boardItem);
                    container.getChildren().add(boardItem);
                }
            }
        }

        /**
         * Same as the day rebuild but into the all-items TilePane.
         */
        private void updateAllItems(ObservableList<ObjectiveViewModel> source) {
            List<ObjectiveViewModel> items = source.stream()
                    .filter(query::check)
                    .sorted(objectiveComparator)
                    .collect(Collectors.toList());

            all.getChildren().clear();
            for (ObjectiveViewModel item : items) {
                ObjectiveBoardItem boardItem = new ObjectiveBoardItem(item);
                makeBoardItemDraggable(boardItem);
                all.getChildren().add(boardItem);
            }
        }

        /**
         * Rebuilds the subordinate list, leaving out the dashboard's selected terminal by id. A
         * null or empty list leaves the box empty. getSelectedTerminal() is dereferenced for every
         * subordinate, so it must be non-null whenever the list has entries.
         */
        private void updateSubordinates() {
            final GMPlanningWidget widget = getSkinnable();

            // Cleared before the null check so a list that became empty also empties the box.
            subordinatesBox.getChildren().clear();

            if (widget.getDashboard().getSubordinates() == null || widget.getDashboard().getSubordinates().isEmpty())
                return;
            List<TerminalViewModel> terminals = widget.getDashboard().getSubordinates().stream()
                    .filter(x -> x.getId() != widget.getDashboard().getSelectedTerminal().getId())
                    .collect(Collectors.toList());
            for (TerminalViewModel subordinate : terminals)
                subordinatesBox.getChildren().add(new SubordinateTerminalItem(subordinate));
        }

        /**
         * Runs a 250 ms transition that sets the menu's min and max width together, from 0 to 250
         * when opening or from 250 to 0 when closing. Each run starts at the fully closed or fully
         * open width, not the current one. When the width reaches 0 the visibility binding in
         * buildMenu hides the menu.
         */
        private void displayMenu(boolean show) {
            Transition transition;
            if (show)
                transition = new Transition() {
                    {
                        setCycleDuration(Duration.millis(250d));
                    }
                    @Override
                    protected void interpolate(double frac) {
                        // frac goes from 0 to 1, so at the halfway point the menu is 125 pixels
                        // wide.
                        menuWidth = frac * 250d;
                        menuScroll.setMinWidth(menuWidth);
                        menuScroll.setMaxWidth(menuWidth);
                    }
                };
            else
                transition = new Transition() {
                    {
                        setCycleDuration(Duration.millis(250d));
                    }
                    @Override
                    protected void interpolate(double frac) {
                        menuWidth = (1 - frac) * 250d;
                        menuScroll.setMinWidth(menuWidth);
                        menuScroll.setMaxWidth(menuWidth);
                    }
                };
            transition.play();
        }

        /**
         * Marker string put on the dragboard when a card drag starts. Cards and subordinate items
         * accept only drags that carry this exact string.
         */
        private static final String TAB_DRAG_KEY = "planning-board-item";
        /**
         * The card whose drag was last started. Card drop targets accept a drag only while this is
         * set.
         */
        private final ObjectProperty<ObjectiveBoardItem> draggingTab = new SimpleObjectProperty<>(null);

        /**
         * Wires each newly built card as both a drag source and a drag target. This is called for
         * every card on every rebuild, because the cards are recreated.
         */
        private void makeBoardItemDraggable(ObjectiveBoardItem item) {
            // Another card accepts a MOVE only when the dragboard carries TAB_DRAG_KEY and a card
            // drag has been started.
            item.setOnDragOver(event -> {
                Dragboard dragboard = event.getDragboard();
                if (dragboard.hasString()) {
                    final String draggedId = dragboard.getString();
                    if (TAB_DRAG_KEY.equals(draggedId) && draggingTab.get() != null) {
                        event.acceptTransferModes(TransferMode.MOVE);
                        event.consume();
                    }
                }
            });

            // The drop is reported as completed whenever the dragboard holds a string.
            item.setOnDragDropped(event -> {
                Dragboard db = event.getDragboard();
                boolean success = false;

                if (db.hasString()) {
                    Pane parent = (Pane) item.getParent();
                    Object gestureSource = event.getGestureSource();
                    success = true;
                }
                // transfer completed
                event.setDropCompleted(success);
                event.consume();
            });

            // Only the primary button starts a drag. The card's snapshot becomes the drag image,
            // and the card is recorded in draggingTab.
            item.setOnDragDetected(event -> {
                if (event.getButton() != MouseButton.PRIMARY)
                    return;

                Dragboard dragboard = item.startDragAndDrop(TransferMode.MOVE);
                ClipboardContent clipboardContent = new ClipboardContent();
                clipboardContent.putString(TAB_DRAG_KEY);
                dragboard.setContent(clipboardContent);

                WritableImage snapshot = item.snapshot(new SnapshotParameters(), null);
                dragboard.setDragView(snapshot);

                draggingTab.set(item);
                event.consume();
            });
        }

        /**
         * Menu row for one subordinate terminal, showing an avatar, the terminal name and the
         * user's full name. Clicking asks for the subordinate's objectives or shows the cached
         * list in a popup. Dropping an objective card on it opens the subordinate order dialog for
         * that objective and terminal.
         */
        public class SubordinateTerminalItem extends StackPane {
            private final Property<TerminalViewModel> data = new SimpleObjectProperty<>();
            public Property<TerminalViewModel> dataProperty() { return data; }
            public TerminalViewModel getData() { return data.getValue(); }
            public void setData(TerminalViewModel data) { dataProperty().setValue(data); }

            /**
             * Cached objectives of this subordinate. It starts as an empty list, so the first
             * click always fires the show event. showObjectives replaces the cache.
             */
            private final ObjectProperty<ObservableList<ObjectiveViewModel>> objectives = new SimpleObjectProperty<>(FXCollections.observableArrayList());
            public ObjectProperty<ObservableList<ObjectiveViewModel>> objectivesProperty() { return objectives; }
            public ObservableList<ObjectiveViewModel> getObjectives() { return objectivesProperty().get(); }
            public void setObjectives(ObservableList<ObjectiveViewModel> objectives) { this.objectives.set(objectives); }

            private MFXPopup popup;
            private VBox vbxSectionObjectives;
            private MFXScrollPane objectivesScrollPane;
            private Label userName;

            /**
             * Stored data is read by buildControls and by the drop handler, so it is set first.
             */
            public SubordinateTerminalItem(TerminalViewModel data) {
                this.data.setValue(data);
                getStyleClass().add("subordinate-terminal-item");
                setPrefHeight(60d);
                setPadding(new Insets(3.0));
                setMaxHeight(Double.NEGATIVE_INFINITY);
                setAlignment(Pos.CENTER_LEFT);
                buildControls();
                enableDrop();
            }

            private void buildControls() {
                HBox content = new HBox(10d);
                // An empty or null cache fires PlanningWidgetShowSubordinateObjectivesEvent with
                // this item as its payload. A cache with entries is shown directly.
                content.setOnMouseClicked(e -> {
                   if (e.getButton() != MouseButton.PRIMARY)
                       return;
                   ObservableList<ObjectiveViewModel> list = getObjectives();
                   if (list == null || list.size() == 0)
                       fireEvent(new PlanningWidgetShowSubordinateObjectivesEvent(this));
                   else
                       showPopupObjectives();
                });
                content.setAlignment(Pos.CENTER_LEFT);
                HBox.setHgrow(content, Priority.ALWAYS);

                AvatarViewer avatar = new AvatarViewer();
                avatar.setMinSize(50d, 50d);
                avatar.setMaxSize(50d, 50d);
                // The avatar is bound only when the terminal has a user at build time. The binding
                // tracks that user's avatarProperty, so a later change of user is not reflected.
                if (getData().getUser() != null)
                    avatar.avatarProperty().bind(Bindings.createObjectBinding(() -> {
                        final TerminalViewModel data = getData();
                        return data != null && data.getUser() != null ? data.getUser().getAvatar() : null;
                    }, getData().getUser().avatarProperty()));
                avatar.headerProperty().bind(Bindings.createStringBinding(() -> {
                    final TerminalViewModel data = getData();
                    return data != null ? data.getName() : null;
                }, dataProperty()));

                Label name = new Label();
                name.getStyleClass().add("data-label");
                name.setWrapText(false);
                name.setMaxWidth(Double.MAX_VALUE);
                HBox.setHgrow(name, Priority.ALWAYS);
                name.textProperty().bind(Bindings.createStringBinding(() -> {
                    final TerminalViewModel data = getData();
                    return data != null ? data.getName() : "";
                }, dataProperty()));

                userName = new Label();
                userName.getStyleClass().add("minor-data-label");
                userName.setWrapText(false);
                // The full-name label stays empty when the terminal has no user at build time.
                if (getData() != null && getData().getUser() != null)
                    userName.textProperty().bind(getData().getUser().fullNameProperty());
                VBox text = new VBox(name, userName);
                text.setAlignment(Pos.CENTER_LEFT);

                content.getChildren().addAll(avatar, text);

                getChildren().add(content);
            }

            /**
             * Makes this row a drop target for objective cards dragged from the board.
             */
            private void enableDrop() {
                this.setOnDragOver(event -> {
                    Dragboard dragboard = event.getDragboard();
                    if (dragboard.hasString()) {
                        final String draggedId = dragboard.getString();
                        // Unlike the card targets, this accepts any drag carrying TAB_DRAG_KEY
                        // without checking draggingTab.
                        if (TAB_DRAG_KEY.equals(draggedId)) {
                            event.acceptTransferModes(TransferMode.MOVE);
                            event.consume();
                        }
                    }
                });

                // Success is reported only when the gesture source is an ObjectiveBoardItem. Other
                // sources carrying the key complete as unsuccessful.
                this.setOnDragDropped(event -> {
                    Dragboard db = event.getDragboard();
                    boolean success = false;

                    if (db.hasString()) {
                        Object gestureSource = event.getGestureSource();
                        // Works only for drags started inside this JavaFX application, because
                        // getGestureSource returns null for drags from outside it.
                        if (gestureSource instanceof ObjectiveBoardItem) {
                            ObjectiveBoardItem item = (ObjectiveBoardItem) gestureSource;
                            // вызов диалогового окна с параметрами создания приказа подчиненному
                            showSubordinateDialog(item.getItem(), getData());
                            success = true;
                        }
                    }
                    // transfer completed
                    event.setDropCompleted(success);
                    event.consume();
                });
            }

            /**
             * Stores a copy of the given list as the cache and opens the popup with it.
             */
            public void showObjectives(List<ObjectiveViewModel> objectives) {
                setObjectives(FXCollections.observableArrayList(objectives));
                showPopupObjectives();
            }

            /**
             * The popup is built once, on first show, and refilled from getObjectives on every
             * show.
             */
            private void showPopupObjectives() {
                // The popup's content pane is kept in fields so later shows only refill
                // vbxSectionObjectives.
                if (popup == null) {
                    popup = new MFXPopup();

                    vbxSectionObjectives = new VBox(5d);
                    vbxSectionObjectives.setPadding(new Insets(3d));
                    vbxSectionObjectives.setFillWidth(true);

                    objectivesScrollPane = new MFXScrollPane(vbxSectionObjectives);
                    objectivesScrollPane.getStyleClass().add("subordinate-popup");
                    objectivesScrollPane.setFitToWidth(true);
                    // установка тени для всплывающего списка
                    ShadowManager.pop(objectivesScrollPane);
                    popup.setContent(objectivesScrollPane);
                }
                // The popup is refilled from the cache, which updateObjectives sorts in place.
                updateObjectives(getObjectives());
                // The popup opens 3 pixels to the right of this row, level with its top, measured
                // on the primary screen.
                Bounds bounds = localToScreen(getBoundsInLocal());
                final Rectangle2D screenBounds = Screen.getPrimary().getBounds();
                // When less than 300 pixels remain below the row's top, the popup is lifted to 300
                // pixels above the screen bottom. For example, with the screen bottom at 1080 and
                // the row top at 900 only 180 remain, so it opens at 780.
                final double anchorY = screenBounds.getMaxY() - bounds.getMinY() >= 300d ?
                        bounds.getMinY() :
                        screenBounds.getMaxY() - 300d;
                popup.show(this, bounds.getMaxX() + 3d, anchorY);
            }

            /**
             * Sorts the list itself by deadline with missing deadlines first, then lays out date
             * separators and one DepartmentBattlePlanObjectiveItem per objective. A null list
             * leaves the popup empty, and an empty list shows a placeholder label.
             */
            private void updateObjectives(List<ObjectiveViewModel> objectives) {
                vbxSectionObjectives.getChildren().clear();

                if (objectives == null)
                    return;

                // Because nulls sort first, all objectives without a deadline fall under the
                // single first separator before any dated group.
                objectives.sort(Comparator.comparing(ObjectiveViewModel::getDeadline, Comparator.nullsFirst(Comparator.naturalOrder())));
                boolean initialized = false;
                LocalDate currentDate = null;
                // The emptiness check runs after sorting, which on an empty list changes nothing.
                if (objectives.size() == 0) {
                    Label empty = new Label("Задачи отсутствуют");
                    empty.setPadding(new Insets(5d));
                    empty.setAlignment(Pos.CENTER);
                    vbxSectionObjectives.getChildren().add(empty);
                    return;
                }
                // The first objective always opens a separator: its date, or a no-deadline label.
                // A new separator is added only when a non-null deadline differs from the current
                // one. For example, deadlines [none, none, D1, D1, D2] produce the no-deadline
                // header with two items, then D1 with two items, then D2 with one.
                for (ObjectiveViewModel objective : objectives) {
                    if (!initialized) {
                        initialized = true;
                        currentDate = objective.getDeadline();
                        Label separator = new Label(currentDate != null ? DateTimeConverter.toString(currentDate, "dd.MM.yyyy") : "Без срока");
                        separator.getStyleClass().add("objective-date");
                        vbxSectionObjectives.getChildren().add(separator);
                    }
                    // When the first objective has no deadline, currentDate is null, so the first
                    // dated objective always opens a new group.
                    if (objective.getDeadline() != null && (currentDate == null || !objective.getDeadline().isEqual(currentDate))) {
                        currentDate = objective.getDeadline();
                        Label separator = new Label(currentDate != null ? DateTimeConverter.toString(currentDate, "dd.MM.yyyy") : "Без срока");
                        separator.getStyleClass().add("objective-date");
                        vbxSectionObjectives.getChildren().add(separator);
                    }

                    DepartmentBattlePlanObjectiveItem item = new DepartmentBattlePlanObjectiveItem(objective);

                    vbxSectionObjectives.getChildren().add(item);
                }
            }
        }

        /**
         * Header over one week column. Its labels show the weekday name and day number of the
         * widget date plus the column offset, and they are blank outside WEEK mode. Clicking the
         * number opens that day in DAY mode.
         */
        private class ObjectiveBoardDayHeader extends VBox {
            private final IntegerProperty dayOffset = new SimpleIntegerProperty(0);
            public IntegerProperty dayOffsetProperty() { return dayOffset; }
            public int getDayOffset() { return dayOffset.get(); }
            public void setDayOffset(int dayOffset) { dayOffsetProperty().set(dayOffset); }

            private final ObjectProperty<ObservableList<ObjectiveViewModel>> items = new SimpleObjectProperty<>(FXCollections.observableArrayList());
            public ObjectProperty<ObservableList<ObjectiveViewModel>> itemsProperty() { return items; }
            public ObservableList<ObjectiveViewModel> getItems() { return items.get(); }
            public void setItems(ObservableList<ObjectiveViewModel> items) { itemsProperty().set(items); }

            /**
             * The offset is the column index from buildWeek, from 0 to 6.
             */
            public ObjectiveBoardDayHeader(int i) {
                setDayOffset(i);
                setAlignment(Pos.TOP_CENTER);
                setSpacing(5d);

                buildControls();
            }

            private void buildControls() {
                GMPlanningWidget widget = getSkinnable();

                Label dayName = new Label();
                dayName.getStyleClass().add("week-day-name-label");
                // The weekday name is upper-cased with Locale.ROOT, so its case mapping does not
                // depend on the default locale.
                dayName.textProperty().bind(Bindings.createStringBinding(() -> {
                    GMPlanningWidget w = getSkinnable();
                    if (w.getDateRange() != PlanningDateRange.WEEK)
                        return "";
                    LocalDate day = w.getDate().plusDays(getDayOffset());
                    return DateTimeConverter.toString(day, "EEEE").toUpperCase(Locale.ROOT);
                }, widget.dateRangeProperty(), widget.dateProperty()));

                Label dayNumber = new Label();
                dayNumber.getStyleClass().add("week-day-number-label");
                dayNumber.textProperty().bind(Bindings.createStringBinding(() -> {
                    GMPlanningWidget w = getSkinnable();
                    if (w.getDateRange() != PlanningDateRange.WEEK)
                        return "";
                    LocalDate day = w.getDate().plusDays(getDayOffset());
                    return DateTimeConverter.toString(day, "dd");
                }, widget.dateRangeProperty(), widget.dateProperty()));
                // The range switches to DAY before the date is set. In WEEK mode the picker's
                // listener would snap the new date back to the week's first day.
                dayNumber.setOnMouseClicked(e -> {
                    final GMPlanningWidget w = getSkinnable();
                    if (e.getButton() == MouseButton.PRIMARY && e.getClickCount() == 1) {
                        LocalDate date = w.getDate().plusDays(getDayOffset());
                        setRange(PlanningDateRange.DAY);
                        datePicker.setValue(date);
                    }
                });

                getChildren().addAll(dayName, dayNumber);
            }
        }

        /**
         * A 200-pixel-high card for one objective: type caption, overdue flame, action menu, goal
         * text, deadline and status. CSS pseudo classes follow its level. A single click marks it
         * as the widget's expanded item, which opens the expanded dialog.
         */
        public class ObjectiveBoardItem extends StackPane {
            private final ObjectProperty<ObjectiveViewModel> item = new SimpleObjectProperty<>(null);
            public ObjectProperty<ObjectiveViewModel> itemProperty() { return item; }
            public ObjectiveViewModel getItem() { return item.get(); }
            public void setItem(ObjectiveViewModel item) { itemProperty().set(item); }

            private MFXPopup menuPopup;

            private static final PseudoClass ORDER_PSEUDO_CLASS = PseudoClass.getPseudoClass("order");
            private static final PseudoClass PROGRAM_PSEUDO_CLASS = PseudoClass.getPseudoClass("program");
            private static final PseudoClass PERSONAL_PSEUDO_CLASS = PseudoClass.getPseudoClass("personal");

            private final Property<TaskLevel> level = new SimpleObjectProperty<>();
            public Property<TaskLevel> levelProperty() { return level; }
            public TaskLevel getLevel() { return level.getValue(); }
            public void setLevel(TaskLevel level) { levelProperty().setValue(level); }

            private final WeakListenerManager listenerManager = new WeakListenerManager();

            /**
             * The level listener is added before buildControls sets level, so the first value
             * already sets the order, program or personal pseudo class.
             */
            public ObjectiveBoardItem(ObjectiveViewModel item) {
                // RegularTask and ReadDirectiveTask share the order class, and Program and
                // ProgramTask share the program class.
                listenerManager.addChangeListener(level, (obs, ov, nv) -> {
                    pseudoClassStateChanged(ORDER_PSEUDO_CLASS, nv == TaskLevel.RegularTask || nv == TaskLevel.ReadDirectiveTask);
                    pseudoClassStateChanged(PROGRAM_PSEUDO_CLASS, nv == TaskLevel.Program || nv == TaskLevel.ProgramTask);
                    pseudoClassStateChanged(PERSONAL_PSEUDO_CLASS, nv == TaskLevel.PersonalTask);
                });

                getStyleClass().add("objective-board-item");
                setItem(item);
                buildControls();
                setMinHeight(200d);
                setPrefHeight(200d);
                setMaxHeight(200d);
            }

            private void buildControls() {
                VBox content = new VBox();
                content.getStyleClass().add("content-pane");
                content.setEffect(MFXDepthManager.shadowOf(DepthLevel.LEVEL2));

                // The level is copied once at build time and does not follow later changes to the
                // objective's level.
                level.setValue(getItem().getLevel());

                HBox header = buildHeader();
                HBox body = buildBody();
                HBox deadline = buildDeadline();
                HBox footer = buildFooter();

                content.getChildren().addAll(header, body, deadline, footer);

                // When this card is already the expanded item, the property is cleared first. The
                // expanded-item listener fires only on a change, so without the clear a second
                // click on the same card would open nothing.
                content.setOnMouseClicked(e -> {
                    GMPlanningWidget w = getSkinnable();
                    if (e.getButton() == MouseButton.PRIMARY && e.getClickCount() == 1) {
                        // Compares identity with this card instance. A card rebuilt from the same
                        // objective is a different node and always counts as a change.
                        if (w.getExpandedItem() == this) {
                            w.setExpandedItem(null);
                        }
                        w.setExpandedItem(this);
                    }
                });

                getChildren().add(content);
            }

            private HBox buildHeader() {
                HBox result = new HBox();
                result.setFillHeight(true);
                result.getStyleClass().add("objective-board-item-header");

                Label header = new Label();
                header.textProperty().bind(Bindings.createStringBinding(() -> {
                    var item = getItem();
                    return switch (item.getLevel()) {
                        case PersonalTask -> "ЛИЧНАЯ";
                        case RegularTask -> "ПРИКАЗ";
                        case Program, ProgramTask -> "ПРОГРАММА";
                        case ReadDirectiveTask -> "ДИРЕКТИВА";
                    };
                }, getItem().nameProperty(), getItem().levelProperty()));

                MaterialIcon icon = new MaterialIcon(IconCode.LOCAL_FIRE_DEPARTMENT);
                icon.setIconSize(22);
                icon.setFill(Color.RED);
                // The flame shows when the deadline is before today. The binding depends only on
                // deadlineProperty, so it is re-evaluated when the deadline changes, not when the
                // day passes.
                icon.visibleProperty().bind(Bindings.createBooleanBinding(() ->
                                getItem().getDeadline() != null
                                && getItem().getDeadline().isBefore(LocalDate.now()),
                        getItem().deadlineProperty()));
                icon.managedProperty().bind(icon.visibleProperty());

                Pane freeSpace = new Pane();
                HBox.setHgrow(freeSpace, Priority.ALWAYS);

                MaterialIcon moreIcon = new MaterialIcon(IconCode.MORE_VERT);
                moreIcon.setFill(Theme.BORDER());
                moreIcon.setIconSize(22);

                MFXButton more = new MFXButton();
                more.setPadding(new Insets(3d));
                more.setGraphic(moreIcon);
                more.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
                // The popup is shown anchored to the button. The null check covers the popup being
                // built later in this method.
                more.setOnAction(e -> {
                    if (menuPopup != null)
                        menuPopup.show((MFXButton) e.getSource());
                });

                // Built after the button's handler is set, and then reused for every later press.
                menuPopup = buildMenuPopup();

                result.getChildren().addAll(header, freeSpace, icon, more);

                return result;
            }

            private HBox buildBody() {
                HBox result = new HBox();
                result.setPadding(new Insets(3d, 3d, 0d, 3d));
                result.setAlignment(Pos.TOP_LEFT);
                VBox.setVgrow(result, Priority.ALWAYS);

                Label body = new Label();
                body.setWrapText(true);
                body.getStyleClass().add("objective-board-item-body");
                body.textProperty().bind(getItem().goalProperty());

                result.getChildren().add(body);

                return result;
            }

            private HBox buildDeadline() {
                HBox result = new HBox(5d);
                result.setPadding(new Insets(0d, 3d, 0d, 3d));
                result.setAlignment(Pos.CENTER_LEFT);

                MaterialIcon icon = new MaterialIcon(IconCode.TIMER);
                icon.setIconSize(20);
                icon.setFill(Color.web("#000000AA"));

                Label status = new Label();
                // The text takes its colour from the timer icon, so both change together.
                status.textFillProperty().bind(icon.fillProperty());
                status.textProperty().bind(Bindings.createStringBinding(
                        () -> getItem().getDeadline() == null ? "" : DateTimeConverter.toString(getItem().getDeadline(), "dd.MM.yy"),
                        getItem().deadlineProperty()
                ));
                status.setGraphic(icon);
                status.setContentDisplay(ContentDisplay.LEFT);
                status.setGraphicTextGap(5d);
                // With no deadline the text is empty and the whole row collapses.
                status.visibleProperty().bind(status.textProperty().isNotEmpty());
                status.managedProperty().bind(status.visibleProperty());

                result.getChildren().addAll(status);

                return result;
            }

            private HBox buildFooter() {
                HBox result = new HBox(5d);
                result.setAlignment(Pos.CENTER_LEFT);
                result.setPadding(new Insets(0d, 3d, 3d, 3d));

                MaterialIcon icon = new MaterialIcon(IconCode.CHECK);
                icon.setIconSize(20);
                // Icon, colour and caption are three separate bindings over the same status
                // switch. Any status outside the five listed gets a help icon, black and an empty
                // caption.
                icon.symbolProperty().bind(Bindings.createObjectBinding(
                        () -> switch (getItem().getStatus()) {
                            case Published -> IconCode.FLIGHT_TAKEOFF.getSymbol();
                            case NeedsWork -> IconCode.ENGINEERING.getSymbol();
                            case AwaitingConfirmation -> IconCode.FLIGHT_LAND.getSymbol();
                            case Done -> IconCode.CHECK.getSymbol();
                            case Cancelled -> IconCode.CLOSE.getSymbol();
                            default -> IconCode.HELP.getSymbol();
                        },
                        getItem().statusProperty()
                ));
                icon.fillProperty().bind(Bindings.createObjectBinding(
                        () -> switch (getItem().getStatus()) {
                            case Published -> Color.web("#0095fe");
                            case NeedsWork -> Color.web("#9f0000");
                            case AwaitingConfirmation -> Color.web("#d2d400");
                            case Done -> Color.web("#00ff00");
                            case Cancelled -> Color.web("#5a5a5a");
                            default -> Color.BLACK;
                        },
                        getItem().statusProperty()
                ));

                Label status = new Label();
                status.textFillProperty().bind(icon.fillProperty());
                status.textProperty().bind(Bindings.createStringBinding(
                        () -> switch (getItem().getStatus()) {
                            case Published   -> "В РАБОТЕ";
                            case NeedsWork -> "НУЖНА ДОРАБОТКА";
                            case AwaitingConfirmation -> "НА ПРОВЕРКЕ";
                            case Done -> "ЗАВЕРШЕНА";
                            case Cancelled -> "ОТМЕНЕНА";
                            default -> "";
                        },
                        getItem().statusProperty()
                ));

                result.getChildren().addAll(icon, status);

                return result;
            }

            /**
             * Builds the card's action menu. "Details" is always shown. Edit and finish appear
             * only for Published personal tasks, and repeat only for Done personal tasks. Create
             * report appears for Published program, program-task and regular items. View report
             * appears for those levels when NeedsWork, AwaitingConfirmation or Done. The
             * open-program item stays hidden.
             */
            private MFXPopup buildMenuPopup() {
                MFXPopup result = new MFXPopup();

                VBox content = new VBox();
                content.getStyleClass().add("gm-popup-pane");
                content.setEffect(MFXDepthManager.shadowOf(DepthLevel.LEVEL2));

                MFXButton details = new MFXButton("Подробнее");
                details.setMaxWidth(Double.MAX_VALUE);
                details.setAlignment(Pos.CENTER_LEFT);
                // Hides the menu and sets this card as the detailed item, which makes the skin's
                // listener open the view dialog.
                details.setOnAction(e -> {
                    var w = getSkinnable();
                    menuPopup.hide();
                    w.setDetailedItem(this);
                });

                MFXButton edit = new MFXButton("Редактировать");
                edit.setMaxWidth(Double.MAX_VALUE);
                edit.setAlignment(Pos.CENTER_LEFT);
                // Visibility is re-evaluated when the item's level or status changes, so a card
                // updated in place shows the right actions without a rebuild.
                edit.visibleProperty().bind(Bindings.createBooleanBinding(
                        () -> getItem().getStatus() == TaskStatus.Published &&
                                getItem().getLevel() == TaskLevel.PersonalTask,
                        getItem().levelProperty(),
                        getItem().statusProperty()));
                edit.managedProperty().bind(edit.visibleProperty());
                edit.setOnAction(e -> {
                    menuPopup.hide();
                    showEditDialog(getItem());
                });

                MFXButton close = new MFXButton("Завершить");
                close.setMaxWidth(Double.MAX_VALUE);
                close.setAlignment(Pos.CENTER_LEFT);
                close.visibleProperty().bind(Bindings.createBooleanBinding(
                        () -> getItem().getStatus() == TaskStatus.Published &&
                                getItem().getLevel() == TaskLevel.PersonalTask,
                        getItem().levelProperty(),
                        getItem().statusProperty()));
                close.managedProperty().bind(close.visibleProperty());
                // Fires PlanningWidgetFinishObjectiveEvent on the card. A handler further up must
                // change the status or rebuild for the card to update.
                close.setOnAction(e -> {
                    menuPopup.hide();
                    fireEvent(new PlanningWidgetFinishObjectiveEvent(getItem()));
                });

                MFXButton repeat = new MFXButton("Повторить");
                repeat.setMaxWidth(Double.MAX_VALUE);
                repeat.setAlignment(Pos.CENTER_LEFT);
                repeat.visibleProperty().bind(Bindings.createBooleanBinding(
                        () -> getItem().getStatus() == TaskStatus.Done &&
                                getItem().getLevel() == TaskLevel.PersonalTask,
                        getItem().levelProperty(),
                        getItem().statusProperty()));
                repeat.managedProperty().bind(repeat.visibleProperty());
                repeat.setOnAction(e -> {
                    menuPopup.hide();
                    showRepeatDialog(getItem());
                });

                MFXButton createReport = new MFXButton("Создать отчёт");
                createReport.setMaxWidth(Double.MAX_VALUE);
                createReport.setAlignment(Pos.CENTER_LEFT);
                createReport.setOnAction(e -> {
                    fireEvent(new PlanningWidgetCreateReportEvent(getItem()));
                });
                // Reports are offered only for program, program-task and regular orders, and
                // creating one only while the item is Published.
                createReport.visibleProperty().bind(Bindings.createBooleanBinding(
                        () -> getItem().getStatus() == TaskStatus.Published &&
                                (getItem().getLevel() == TaskLevel.Program ||
                                 getItem().getLevel() == TaskLevel.ProgramTask ||
                                 getItem().getLevel() == TaskLevel.RegularTask),
                        getItem().levelProperty(),
                        getItem().statusProperty()));
                createReport.managedProperty().bind(createReport.visibleProperty());

                MFXButton editReport = new MFXButton("Перейти к отчёту");
                editReport.setMaxWidth(Double.MAX_VALUE);
                editReport.setAlignment(Pos.CENTER_LEFT);
                editReport.setOnAction(e -> {
                    fireEvent(new PlanningWidgetViewReportEvent(getItem()));
                });
                // The view-report item covers the three statuses reached after a report is
                // submitted, for the same three levels.
                editReport.visibleProperty().bind(Bindings.createBooleanBinding(
                        () -> (getItem().getStatus() == TaskStatus.NeedsWork ||
                                getItem().getStatus() == TaskStatus.AwaitingConfirmation ||
                                getItem().getStatus() == TaskStatus.Done) &&
                                (getItem().getLevel() == TaskLevel.Program ||
                                 getItem().getLevel() == TaskLevel.ProgramTask ||
                                 getItem().getLevel() == TaskLevel.RegularTask),
                        getItem().levelProperty(),
                        getItem().statusProperty()));
                editReport.managedProperty().bind(editReport.visibleProperty());

                MFXButton program = new MFXButton("Открыть программу");
                program.setMaxWidth(Double.MAX_VALUE);
                program.setAlignment(Pos.CENTER_LEFT);
                // Set hidden and not bound, so this item never appears unless some code shows it.
                program.setVisible(false);
                program.managedProperty().bind(program.visibleProperty());
                program.setOnAction(e -> {
                    menuPopup.hide();
                    fireEvent(new PlanningWidgetOpenProgramEvent(getItem()));
                });

                content.getChildren().addAll(details, edit, close, repeat,
                                             createReport, editReport, program);

                result.setContent(content);

                return result;
            }

            /**
             * Rebuilds the whole board for the current range, which replaces this card with a new
             * instance.
             */
            public void forceBoardUpdate() {
                updateItems();
            }
        }
    }

    /**
     * A 400 by 400 read-only enlargement of a card, with the same header, goal, deadline and
     * status parts at larger sizes and no action menu. One primary click anywhere on it closes the
     * expanded dialog.
     */
    private class ExpandedDialogContent extends StackPane {
        private final ObjectProperty<ObjectiveViewModel> item = new SimpleObjectProperty<>(null);
        public ObjectProperty<ObjectiveViewModel> itemProperty() { return item; }
        public ObjectiveViewModel getItem() { return item.get(); }
        public void setItem(ObjectiveViewModel item) { itemProperty().set(item); }

        private static final PseudoClass ORDER_PSEUDO_CLASS = PseudoClass.getPseudoClass("order");
        private static final PseudoClass PROGRAM_PSEUDO_CLASS = PseudoClass.getPseudoClass("program");
        private static final PseudoClass PERSONAL_PSEUDO_CLASS = PseudoClass.getPseudoClass("personal");

        private final Property<TaskLevel> level = new SimpleObjectProperty<>();
        public Property<TaskLevel> levelProperty() { return level; }
        public TaskLevel getLevel() { return level.getValue(); }
        public void setLevel(TaskLevel level) { levelProperty().setValue(level); }

        private final WeakListenerManager listenerManager = new WeakListenerManager();

        /**
         * As on the card, the level listener is attached before buildControls writes level, so the
         * pseudo classes are set from the start.
         */
        public ExpandedDialogContent(ObjectiveViewModel item) {
            listenerManager.addChangeListener(level, (obs, ov, nv) -> {
                pseudoClassStateChanged(ORDER_PSEUDO_CLASS, nv == TaskLevel.RegularTask || nv == TaskLevel.ReadDirectiveTask);
                pseudoClassStateChanged(PROGRAM_PSEUDO_CLASS, nv == TaskLevel.Program || nv == TaskLevel.ProgramTask);
                pseudoClassStateChanged(PERSONAL_PSEUDO_CLASS, nv == TaskLevel.PersonalTask);
            });

            getStyleClass().add("objective-board-item");
            setItem(item);
            buildControls();
            setMinWidth(400d);
            setPrefWidth(400d);
            setMaxWidth(400d);
            setMinHeight(400d);
            setPrefHeight(400d);
            setMaxHeight(400d);
        }

        private void buildControls() {
            VBox content = new VBox();
            content.getStyleClass().add("content-pane");
            content.setEffect(MFXDepthManager.shadowOf(DepthLevel.LEVEL2));

            level.setValue(getItem().getLevel());

            HBox header = buildHeader();
            HBox body = buildBody();
            HBox deadline = buildDeadline();
            HBox footer = buildFooter();

            content.getChildren().addAll(header, body, deadline, footer);

            // Closes the dialog without clearing the widget's expandedItem. The card click handler
            // handles that case on the next click.
            content.setOnMouseClicked(e -> {
                if (e.getButton() == MouseButton.PRIMARY && e.getClickCount() == 1) {
                    expandedDialog.close();
                }
            });

            getChildren().add(content);
        }

        private HBox buildHeader() {
            HBox result = new HBox();
            result.setAlignment(Pos.CENTER_LEFT);
            result.setFillHeight(true);
            result.getStyleClass().add("objective-board-item-expanded-header");

            Label header = new Label();
            header.textProperty().bind(Bindings.createStringBinding(() -> {
                var item = getItem();
                return switch (item.getLevel()) {
                    case PersonalTask -> "ЛИЧНАЯ";
                    case RegularTask -> "ПРИКАЗ";
                    case Program, ProgramTask -> "ПРОГРАММА";
                    case ReadDirectiveTask -> "ДИРЕКТИВА";
                };
            }, getItem().nameProperty(), getItem().levelProperty()));

            MaterialIcon icon = new MaterialIcon(IconCode.LOCAL_FIRE_DEPARTMENT);
            icon.setIconSize(44d);
            icon.setFill(Color.RED);
            icon.visibleProperty().bind(Bindings.createBooleanBinding(() ->
                            getItem().getDeadline() != null
                            && getItem().getDeadline().isBefore(LocalDate.now()),
                    getItem().deadlineProperty()));
            icon.managedProperty().bind(icon.visibleProperty());

            Pane freeSpace = new Pane();
            HBox.setHgrow(freeSpace, Priority.ALWAYS);

            result.getChildren().addAll(header, freeSpace, icon);

            return result;
        }

        private HBox buildBody() {
            HBox result = new HBox();
            result.setPadding(new Insets(6d, 6d, 0d, 6d));
            result.setAlignment(Pos.TOP_LEFT);
            VBox.setVgrow(result, Priority.ALWAYS);

            Label body = new Label();
            body.setWrapText(true);
            body.getStyleClass().add("objective-board-item-expanded-body");
            body.textProperty().bind(getItem().goalProperty());

            result.getChildren().add(body);

            return result;
        }

        private HBox buildDeadline() {
            HBox result = new HBox(10d);
            result.setPadding(new Insets(0d, 3d, 0d, 3d));
            result.setAlignment(Pos.CENTER_LEFT);

            MaterialIcon icon = new MaterialIcon(IconCode.TIMER);
            icon.setIconSize(40);
            icon.setFill(Color.web("#000000AA"));

            Label status = new Label();
            status.getStyleClass().add("objective-board-item-expanded-body");
            status.textFillProperty().bind(icon.fillProperty());
            status.textProperty().bind(Bindings.createStringBinding(
                    () -> getItem().getDeadline() == null ? ""
                                                          : DateTimeConverter.toString(getItem().getDeadline(), "dd.MM.yy"),
                    getItem().deadlineProperty()
            ));
            status.setGraphic(icon);
            status.setContentDisplay(ContentDisplay.LEFT);
            status.setGraphicTextGap(10d);
            status.visibleProperty().bind(status.textProperty().isNotEmpty());
            status.managedProperty().bind(status.visibleProperty());

            result.getChildren().addAll(status);

            return result;
        }

        private HBox buildFooter() {
            HBox result = new HBox(10d);
            result.setAlignment(Pos.CENTER_LEFT);
            result.setPadding(new Insets(0d, 6d, 6d, 6d));

            MaterialIcon icon = new MaterialIcon(IconCode.CHECK);
            icon.setIconSize(40);
            icon.symbolProperty().bind(Bindings.createObjectBinding(
                    () -> switch (getItem().getStatus()) {
                        case Published -> IconCode.FLIGHT_TAKEOFF.getSymbol();
                        case NeedsWork -> IconCode.ENGINEERING.getSymbol();
                        case AwaitingConfirmation -> IconCode.FLIGHT_LAND.getSymbol();
                        case Done -> IconCode.CHECK.getSymbol();
                        case Cancelled -> IconCode.CLOSE.getSymbol();
                        default -> IconCode.HELP.getSymbol();
                    },
                    getItem().statusProperty()
            ));
            icon.fillProperty().bind(Bindings.createObjectBinding(
                    () -> switch (getItem().getStatus()) {
                        case Published -> Color.web("#0095fe");
                        case NeedsWork -> Color.web("#9f0000");
                        case AwaitingConfirmation -> Color.web("#d2d400");
                        case Done -> Color.web("#00ff00");
                        case Cancelled -> Color.web("#5a5a5a");
                        default -> Color.BLACK;
                    },
                    getItem().statusProperty()
            ));

            Label status = new Label();
            status.getStyleClass().add("objective-board-item-expanded-body");
            status.textFillProperty().bind(icon.fillProperty());
            status.textProperty().bind(Bindings.createStringBinding(
                    () -> switch (getItem().getStatus()) {
                        case Published   -> "В РАБОТЕ";
                        case NeedsWork -> "НУЖНА ДОРАБОТКА";
                        case AwaitingConfirmation -> "НА ПРОВЕРКЕ";
                        case Done -> "ЗАВЕРШЕНА";
                        case Cancelled -> "ОТМЕНЕНА";
                        default -> "";
                    },
                    getItem().statusProperty()
            ));

            result.getChildren().addAll(icon, status);

            return result;
        }
    }

    /**
     * Dialog body shared by task creation and editing. The creating flag picks the title, the
     * button caption and the event fired. The deadline, hasDeadline and goal properties are bound
     * to the dialog's controls in buildControls, and the confirm button fires the event from them
     * after validation.
     */
    private class EditDialogContent extends StackPane {
        /**
         * Defaults to true. Only the objective constructor sets it to false, which selects
         * editing.
         */
        private final BooleanProperty creating = new SimpleBooleanProperty(true);
        public BooleanProperty creatingProperty() { return creating; }
        public boolean isCreating() { return creating.get(); }
        public void setCreating(boolean creating) { creatingProperty().set(creating); }

        private final BooleanProperty hasDeadline = new SimpleBooleanProperty(true);
        public BooleanProperty hasDeadlineProperty() { return hasDeadline; }
        public boolean isHasDeadline() { return hasDeadline.get(); }
        public void setHasDeadline(boolean hasDeadline) { hasDeadlineProperty().set(hasDeadline); }

        private final Property<LocalDate> deadline = new SimpleObjectProperty<>(null);
        public Property<LocalDate> deadlineProperty() { return deadline; }
        public LocalDate getDeadline() { return deadline.getValue(); }
        public void setDeadline(LocalDate deadline) { deadlineProperty().setValue(deadline); }

        private final StringProperty goal = new SimpleStringProperty();
        public StringProperty goalProperty() { return goal; }
        public String getGoal() { return goal.get(); }
        public void setGoal(String goal) { goalProperty().set(goal); }

        private final Property<ObjectiveViewModel> objective = new SimpleObjectProperty<>(null);
        public Property<ObjectiveViewModel> objectiveProperty() { return objective; }
        public ObjectiveViewModel getObjective() { return objective.getValue(); }
        public void setObjective(ObjectiveViewModel objective) { objectiveProperty().setValue(objective); }

        private VBox content;
        private DynamicTextArea goalField;
        private Label validationLabel;

        private final WeakListenerManager listenerManager = new WeakListenerManager();

        /**
         * Creation constructor. A null deadline means the task starts without one, and the
         * deadline checkbox will be unticked.
         */
        public EditDialogContent(LocalDate deadline) {
            setHasDeadline(deadline != null);
            setDeadline(deadline);

            getStyleClass().add("gm-dialog-pane");

            buildControls();
        }

        /**
         * Editing constructor. Deadline and goal are copied from the objective before the controls
         * are built, so the fields open with its values.
         */
        public EditDialogContent(ObjectiveViewModel objective) {
            setCreating(false);
            setObjective(objective);
            setHasDeadline(objective.getDeadline() != null);
            setDeadline(objective.getDeadline());
            setGoal(objective.getGoal());

            getStyleClass().add("gm-dialog-pane");

            buildControls();
        }

        /**
         * Each picker and field is given its starting value before its property is bound to it.
         * Binding first would replace the copied value with the control's empty one.
         */
        private void buildControls() {
            content = new VBox();
            content.setSpacing(20d);

            Label header = new Label(isCreating() ? "Создание задачи" : "Редактирование задачи");
            header.getStyleClass().add("title");

            // The picker stays disabled while hasDeadline is false, but keeps any date it holds.
            // That date is dropped only when the event is built.
            MFXDatePicker deadline = new MFXDatePicker();
            deadline.setFloatingText("Срок исполнения");
            deadline.setFloatMode(FloatMode.BORDER);
            deadline.setValue(getDeadline());
            deadline.disableProperty().bind(hasDeadlineProperty().not());
            // From here deadline follows the picker, which already holds the starting value.
            deadlineProperty().bind(deadline.valueProperty());

            MFXCheckbox hasDeadline = new MFXCheckbox("У задачи есть срок исполнения");
            // The checkbox starts ticked exactly when a starting deadline exists, and hasDeadline
            // then follows it.
            hasDeadline.setSelected(getDeadline() != null);
            hasDeadlineProperty().bind(hasDeadline.selectedProperty());

            HBox deadlineBox = new HBox(10d, deadline, hasDeadline);
            deadlineBox.setAlignment(Pos.CENTER_LEFT);

            goalField = new DynamicTextArea();
            goalField.getStyleClass().add("goal-text-area");
            goalField.setMaxHeight(200d);
            goalField.setPrefHeight(200d);
            goalField.setPromptText("Введите содержимое задачи...");
            goalField.setWrapText(true);
            // The text is set before the bind for the same reason as the deadline: edit mode must
            // start with the objective's goal.
            goalField.setText(getGoal());
            goalProperty().bind(goalField.textProperty());

            // The label is created here and is also the label passed to validateField when
            // confirming.
            validationLabel = ValidatorUtility.getValidationLabel();

            // Define the constraints
            Constraint notEmptyConstraint = ValidatorUtility.getNotEmptyValidator(
                    goalField.textProperty(),
                    "Укажите содержимое задачи"
            );

            // Apply validation to the objective text field
            goalField.getValidator().constraint(notEmptyConstraint);

            // Add listener to hide validation label once the text has been modified and is valid
            listenerManager.addChangeListener(goalField.getValidator().validProperty(), (observable, oldValue, newValue) -> {
                // Only a valid state clears the error display. Becoming invalid shows nothing
                // until validate runs on confirm.
                if (newValue) {
                    validationLabel.setVisible(false);
                    goalField.pseudoClassStateChanged(ValidatorUtility.getInvalidPseudoClass(), false);
                }
            });

            // The caption is chosen once at build time from the creating flag.
            MFXButton btnConfirm = new MFXButton(creating.get() ? "СОЗДАТЬ" : "ИЗМЕНИТЬ");
            btnConfirm.getStyleClass().add("action");
            // Invalid input keeps the dialog open. Otherwise the dialog closes and either a create
            // event with the dashboard or an edit event with the original objective is fired. Both
            // carry the deadline, or null when the checkbox is unticked, and the goal text.
            btnConfirm.setOnAction(e -> {
                if (!validate()) {
                    return;
                }
                // The dialog is closed before the event is fired, so a handler that opens another
                // dialog finds this one already closing.
                createDialog.close();
                if (isCreating())
                    fireEvent(new PlanningWidgetCreateObjectiveEvent(
                            getSkinnable().getDashboard(),
                            isHasDeadline() ? getDeadline() : null,
                            getGoal()
                    ));
                else
                    fireEvent(new PlanningWidgetEditObjectiveEvent(
                            getObjective(),
                            isHasDeadline() ? getDeadline() : null,
                            getGoal()
                    ));
            });

            MFXButton btnCancel = new MFXButton("ОТМЕНА");
            btnCancel.getStyleClass().add("action");
            btnCancel.setOnAction(e -> {
                createDialog.close();
            });

            HBox actions = new HBox(btnCancel, btnConfirm);
            actions.setSpacing(10d);
            actions.setAlignment(Pos.CENTER_RIGHT);

            content.getChildren().addAll(header, deadlineBox, goalField, validationLabel, actions);

            getChildren().add(content);
        }

        /**
         * Runs the goal field's not-empty check through ValidatorUtility with the dialog's
         * validation label, and returns whether it passed.
         */
        private boolean validate() {
            return ValidatorUtility.validateField(goalField, validationLabel);
        }

        /**
         * Called from the dialog-opened handler so typing can start straight away.
         */
        public void forceFocus() {
            goalField.requestFocus();
        }
    }

    /**
     * Read-only details dialog: a type caption, created and due lines, a scrollable goal and a
     * close button. Its caption switch differs from the card's, because ReadDirectiveTask shares
     * the order caption here.
     */
    private class ViewDialogContent extends StackPane {
        private final Property<ObjectiveViewModel> item = new SimpleObjectProperty<>(null);
        public Property<ObjectiveViewModel> itemProperty() { return item; }
        public ObjectiveViewModel getItem() { return item.getValue(); }
        public void setItem(ObjectiveViewModel item) { itemProperty().setValue(item); }

        private VBox content;

        public ViewDialogContent(ObjectiveViewModel item) {
            setItem(item);
            getStyleClass().add("gm-dialog-pane");

            buildControls();
        }

        private void buildControls() {
            content = new VBox();
            content.setMaxWidth(700d);
            content.setMinWidth(300d);
            content.setSpacing(10d);

            Label header = new Label();
            // The switch covers every level and has no default.
            header.textProperty().bind(Bindings.createStringBinding(() -> {
                var item = getItem();
                return switch (item.getLevel()) {
                    case PersonalTask -> "ЛИЧНАЯ";
                    case RegularTask, ReadDirectiveTask -> "ПРИКАЗ";
                    case Program, ProgramTask -> "ПРОГРАММА";
                };
            }, getItem().levelProperty()));
            header.getStyleClass().add("title");

            Label created = new Label();
            // Falls back to today when no created value exists. Its visibility follows the
            // deadline, not the created value, so the created line shows only when a deadline is
            // set.
            created.textProperty().bind(Bindings.createStringBinding(
                    () -> String.format("Создано: %s", DateTimeConverter.toString(getItem().getCreated() != null ? getItem().getCreated() : LocalDate.now(), "dd.MM.yyyy")),
                    getItem().createdProperty()
            ));
            // The due line below uses the same condition, so both lines appear or disappear
            // together.
            created.visibleProperty().bind(Bindings.createBooleanBinding(() ->
                    getItem().getDeadline() != null, getItem().deadlineProperty()));
            created.managedProperty().bind(created.visibleProperty());

            Label deadline = new Label();
            deadline.textProperty().bind(Bindings.createStringBinding(
                    () -> String.format("Сдать до: %s", DateTimeConverter.toString(getItem().getDeadline() != null ? getItem().getDeadline() : LocalDate.now(), "dd.MM.yyyy")),
                    getItem().deadlineProperty()
            ));
            deadline.visibleProperty().bind(Bindings.createBooleanBinding(() ->
                    getItem().getDeadline() != null, getItem().deadlineProperty()));
            deadline.managedProperty().bind(deadline.visibleProperty());

            Label goal = new Label();
            goal.getStyleClass().add("goal-text-area");
            goal.setWrapText(true);
            goal.textProperty().bind(getItem().goalProperty());

            MFXScrollPane goalPane = new MFXScrollPane(goal);
            goalPane.setMaxHeight(200d);
            goalPane.setMinHeight(0d);
            // The pane's preferred height follows the goal label's height plus 10 pixels, up to
            // the 200-pixel maximum. Longer goals scroll inside it.
            goalPane.prefHeightProperty().bind(goal.heightProperty().add(10));
            goalPane.setFitToWidth(true);

            MFXButton btnConfirm = new MFXButton("ЗАКРЫТЬ");
            btnConfirm.getStyleClass().add("action");
            btnConfirm.setOnAction(e -> {
                detailedDialog.close();
            });

            HBox actions = new HBox(btnConfirm);
            actions.setSpacing(10d);
            actions.setAlignment(Pos.CENTER_RIGHT);

            content.getChildren().addAll(header, created, deadline, goalPane, actions);

            getChildren().add(content);
        }
    }

    /**
     * Dialog for turning a dropped objective into an order for one subordinate. It asks for a
     * required name, a required deadline prefilled from the objective and a copy flag that starts
     * ticked. On confirm it fires PlanningWidgetSubordinateOrderEvent with the dashboard, widget,
     * objective, recipient and entered values, and then closes.
     */
    private class SubordinateOrderDialogContent extends StackPane {
        private final Property<ObjectiveViewModel> item = new SimpleObjectProperty<>(null);
        public Property<ObjectiveViewModel> itemProperty() { return item; }
        public ObjectiveViewModel getItem() { return item.getValue(); }
        public void setItem(ObjectiveViewModel item) { itemProperty().setValue(item); }

        private final Property<TerminalViewModel> recipient = new SimpleObjectProperty<>(null);
        public Property<TerminalViewModel> recipientProperty() { return recipient; }
        public TerminalViewModel getRecipient() { return recipient.getValue(); }
        public void setRecipient(TerminalViewModel recipient) { recipientProperty().setValue(recipient); }

        private VBox content;

        private MFXCheckbox copy;
        private MFXDatePicker deadline;
        private MFXTextField name;

        private Label deadlineValidationLabel;
        private Label nameValidationLabel;

        private final WeakListenerManager listenerManager = new WeakListenerManager();

        /**
         * Objective and recipient are stored before the controls are built, because the deadline
         * picker reads the objective's deadline.
         */
        public SubordinateOrderDialogContent(ObjectiveViewModel item, TerminalViewModel recipient) {
            setItem(item);
            setRecipient(recipient);
            getStyleClass().add("gm-dialog-pane");

            buildControls();
        }

        private void buildControls() {
            content = new VBox();
            content.setMaxWidth(700d);
            content.setMinWidth(300d);
            content.setSpacing(15d);

            Label header = new Label("СОЗДАНИЕ ПРИКАЗА");
            header.getStyleClass().add("title");

            // Starts ticked. Its state is passed in the event as is.
            copy = new MFXCheckbox("Создать как копию");
            copy.setSelected(true);

            name = new MFXTextField();
            name.setFloatingText("Название приказа");
            name.setFloatMode(FloatMode.BORDER);
            name.getValidator().constraint(
                ValidatorUtility.getNotEmptyValidator(name.textProperty(), "Укажите название приказа")
            );
            // The listener is registered before nameValidationLabel exists. It reads the field
            // only when validity changes later, so the field is assigned by then.
            listenerManager.addChangeListener(name.getValidator().validProperty(), (observable, oldValue, newValue) -> {
                if (newValue) {
                    nameValidationLabel.setVisible(false);
                    name.pseudoClassStateChanged(ValidatorUtility.getInvalidPseudoClass(), false);
                }
            });
            nameValidationLabel = ValidatorUtility.getValidationLabel();

            deadline = new MFXDatePicker();
            // An objective without a deadline leaves the picker empty, so the not-null check stops
            // confirmation until a date is chosen.
            deadline.setValue(getItem().getDeadline());
            deadline.setFloatingText("Срок исполнения");
            deadline.setFloatMode(FloatMode.BORDER);
            // The raw Property cast lets the picker's LocalDate value property be passed to the
            // not-null validator factory.
            deadline.getValidator().constraint(
                    ValidatorUtility.getNotNullValidator((Property)deadline.valueProperty(), "Укажите срок исполнения приказа")
            );
            listenerManager.addChangeListener(deadline.getValidator().validProperty(), (observable, oldValue, newValue) -> {
                if (newValue) {
                    deadlineValidationLabel.setVisible(false);
                    deadline.pseudoClassStateChanged(ValidatorUtility.getInvalidPseudoClass(), false);
                }
            });
            deadlineValidationLabel = ValidatorUtility.getValidationLabel();

            MFXButton btnConfirm = new MFXButton("СОЗДАТЬ");
            btnConfirm.getStyleClass().add("action");
            // The event is fired before the dialog closes, and it carries the dashboard, the
            // skin's widget, the objective, the recipient, the copy flag, the picked date and the
            // name text.
            btnConfirm.setOnAction(e -> {
                if (!validate()) {
                    return;
                }
                fireEvent(new PlanningWidgetSubordinateOrderEvent(getSkinnable().getDashboard(), getSkinnable(), getItem(), getRecipient(), copy.isSelected(), deadline.getValue(), name.getText()));
                subordinateDialog.close();
            });

            MFXButton btnClose = new MFXButton("ЗАКРЫТЬ");
            btnClose.getStyleClass().add("action");
            btnClose.setOnAction(e -> {
                subordinateDialog.close();
            });

            HBox actions = new HBox(btnClose, btnConfirm);
            actions.setSpacing(10d);
            actions.setAlignment(Pos.CENTER_RIGHT);

            content.getChildren().addAll(header,
                                         new VBox(name, nameValidationLabel),
                                         new VBox(deadline, deadlineValidationLabel),
                                         actions);

            getChildren().add(content);
        }

        /**
         * Both checks run before combining, instead of using a short-circuiting &&, so both fields
         * show their errors at once.
         */
        private boolean validate() {
            boolean nameValidated = ValidatorUtility.validateField(name, nameValidationLabel);
            boolean deadlineValidated = ValidatorUtility.validateField(deadline, deadlineValidationLabel);

            return nameValidated && deadlineValidated;
        }

        public void forceFocus() {
            name.requestFocus();
        }
    }

    /**
     * Dialog for repeating a finished personal task. Radio buttons choose tomorrow, seven days
     * from today or a custom date, and the date picker is enabled only for the custom choice.
     * Confirm fires PlanningWidgetRepeatObjectiveEvent with the objective's goal, the computed
     * date and the dashboard.
     */
    private class RepeatObjectiveDialogContent extends StackPane {
        private final Property<ObjectiveViewModel> item = new SimpleObjectProperty<>(null);
        public Property<ObjectiveViewModel> itemProperty() { return item; }
        public ObjectiveViewModel getItem() { return item.getValue(); }
        public void setItem(ObjectiveViewModel item) { itemProperty().setValue(item); }

        private MFXDatePicker deadline;
        private Label deadlineValidationLabel;

        private MFXRadioButton tomorrow;
        private MFXRadioButton week;
        private MFXRadioButton custom;
        private ToggleGroup group;

        private final WeakListenerManager listenerManager = new WeakListenerManager();

        public RepeatObjectiveDialogContent(ObjectiveViewModel item) {
            setItem(item);
            getStyleClass().add("gm-dialog-pane");

            buildControls();
        }

        /**
         * Sets up the radio group and the picker. The group listener reads the deadline field only
         * when the selection changes later, so creating the picker after it is fine.
         */
        private void buildControls() {
            VBox content = new VBox();
            content.setMaxWidth(700d);
            content.setMinWidth(300d);
            content.setSpacing(15d);

            Label header = new Label("ПОВТОР ЗАДАЧИ");
            header.getStyleClass().add("title");

            tomorrow = new MFXRadioButton("Завтра");
            week = new MFXRadioButton("Через 7 дней");
            custom = new MFXRadioButton("Другая дата");
            // The initial selection is made before the listener is added, so it does not touch the
            // picker that is still unassigned.
            group = new ToggleGroup();
            group.getToggles().addAll(tomorrow, week, custom);
            group.selectToggle(tomorrow);
            // Clearing the selection is undone by reselecting the previous toggle, so exactly one
            // option stays chosen. Picking tomorrow or week writes today plus 1 or plus 7 into the
            // picker.
            listenerManager.addChangeListener(group.selectedToggleProperty(), (obs, ov, nv) -> {
                if (nv == null && ov != null)
                    group.selectToggle(ov);
                if (nv == tomorrow)
                    deadline.setValue(LocalDate.now().plusDays(1));
                if (nv == week)
                    deadline.setValue(LocalDate.now().plusDays(7));
            });

            // The picker is enabled only while the custom option is selected.
            deadline = new MFXDatePicker();
            // The disable state follows the selected toggle, so moving to custom enables the
            // picker with whatever date it last held.
            deadline.disableProperty().bind(Bindings.createBooleanBinding(
                    () -> group.getSelectedToggle() != custom,
                    group.selectedToggleProperty()
            ));
            // Starts at tomorrow, matching the initial radio selection.
            deadline.setValue(LocalDate.now().plusDays(1));
            deadline.setFloatingText("Срок исполнения");
            deadline.setFloatMode(FloatMode.BORDER);
            deadline.getValidator().constraint(
                    ValidatorUtility.getNotNullValidator((Property)deadline.valueProperty(), "Укажите срок исполнения приказа")
            );
            listenerManager.addChangeListener(deadline.getValidator().validProperty(), (observable, oldValue, newValue) -> {
                if (newValue) {
                    deadlineValidationLabel.setVisible(false);
                    deadline.pseudoClassStateChanged(ValidatorUtility.getInvalidPseudoClass(), false);
                }
            });
            VBox.setMargin(deadline, new Insets(10d, 0d, 0d, 0d));
            deadlineValidationLabel = ValidatorUtility.getValidationLabel();

            MFXButton btnConfirm = new MFXButton("ПОВТОРИТЬ");
            btnConfirm.getStyleClass().add("action");
            // Dates for the two presets are recomputed from today at the moment of the click, not
            // read from the picker. For example, the week option gives today plus 7 even if the
            // dialog stayed open past midnight. Only the custom option uses the picker's value.
            btnConfirm.setOnAction(e -> {
                if (!validate()) {
                    return;
                }
                LocalDate date = LocalDate.now();
                if (group.getSelectedToggle() == tomorrow)
                    date = date.plusDays(1);
                else if (group.getSelectedToggle() == week)
                    date = date.plusDays(7);
                else if (group.getSelectedToggle() == custom)
                    date = deadline.getValue();
                // Only the goal text travels in the event, not the objective, so any other
                // property of the repeated task is decided by the handler.
                fireEvent(new PlanningWidgetRepeatObjectiveEvent(getItem().getGoal(), date, getSkinnable().getDashboard()));
                repeatDialog.close();
            });

            MFXButton btnClose = new MFXButton("ЗАКРЫТЬ");
            btnClose.getStyleClass().add("action");
            btnClose.setOnAction(e -> {
                repeatDialog.close();
            });

            HBox actions = new HBox(btnClose, btnConfirm);
            actions.setSpacing(10d);
            actions.setAlignment(Pos.CENTER_RIGHT);

            content.getChildren().addAll(header, tomorrow, week, custom, new VBox(deadline, deadlineValidationLabel), actions);

            getChildren().add(content);
        }

        /**
         * The deadline is validated only for the custom option. For the two presets the `||` stops
         * before validateField, so no error label is shown.
         */
        private boolean validate() {
            return group.getSelectedToggle() != custom || ValidatorUtility.validateField(deadline, deadlineValidationLabel);
        }
    }
}
