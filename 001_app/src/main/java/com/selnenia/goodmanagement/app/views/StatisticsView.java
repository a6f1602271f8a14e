/*
 * Builds and runs the statistics window in JavaFX. A header with an organization carousel and
 * terminal switch sits above a four-toggle section bar and four stacked tab panes: information
 * center, charts, summary and daily data. Only the tab matching the model's section is visible and
 * managed. Nearly all state lives in StatisticsModel: controls bind to it, and user actions go to
 * StatisticsController, often with the controls themselves passed along. The constructor must
 * build the layout, then the controls, then the bindings, because each step uses what the step
 * before created. The first call to show builds the window's scene, and closing is blocked while
 * the information center holds unconfirmed edits.
 */
package com.selnenia.goodmanagement.app.views;

import com.selnenia.goodmanagement.api.enums.HierarchyAccess;
import com.selnenia.goodmanagement.api.enums.HoldingPermission;
import com.selnenia.goodmanagement.api.enums.Permission;
import com.selnenia.goodmanagement.api.enums.StatisticStatus;
import com.selnenia.goodmanagement.app.Main;
import com.selnenia.goodmanagement.app.controllers.StatisticsController;
import com.selnenia.goodmanagement.app.models.StatisticsModel;
import com.selnenia.goodmanagement.app.settings.ApplicationSettings;
import com.selnenia.goodmanagement.app.tools.WindowManager;
import com.selnenia.goodmanagement.classes.application.ApplicationTerminal;
import com.selnenia.goodmanagement.classes.enums.StatisticSpan;
import com.selnenia.goodmanagement.classes.helpers.DateHelper;
import com.selnenia.goodmanagement.classes.models.HoldingStructure;
import com.selnenia.goodmanagement.classes.models.OrganizationSettingsViewModel;
import com.selnenia.goodmanagement.classes.models.OrganizationViewModel;
import com.selnenia.goodmanagement.classes.models.TerminalViewModel;
import com.selnenia.goodmanagement.classes.models.statistics.StatisticViewModel;
import com.selnenia.goodmanagement.classes.tools.ApplicationProperties;
import com.selnenia.goodmanagement.classes.tools.MapGetter;
import com.selnenia.goodmanagement.classes.tools.PermissionChecker;
import com.selnenia.goodmanagement.classes.tools.WeakListenerManager;
import com.selnenia.goodmanagement.controls.Carousel;
import com.selnenia.goodmanagement.controls.GMContainer;
import com.selnenia.goodmanagement.controls.ResourceManager;
import com.selnenia.goodmanagement.controls.TagsField;
import com.selnenia.goodmanagement.controls.TerminalSwitch;
import com.selnenia.goodmanagement.controls.cells.StatisticTagFieldCellFactory;
import com.selnenia.goodmanagement.controls.cells.StatisticTagFieldTagFactory;
import com.selnenia.goodmanagement.controls.dialogs.AddStatisticWeekDialog;
import com.selnenia.goodmanagement.controls.dialogs.ChangeStatisticScaleDialog;
import com.selnenia.goodmanagement.controls.dialogs.ConfirmationDialog;
import com.selnenia.goodmanagement.controls.dialogs.ManageStatisticDialog;
import com.selnenia.goodmanagement.controls.dialogs.SaveChangesDialog;
import com.selnenia.goodmanagement.controls.dialogs.StatisticPrintDialog;
import com.selnenia.goodmanagement.controls.dialogs.StatisticRangeTotalDialog;
import com.selnenia.goodmanagement.controls.enums.ConfirmationDialogMode;
import com.selnenia.goodmanagement.controls.enums.EditingMode;
import com.selnenia.goodmanagement.controls.events.TerminalDetailsTerminalChangedEvent;
import com.selnenia.goodmanagement.controls.fonts.IconCode;
import com.selnenia.goodmanagement.controls.fonts.MaterialIcon;
import com.selnenia.goodmanagement.controls.statistics.Chart;
import com.selnenia.goodmanagement.controls.statistics.DailyStatisticViewer;
import com.selnenia.goodmanagement.controls.statistics.IcoViewer;
import com.selnenia.goodmanagement.controls.statistics.StatisticSpanToggle;
import com.selnenia.goodmanagement.controls.statistics.StatisticsList;
import com.selnenia.goodmanagement.controls.statistics.StatisticsSummary;
import com.selnenia.goodmanagement.controls.utils.IconButtonBuilder;
import com.selnenia.goodmanagement.controls.utils.ShadowManager;
import com.selnenia.goodmanagement.controls.utils.Theme;

import io.github.palexdev.materialfx.beans.Alignment;
import io.github.palexdev.materialfx.controls.MFXButton;
import io.github.palexdev.materialfx.controls.MFXPopup;
import io.github.palexdev.materialfx.enums.FloatMode;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Objects;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.ObjectBinding;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.collections.FXCollections;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.geometry.VPos;
import javafx.scene.Scene;
import javafx.scene.control.ContentDisplay;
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
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

/**
 * One instance owns one Stage for its whole life, so later calls to show reuse the same window
 * instead of opening another.
 */
public class StatisticsView {
    private final StatisticsController controller;
    private final StatisticsModel model;
    /**
     * The stage gets its scene only on the first show or showStatisticCreation call. After that
     * those calls only show the window or bring it to the front.
     */
    private final Stage stage = new Stage();
    /**
     * Every change listener in this view is registered through this manager rather than added
     * straight to the observed properties.
     */
    private final WeakListenerManager listenerManager = new WeakListenerManager();

    private StackPane view;
    private GridPane icoTabBox;
    private GridPane chartsTabBox;
    private GridPane summaryTabBox;
    private GridPane dailyTabBox;

    /**
     * These four boxes are stacked in one StackPane. In initializeLayoutEvents their visible and
     * managed flags are bound to the model's section, so exactly one shows at a time.
     */
    private HBox icoTabView;
    private HBox chartsTabView;
    private HBox summaryTabView;
    private HBox dailyTabView;
    private GMContainer vbxIco;
    private GMContainer vbxChart;
    private GMContainer vbxStatistics;
    private GMContainer vbxDailyStatistics;
    private GMContainer vbxDailyData;
    private GMContainer vbxSummary;
    private VBox vbxCompare;
    /**
     * Overlays the left edge of the carousel. Its terminal properties are bound one way from the
     * model, so a pick the user makes comes back through setOnTerminalChanged in
     * initializeIcoEvents.
     */
    private TerminalSwitch details;
    private ToggleButton tglIco;
    private ToggleButton tglChart;
    private ToggleButton tglSummary;
    private ToggleButton tglDaily;
    /**
     * The charts tab and the daily tab each have their own list over the same model statistics.
     * Picking in either one sets the model's selected statistic, and the controller then syncs the
     * selection in both lists.
     */
    private StatisticsList lstStatistics;
    private StatisticsList lstDailyStatistics;
    private Carousel<OrganizationViewModel> crsOrganizations;
    private MFXButton btnIcoEdit;
    private MFXButton btnIcoCancel;
    private MFXButton btnIcoCommit;
    private MFXButton btnChartCreateStatistic;
    private MFXButton btnChartSearch;
    private MFXButton btnChartPreviousWeek;
    private MFXButton btnChartNextWeek;
    private MFXButton btnChartEditStatistic;
    private MFXButton btnChartChangeScale;
    private MFXButton btnChartInformation;
    private MFXButton btnChartPrint;
    private MFXButton btnChartRange;
    private MFXButton btnChartCompare;
    private MFXButton btnChartMore;
    private MFXButton btnDailyCreateStatistic;
    private MFXButton btnDailySearch;
    private MFXButton btnDailyCreateWeek;
    private MFXButton btnDailyEditStatistic;
    private MFXButton btnDailyShowChart;
    private MFXButton btnDailyInformation;
    private Chart chrStatistic;
    /**
     * Single-choice picker for a second statistic, which the chart draws as its secondary series.
     */
    private TagsField<StatisticViewModel> cmbComparator;
    private StatisticsSummary smrStatistics;
    private IcoViewer cvwIco;
    private DailyStatisticViewer dlsDaily;
    /**
     * The chart tab and the summary tab each have their own span toggle, so changing one does not
     * change the other.
     */
    private StatisticSpanToggle tglChartSpan;
    private StatisticSpanToggle tglSummarySpan;
    private ToggleGroup menuToggleGroup;
    /**
     * Kept as a field but replaced with a new dialog every time showIcoPostpone runs.
     */
    private SaveChangesDialog postponeDialog;
    /**
     * Built once in buildChart and reused each time the "more" button opens it.
     */
    private MFXPopup menuPopup;
    /**
     * Flipped by the compare menu item and reset to false whenever the selected statistic changes.
     * It drives both the visibility and the layout space of the comparator field.
     */
    private BooleanProperty showComparing = new SimpleBooleanProperty(false);

    public StatisticsView(StatisticsController controller, StatisticsModel model) {
        this.controller = controller;
        this.model = model;

        // The order matters. createControls fills the tab boxes that createLayout makes, and
        // initializeEvents binds to controls that createControls makes, so swapping the calls
        // would hit null fields.
        createLayout();
        createControls();
        initializeEvents();
    }

    private void createLayout() {
        this.view = new StackPane();
        // requireNonNull turns a missing stylesheet resource into a NullPointerException during
        // construction, instead of a URL that is silently null.
        this.view.getStylesheets().add(Objects.requireNonNull(Main.class.getResource("css/StatisticsView.css")).toExternalForm());

        // The header, the section bar and the tab container stack top to bottom in this order.
        VBox vbxContent = buildControlPane();
        this.view.getChildren().add(vbxContent);
    }

    /**
     * Only the container is given vertical grow, so the header and the section bar keep their
     * preferred height and the tabs take the rest.
     */
    private VBox buildControlPane() {
        VBox result = new VBox();

        HBox organizations = buildOrganizations();
        GridPane section = buildSections();
        StackPane container = buildContainer();
        result.getChildren().addAll(organizations, section, container);

        return result;
    }

    private HBox buildOrganizations() {
        HBox result = new HBox();

        result.setPadding(new Insets(5.0,5.0,5.0,10.0));
        result.setFillHeight(true);
        result.setAlignment(Pos.CENTER_LEFT);
        result.setSpacing(5.0);
        result.getStyleClass().add("organization-header-pane");

        // Created empty. Its items are bound to the model's organizations later, in
        // initializeLayoutEvents.
        crsOrganizations = new Carousel();

        details = new TerminalSwitch();
        // Both bindings are one way, so the switch can only show what the model holds. It cannot
        // write a terminal back by itself.
        details.selectedTerminalProperty().bind(model.selectedTerminalProperty());
        details.terminalsProperty().bind(model.userTerminalsProperty());
        details.setMaxSize(30.0, 30.0);
        details.setMinSize(30.0, 30.0);
        // Inside the shared StackPane this pins the fixed 30x30 switch to the left middle, on top
        // of the carousel rather than beside it.
        StackPane.setAlignment(details, Pos.CENTER_LEFT);
        StackPane.setMargin(details, new Insets(0, 0, 0, 0));

        StackPane content = new StackPane();
        content.getChildren().addAll(crsOrganizations, details);
        HBox.setHgrow(content, Priority.ALWAYS);

        result.getChildren().addAll(content);

        return result;
    }

    private GridPane buildSections() {
        GridPane result = new GridPane();

        // Four columns at 25% each give the four section toggles equal widths. Each toggle chooses
        // its column through GridPane.setColumnIndex in buildSectionToggle.
        result.getColumnConstraints().add(new ColumnConstraints());
        result.getColumnConstraints().add(new ColumnConstraints());
        result.getColumnConstraints().add(new ColumnConstraints());
        result.getColumnConstraints().add(new ColumnConstraints());
        result.getColumnConstraints().get(0).setFillWidth(true);
        result.getColumnConstraints().get(0).setPercentWidth(25.0);
        result.getColumnConstraints().get(1).setFillWidth(true);
        result.getColumnConstraints().get(1).setPercentWidth(25.0);
        result.getColumnConstraints().get(2).setFillWidth(true);
        result.getColumnConstraints().get(2).setPercentWidth(25.0);
        result.getColumnConstraints().get(3).setFillWidth(true);
        result.getColumnConstraints().get(3).setPercentWidth(25.0);

        // The group goes into the field before any toggle is built. The listener made in
        // buildToggleGroup reads menuToggleGroup when it fires, not when it is created.
        menuToggleGroup = buildToggleGroup();
        tglIco = buildSectionToggle(menuToggleGroup, "ПАНЕЛЬ УПРАВЛЕНИЯ", StatisticsSection.ICO, 0);
        tglChart = buildSectionToggle(menuToggleGroup, "ГРАФИКИ", StatisticsSection.CHARTS, 1);
        tglSummary = buildSectionToggle(menuToggleGroup, "СВОДКА", StatisticsSection.SUMMARY, 2);
        tglDaily = buildSectionToggle(menuToggleGroup, "ЕЖЕДНЕВНЫЕ", StatisticsSection.DAILY, 3);
        // This sets only the toggle's visual state. The visible tab comes from the model's
        // section, which the controller changes when a toggle is clicked.
        menuToggleGroup.selectToggle(tglIco);

        result.getChildren().addAll(tglIco, tglChart, tglSummary, tglDaily);
        // A Gaussian shadow at 26% black with a 5 px radius, moved 3 px down, sets the section bar
        // apart from the tab content below it.
        result.setEffect(new DropShadow(BlurType.GAUSSIAN, Color.rgb(0, 0, 0, 0.26), 5.0, 0.05, 0.0, 3.0));

        return result;
    }

    /**
     * Clicking a ToggleButton that is already selected in a ToggleGroup deselects it, so the
     * selection becomes null. The listener then puts back the previous toggle. It refers to the
     * field rather than result, which is already assigned by the time a user click can fire it.
     */
    private ToggleGroup buildToggleGroup() {
        ToggleGroup result = new ToggleGroup();

        // запрет вкладки быть невыбранной
        listenerManager.addChangeListener(result.selectedToggleProperty(), (observable, oldValue, newValue) -> {
            // The oldValue check stops a null-to-null change from trying to reselect nothing.
            if (newValue == null && oldValue != null)
                menuToggleGroup.selectToggle(oldValue);
        });

        return result;
    }

    /**
     * Each toggle only asks the controller to change the section. When the model's section
     * changes, the listener in initializeGeneralEvents marks the matching toggle as selected, so
     * clicks and changes made by the controller end up in the same state.
     */
    private ToggleButton buildSectionToggle(ToggleGroup group, String header, StatisticsSection section, int column) {
        ToggleButton result = new ToggleButton(header);

        result.setMaxWidth(Double.MAX_VALUE);
        result.getStyleClass().add("section-toggle-button");
        // The section enum value is captured per toggle, so all four share this method and differ
        // only in the arguments passed.
        result.setOnAction(e -> controller.updateSelectedSection(section));
        GridPane.setColumnIndex(result, column);
        group.getToggles().add(result);

        return result;
    }

    /**
     * All four tab boxes exist from the start and sit on top of each other. Switching tabs only
     * flips visibility, so the controls keep their state between switches.
     */
    private StackPane buildContainer() {
        StackPane result = new StackPane();

        // Lets the container take the height left in the parent VBox below the header and the
        // section bar.
        VBox.setVgrow(result, Priority.ALWAYS);

        icoTabView = new HBox();
        icoTabView.setPadding(new Insets(5.0));

        chartsTabView = new HBox();
        chartsTabView.setPadding(new Insets(5.0));

        summaryTabView = new HBox();
        summaryTabView.setPadding(new Insets(5.0));

        dailyTabView = new HBox();
        dailyTabView.setPadding(new Insets(5.0));

        result.getChildren().addAll(icoTabView, chartsTabView, summaryTabView, dailyTabView);

        return result;
    }

    /**
     * Each create method adds its grid to the matching tab box from buildContainer, so this must
     * run after createLayout.
     */
    private void createControls() {
        createIcoTab();
        createChartsTab();
        createSummaryTab();
        createDailyTab();
    }

    /**
     * A single grid cell set to grow both ways, so the information center container fills the
     * whole tab.
     */
    private void createIcoTab() {
        vbxIco = buildIco();

        icoTabBox = new GridPane();
        icoTabBox.getColumnConstraints().add(new ColumnConstraints());
        icoTabBox.getColumnConstraints().get(0).setHgrow(Priority.ALWAYS);
        icoTabBox.getRowConstraints().add(new RowConstraints());
        icoTabBox.getRowConstraints().get(0).setVgrow(Priority.ALWAYS);
        icoTabBox.getChildren().addAll(vbxIco);
        HBox.setHgrow(icoTabBox, Priority.ALWAYS);

        icoTabView.getChildren().add(icoTabBox);
    }

    /**
     * The three buttons form a small edit cycle. Edit puts the viewer in EDIT mode, cancel puts it
     * back in VIEW, and commit hands the viewer to the controller. Bindings in initializeIcoEvents
     * show edit only in VIEW mode and cancel and commit only in EDIT mode, so the user never sees
     * both sets at once.
     */
    private GMContainer buildIco() {
        GMContainer result = new GMContainer("Информационный центр организации");
        GridPane.setColumnIndex(result, 0);

        btnIcoEdit = IconButtonBuilder.Builder().withContainerStyle(IconCode.EDIT).withTooltip("Редактировать").build();
        btnIcoEdit.setOnAction(e -> {
            cvwIco.setMode(EditingMode.EDIT);
            // Focus moves to the viewer after the mode switch so the user can start typing without
            // another click.
            cvwIco.requestFocus();
        });

        btnIcoCancel = IconButtonBuilder.Builder().withContainerStyle(IconCode.CLOSE).withTooltip("Отменить изменения").build();
        // Cancel only switches the mode back. Whether the typed edits are thrown away depends on
        // how IcoViewer handles that mode change.
        btnIcoCancel.setOnAction(e -> cvwIco.setMode(EditingMode.VIEW));

        btnIcoCommit = IconButtonBuilder.Builder().withContainerStyle(IconCode.CHECK).withTooltip("Подтвердить изменения").build();
        // The whole viewer is passed, so the controller reads the edited content straight from it.
        btnIcoCommit.setOnAction(e -> controller.updateIco(cvwIco));

        // HBox child order is display order, so the buttons show left to right as cancel, commit,
        // edit. The mode bindings hide the ones that do not apply.
        HBox action = new HBox(btnIcoCancel, btnIcoCommit, btnIcoEdit);
        action.setAlignment(Pos.CENTER_RIGHT);

        cvwIco = new IcoViewer();

        VBox.setVgrow(cvwIco, Priority.ALWAYS);

        VBox content = new VBox(cvwIco);

        result.setActions(action);
        result.setContent(content);

        return result;
    }

    /**
     * The left column is fixed at 325 px and never grows, so the statistics list keeps its width.
     * The chart column takes all extra width.
     */
    private void createChartsTab() {
        vbxStatistics = buildStatisticsList();
        vbxChart = buildChart();

        chartsTabBox = new GridPane();
        chartsTabBox.getColumnConstraints().add(new ColumnConstraints());
        chartsTabBox.getColumnConstraints().add(new ColumnConstraints());
        chartsTabBox.getColumnConstraints().get(0).setMinWidth(325);
        chartsTabBox.getColumnConstraints().get(0).setPrefWidth(325);
        chartsTabBox.getColumnConstraints().get(0).setHgrow(Priority.NEVER);
        chartsTabBox.getColumnConstraints().get(1).setHgrow(Priority.ALWAYS);
        chartsTabBox.getRowConstraints().add(new RowConstraints());
        chartsTabBox.getRowConstraints().get(0).setVgrow(Priority.ALWAYS);
        chartsTabBox.getChildren().addAll(vbxStatistics, vbxChart);
        HBox.setHgrow(chartsTabBox, Priority.ALWAYS);

        chartsTabView.getChildren().add(chartsTabBox);
    }

    private GMContainer buildStatisticsList() {
        GMContainer result = new GMContainer("Статистики");
        GridPane.setColumnIndex(result, 0);

        btnChartCreateStatistic = IconButtonBuilder.Builder().withContainerStyle(IconCode.ADD).withTooltip("Создать статистику").build();
        // A new dialog is built on every click with the current terminals. The create button on
        // the daily tab does the same thing through the same controller call.
        btnChartCreateStatistic.setOnAction(e -> {
            var dialog = new ManageStatisticDialog(this.view, model.getTerminals());
            // The callback reads the statistic from the dialog when the action fires, so it gets
            // whatever the user entered.
            dialog.setAction(ev -> controller.createStatistic(dialog.getStatistic()));
            dialog.show();
        });

        btnChartSearch = IconButtonBuilder.Builder().withContainerStyle(IconCode.SEARCH).withTooltip("Поиск статистики").build();
        // Search is only switched on here. Turning it off again is up to StatisticsList.
        btnChartSearch.setOnAction(e -> lstStatistics.setSearchEnabled(true));

        HBox actions = new HBox(btnChartCreateStatistic, btnChartSearch);
        actions.setAlignment(Pos.CENTER_RIGHT);

        lstStatistics = new StatisticsList();

        VBox.setVgrow(lstStatistics, Priority.ALWAYS);

        VBox content = new VBox(lstStatistics);

        result.setActions(actions);
        result.setContent(content);

        return result;
    }

    /**
     * Holds the week navigation, the span toggle, the edit button and the "more" menu above the
     * comparator field and the chart itself.
     */
    private GMContainer buildChart() {
        GMContainer result = new GMContainer("График");
        GridPane.setColumnIndex(result, 1);

        btnChartPreviousWeek = IconButtonBuilder.Builder().withContainerStyle(IconCode.CHEVRON_LEFT).withTooltip("Предыдущая неделя").build();
        // The controller gets the selected statistic, the chart and the span toggle, and moves the
        // chart's date axis itself. Whether the button is enabled is bound in
        // initializeChartsEvents against the model's first and last weekend.
        btnChartPreviousWeek.setOnAction(e -> controller.moveChartBackward(model.getSelectedStatistic(), chrStatistic, tglChartSpan));

        btnChartNextWeek = IconButtonBuilder.Builder().withContainerStyle(IconCode.CHEVRON_RIGHT).withTooltip("Следующая неделя").build();
        btnChartNextWeek.setOnAction(e -> controller.moveChartForward(model.getSelectedStatistic(), chrStatistic, tglChartSpan));

        tglChartSpan = new StatisticSpanToggle();
        // QUARTER is set before initializeChartsEvents adds its span listener, so this first value
        // does not run updateChartLayout. Only later span changes do.
        tglChartSpan.setSpan(StatisticSpan.QUARTER);

        btnChartEditStatistic = IconButtonBuilder.Builder().withContainerStyle(IconCode.EDIT).withTooltip("Редактировать статистику").build();
        btnChartEditStatistic.setOnAction(e -> {
            var dialog = new ManageStatisticDialog(this.view, model.getSelectedStatistic(), model.getTerminals());
            // Both lists are passed so the controller can refresh the edited statistic in the
            // charts tab and the daily tab.
            dialog.setAction(ev -> controller.editStatistic(dialog.getStatistic(), lstDailyStatistics, lstStatistics));
            dialog.show();
        });

        btnChartMore = IconButtonBuilder.Builder().withContainerStyle(IconCode.MORE_VERT).withTooltip("Ещё").build();
        btnChartMore.setOnAction(e -> {
            // Opens the shared popup under the button, aligned to its left and bottom, moved 6 px
            // left and 6 px down.
            menuPopup.show(btnChartMore, new Alignment(HPos.LEFT, VPos.BOTTOM), -6, 6);
        });

        // The popup is created after the button's handler is set. The handler reads menuPopup only
        // on a click, and by then it exists.
        menuPopup = createMenuPopup();

        HBox actions = new HBox(btnChartPreviousWeek, btnChartNextWeek, tglChartSpan, btnChartEditStatistic, btnChartMore);
        actions.setAlignment(Pos.CENTER_RIGHT);

        chrStatistic = new Chart();

        VBox.setVgrow(chrStatistic, Priority.ALWAYS);

        // The comparator box sits above the chart. initializeChartsEvents binds its field to
        // showComparing, so it takes no space until compare is switched on.
        vbxCompare = buildCompare();

        VBox contentPane = new VBox(vbxCompare, chrStatistic);
        contentPane.setAlignment(Pos.TOP_CENTER);
        VBox.setVgrow(contentPane, Priority.ALWAYS);

        VBox content = new VBox(contentPane);

        result.setActions(actions);
        result.setContent(content);

        return result;
    }

    private MFXPopup createMenuPopup() {
        MFXPopup result = new MFXPopup();
        VBox vbxPanel = createControlPanel();
        result.setContent(vbxPanel);

        return result;
    }

    /**
     * Every menu item first hides the popup and then does its work, so a dialog never opens with
     * the menu still on top. The items are created in one order but added at the end in another.
     */
    private VBox createControlPanel() {
        VBox result = new VBox();
        result.setFillWidth(true);
        result.setPadding(new Insets(3, 3, 3, 3));
        result.setAlignment(Pos.CENTER_LEFT);
        result.getStyleClass().add("popup-pane");
        ShadowManager.pop(result);

        // Кнопка Информация
        MaterialIcon iconInfo = new MaterialIcon(IconCode.INFO);
        iconInfo.setIconSize(22);
        iconInfo.setFill(Theme.TEXT_HIGH());
        btnChartInformation = new MFXButton("Информация");
        btnChartInformation.getStyleClass().add("menu-button");
        btnChartInformation.setAlignment(Pos.CENTER_LEFT);
        btnChartInformation.setMaxWidth(Double.MAX_VALUE);
        btnChartInformation.setGraphic(iconInfo);
        btnChartInformation.setContentDisplay(ContentDisplay.LEFT);
        btnChartInformation.setOnAction(e -> {
            menuPopup.hide();

            // The menu item is also hidden by a binding while no statistic is selected. This check
            // still stops a null description lookup if it is clicked anyway.
            if (model.getSelectedStatistic() == null)
                return;

            ConfirmationDialog dialog = new ConfirmationDialog(this.view);
            dialog.setHeader("Информация о статистике");
            dialog.setMode(ConfirmationDialogMode.CONFIRM_ONLY);
            // A null or blank description becomes the fixed text "Отсутствует". For example, a
            // description of "   " is blank and shows that text instead of spaces.
            dialog.setDescription(model.getSelectedStatistic().getDescription() != null && !model.getSelectedStatistic().getDescription().isBlank() ? model.getSelectedStatistic().getDescription() : "Отсутствует");
            dialog.setConfirmationText("ЗАКРЫТЬ");
            dialog.show();
        });

        // Кнопка Масштаб
        MaterialIcon iconScale = new MaterialIcon(IconCode.ZOOM_IN);
        iconScale.setIconSize(22);
        iconScale.setFill(Theme.TEXT_HIGH());
        btnChartChangeScale = new MFXButton("Масштаб");
        btnChartChangeScale.getStyleClass().add("menu-button");
        btnChartChangeScale.setAlignment(Pos.CENTER_LEFT);
        btnChartChangeScale.setMaxWidth(Double.MAX_VALUE);
        btnChartChangeScale.setGraphic(iconScale);
        btnChartChangeScale.setContentDisplay(ContentDisplay.LEFT);
        btnChartChangeScale.setOnAction(e -> {
            menuPopup.hide();

            // The dialog opens with the value axis's current bounds, so it shows the range the
            // chart is drawing.
            var dialog = new ChangeStatisticScaleDialog(view, chrStatistic.getValueAxis().getMinValue(), chrStatistic.getValueAxis().getMaxValue());
            dialog.setAction(ev -> {
                // The axis is switched to manual before the new bounds are applied. The chart
                // changes at once, even for users who cannot save.
                chrStatistic.getValueAxis().setAuto(false);
                chrStatistic.getValueAxis().setMinValue(dialog.getMinimum());
                chrStatistic.getValueAxis().setMaxValue(dialog.getMaximum());
                StatisticViewModel statistic = chrStatistic.getValue();
                // The bounds are stored on the statistic and saved through the controller only
                // when the user holds ManageStatistics for descendants. Without it the new scale
                // lasts only while this statistic stays on the chart.
                if (statistic != null && PermissionChecker.checkPermission(model, Permission.ManageStatistics, HoldingPermission.ManageStatistics, HierarchyAccess.Descendants)) {
                    statistic.setMinOy(dialog.getMinimum());
                    statistic.setMaxOy(dialog.getMaximum());
                    controller.editStatistic(statistic);
                }
            });
            // Reset switches the axis back to automatic and, with the same permission check,
            // clears the stored bounds to null and saves, so the next load uses automatic scaling
            // as well.
            dialog.setReset(ev -> {
                chrStatistic.getValueAxis().setAuto(true);
                StatisticViewModel statistic = chrStatistic.getValue();
                if (statistic != null && PermissionChecker.checkPermission(model, Permission.ManageStatistics, HoldingPermission.ManageStatistics, HierarchyAccess.Descendants)) {
                    statistic.setMinOy(null);
                    statistic.setMaxOy(null);
                    controller.editStatistic(statistic);
                }
            });
            dialog.show();
        });

        // Кнопка Печать
        MaterialIcon printIcon = new MaterialIcon(IconCode.PRINT);
        printIcon.setIconSize(22);
        printIcon.setFill(Theme.TEXT_HIGH());
        btnChartPrint = new MFXButton("Печать");
        btnChartPrint.getStyleClass().add("menu-button");
        btnChartPrint.setAlignment(Pos.CENTER_LEFT);
        btnChartPrint.setMaxWidth(Double.MAX_VALUE);
        btnChartPrint.setGraphic(printIcon);
        btnChartPrint.setContentDisplay(ContentDisplay.LEFT);
        btnChartPrint.setOnAction(e -> {
            menuPopup.hide();

            // No null check is needed here because the print item's visibility is bound to the
            // chart's, and the chart is visible only while it holds a statistic.
            StatisticPrintDialog dialog = new StatisticPrintDialog(this.view, model.getSelectedStatistic(), chrStatistic);
            dialog.show();
        });

        // Кнопка Итоги за период
        MaterialIcon summaryIcon = new MaterialIcon(IconCode.FUNCTIONS);
        summaryIcon.setIconSize(22);
        summaryIcon.setFill(Theme.TEXT_HIGH());
        btnChartRange = new MFXButton("Итоги за период");
        btnChartRange.getStyleClass().add("menu-button");
        btnChartRange.setAlignment(Pos.CENTER_LEFT);
        btnChartRange.setMaxWidth(Double.MAX_VALUE);
        btnChartRange.setGraphic(summaryIcon);
        btnChartRange.setContentDisplay(ContentDisplay.LEFT);
        btnChartRange.setOnAction(e -> {
            menuPopup.hide();

            StatisticRangeTotalDialog dialog = new StatisticRangeTotalDialog(view, model.getSelectedStatistic());
            // The dialog is passed whole, so the controller reads the chosen range and writes the
            // total back into it.
            dialog.setAction(ev -> controller.calculateRangeTotal(dialog));
            dialog.show();
        });

        // Кнопка Сравнить
        MaterialIcon compareIcon = new MaterialIcon(IconCode.COMPARE_ARROWS);
        compareIcon.setIconSize(22);
        compareIcon.setFill(Theme.TEXT_HIGH());
        btnChartCompare = new MFXButton("Сравнить");
        btnChartCompare.getStyleClass().add("menu-button");
        btnChartCompare.setAlignment(Pos.CENTER_LEFT);
        btnChartCompare.setMaxWidth(Double.MAX_VALUE);
        btnChartCompare.setGraphic(compareIcon);
        btnChartCompare.setContentDisplay(ContentDisplay.LEFT);
        btnChartCompare.setOnAction(e -> {
            menuPopup.hide();

            // Flips the comparison panel. The flag is reset to false whenever another statistic is
            // selected, so the panel closes when the chart changes.
            showComparing.set(!showComparing.get());
        });

        // This order sets the menu's display order, so print comes first even though it was built
        // third.
        result.getChildren().addAll(btnChartPrint, btnChartInformation, btnChartChangeScale, btnChartRange, btnChartCompare);

        return result;
    }

    /**
     * Fixed at 500 px wide and padded by 10 px. Its only child is the comparison picker.
     */
    private VBox buildCompare() {
        VBox result = new VBox();

        result.setPadding(new Insets(10.0));
        result.setMaxWidth(500.0);
        result.setMinWidth(500.0);

        cmbComparator = new TagsField<>();
        cmbComparator.setMinHeight(50);
        cmbComparator.getSelectionModel().setAllowsMultipleSelection(false);
        cmbComparator.setFloatingText("Сравнить");
        cmbComparator.setFloatMode(FloatMode.BORDER);
        // The item list is built fresh, without archived statistics, each time the binding
        // recomputes after the model's statistics property changes. So archived statistics can
        // never be picked for comparison.
        cmbComparator.itemsProperty().bind(Bindings.createObjectBinding(
                () -> FXCollections.observableArrayList(model.getStatistics().filtered(x -> x.getStatus() != StatisticStatus.Archived)),
                model.statisticsProperty()));
        cmbComparator.setCellFactory(t -> new StatisticTagFieldCellFactory(cmbComparator, t));
        cmbComparator.setTagFactory(t -> new StatisticTagFieldTagFactory(cmbComparator, t));
        // Both sides are lowercased, so matching ignores case. Typing "sal" matches a statistic
        // named "Sales", or one whose responsible person's name contains "sal". A statistic with
        // no responsible person can match only by its name.
        cmbComparator.setSuggestionPredicate(x -> (statistic) -> {
            String filter = x.toLowerCase();

            boolean namePass = statistic.getName().toLowerCase().contains(filter);
            boolean responsiblePass = statistic.getResponsible() != null && statistic.getResponsible().getName().toLowerCase().contains(filter);
            return namePass || responsiblePass;
        });
        // Multiple selection is turned off above, so the first entry of the selection map is the
        // one chosen statistic. It goes to the model, and the chart's secondary value is bound to
        // it.
        listenerManager.addChangeListener(cmbComparator.getSelectionModel().selectionProperty(), (observable, oldValue, newValue) -> {
            StatisticViewModel item = MapGetter.<StatisticViewModel>getFirstEntry(newValue);
            model.setSelectedComparedStatistic(item);
        });

        result.getChildren().add(cmbComparator);

        return result;
    }

    /**
     * A single grid cell growing both ways, as in the information center tab, so the summary fills
     * the tab.
     */
    private void createSummaryTab() {
        vbxSummary = buildSummary();

        summaryTabBox = new GridPane();
        summaryTabBox.getColumnConstraints().add(new ColumnConstraints());
        summaryTabBox.getColumnConstraints().get(0).setHgrow(Priority.ALWAYS);
        summaryTabBox.getRowConstraints().add(new RowConstraints());
        summaryTabBox.getRowConstraints().get(0).setVgrow(Priority.ALWAYS);
        summaryTabBox.getChildren().addAll(vbxSummary);
        HBox.setHgrow(summaryTabBox, Priority.ALWAYS);

        summaryTabView.getChildren().add(summaryTabBox);
    }

    private GMContainer buildSummary() {
        GMContainer result = new GMContainer("Сводка");
        GridPane.setColumnIndex(result, 0);

        // This toggle is separate from the chart's. initializeSummaryEvents binds the summary's
        // span to it, and it also starts at a quarter.
        tglSummarySpan = new StatisticSpanToggle();
        tglSummarySpan.setSpan(StatisticSpan.QUARTER);

        HBox actions = new HBox(tglSummarySpan);
        actions.setAlignment(Pos.CENTER_RIGHT);

        smrStatistics = new StatisticsSummary();

        VBox.setVgrow(smrStatistics, Priority.ALWAYS);

        VBox content = new VBox(smrStatistics);

        result.setActions(actions);
        result.setContent(content);

        return result;
    }

    /**
     * Uses the same 325 px fixed column and growing second column as the charts tab, so the two
     * list tabs line up.
     */
    private void createDailyTab() {
        vbxDailyStatistics = buildDailyStatisticsList();
        vbxDailyData = buildDailyData();

        dailyTabBox = new GridPane();
        dailyTabBox.getColumnConstraints().add(new ColumnConstraints());
        dailyTabBox.getColumnConstraints().add(new ColumnConstraints());
        dailyTabBox.getColumnConstraints().get(0).setMinWidth(325);
        dailyTabBox.getColumnConstraints().get(0).setPrefWidth(325);
        dailyTabBox.getColumnConstraints().get(0).setHgrow(Priority.NEVER);
        dailyTabBox.getColumnConstraints().get(1).setHgrow(Priority.ALWAYS);
        dailyTabBox.getRowConstraints().add(new RowConstraints());
        dailyTabBox.getRowConstraints().get(0).setVgrow(Priority.ALWAYS);
        dailyTabBox.getChildren().addAll(vbxDailyStatistics, vbxDailyData);
        HBox.setHgrow(dailyTabBox, Priority.ALWAYS);

        dailyTabView.getChildren().add(dailyTabBox);
    }

    /**
     * Mirrors the charts tab list, with its own create and search buttons and its own
     * StatisticsList instance.
     */
    private GMContainer buildDailyStatisticsList() {
        GMContainer result = new GMContainer("Статистики");
        GridPane.setColumnIndex(result, 0);

        btnDailyCreateStatistic = IconButtonBuilder.Builder().withContainerStyle(IconCode.ADD).withTooltip("Создать статистику").build();
        btnDailyCreateStatistic.setOnAction(e -> {
            var dialog = new ManageStatisticDialog(this.view, model.getTerminals());
            dialog.setAction(ev -> controller.createStatistic(dialog.getStatistic()));
            dialog.show();
        });

        btnDailySearch = IconButtonBuilder.Builder().withContainerStyle(IconCode.SEARCH).withTooltip("Поиск статистики").build();
        btnDailySearch.setOnAction(e -> lstDailyStatistics.setSearchEnabled(true));

        HBox actions = new HBox(btnDailyCreateStatistic, btnDailySearch);
        actions.setAlignment(Pos.CENTER_RIGHT);

        lstDailyStatistics = new StatisticsList();

        VBox.setVgrow(lstDailyStatistics, Priority.ALWAYS);

        VBox content = new VBox(lstDailyStatistics);

        result.setActions(actions);
        result.setContent(content);

        return result;
    }

    private GMContainer buildDailyData() {
        GMContainer result = new GMContainer("Данные по дням");
        GridPane.setColumnIndex(result, 1);

        dlsDaily = new DailyStatisticViewer();

        VBox.setVgrow(dlsDaily, Priority.ALWAYS);

        VBox content = new VBox(dlsDaily);

        // The icon shows the view a click switches to. While the chart is showing it shows the
        // grid icon, and while the table is showing it shows the chart icon.
        ObjectBinding<Character> showChartBinding = Bindings.createObjectBinding(() -> dlsDaily.isShowChart() ? IconCode.GRID_ON.getSymbol() : IconCode.SHOW_CHART.getSymbol(), dlsDaily.showChartProperty());
        btnDailyShowChart = IconButtonBuilder.Builder().withContainerStyle(showChartBinding).withTooltip("Показать график").build();
        // Each click flips the viewer between chart and table. The icon binding above and the
        // tooltip binding below follow showChartProperty.
        btnDailyShowChart.setOnAction(e -> dlsDaily.setShowChart(!dlsDaily.isShowChart()));

        btnDailyCreateWeek = IconButtonBuilder.Builder().withContainerStyle(IconCode.ADD).withTooltip("Создать неделю").build();
        btnDailyCreateWeek.setOnAction(e -> showWeekDialog());

        btnDailyEditStatistic = IconButtonBuilder.Builder().withContainerStyle(IconCode.EDIT).withTooltip("Редактировать статистику").build();
        btnDailyEditStatistic.setOnAction(e -> {
            // Behaves the same as the charts tab edit button, including refreshing both lists
            // after the edit.
            var dialog = new ManageStatisticDialog(this.view, model.getSelectedStatistic(), model.getTerminals());
            dialog.setAction(ev -> controller.editStatistic(dialog.getStatistic(), lstDailyStatistics, lstStatistics));
            dialog.show();
        });

        btnDailyInformation = IconButtonBuilder.Builder().withContainerStyle(IconCode.INFO).withTooltip("Информация").build();
        btnDailyInformation.setOnAction(e -> {
            // The same check and description fallback as the information item in the chart menu,
            // but without a popup to hide.
            if (model.getSelectedStatistic() == null)
                return;

            ConfirmationDialog dialog = new ConfirmationDialog(this.view);
            dialog.setHeader("Информация о статистике");
            dialog.setMode(ConfirmationDialogMode.CONFIRM_ONLY);
            dialog.setDescription(model.getSelectedStatistic().getDescription() != null && !model.getSelectedStatistic().getDescription().isBlank() ? model.getSelectedStatistic().getDescription() : "Отсутствует");
            dialog.setConfirmationText("ЗАКРЫТЬ");
            dialog.show();
        });

        HBox actions = new HBox(btnDailyShowChart, btnDailyCreateWeek, btnDailyEditStatistic, btnDailyInformation);
        actions.setAlignment(Pos.CENTER_RIGHT);

        // подсказка меняется вместе с режимом отображения
        btnDailyShowChart.getTooltip().textProperty().bind(Bindings.createStringBinding(() -> dlsDaily.isShowChart() ? "Показать таблицу" : "Показать график", dlsDaily.showChartProperty()));

        result.setActions(actions);
        result.setContent(content);

        return result;
    }

    /**
     * Layout bindings run first, so the tabs and carousel are bound before the general listeners
     * exist. The per-tab methods then bind controls that all exist by now.
     */
    private void initializeEvents() {
        initializeLayoutEvents();
        initializeGeneralEvents();

        initializeIcoEvents();
        initializeChartsEvents();
        initializeSummaryEvents();
        initializeDailyEvents();
    }

    private void initializeLayoutEvents() {
        // Each tab is visible only when the model's section matches it, and managed is tied to
        // visible, so hidden tabs take no layout space in the StackPane.
        icoTabView.visibleProperty().bind(Bindings.createBooleanBinding(() -> model.getSection() == StatisticsSection.ICO, model.sectionProperty()));
        icoTabView.managedProperty().bind(icoTabView.visibleProperty());
        chartsTabView.visibleProperty().bind(Bindings.createBooleanBinding(() -> model.getSection() == StatisticsSection.CHARTS, model.sectionProperty()));
        chartsTabView.managedProperty().bind(chartsTabView.visibleProperty());
        summaryTabView.visibleProperty().bind(Bindings.createBooleanBinding(() -> model.getSection() == StatisticsSection.SUMMARY, model.sectionProperty()));
        summaryTabView.managedProperty().bind(summaryTabView.visibleProperty());
        dailyTabView.visibleProperty().bind(Bindings.createBooleanBinding(() -> model.getSection() == StatisticsSection.DAILY, model.sectionProperty()));
        dailyTabView.managedProperty().bind(dailyTabView.visibleProperty());

        crsOrganizations.itemsProperty().bind(model.organizationsProperty());

        // The carousel and the model sync each other through two listeners. Change listeners fire
        // only when the value really changes, so re-selecting the same organization ends the round
        // trip instead of looping.
        listenerManager.addChangeListener(crsOrganizations.getSelectionModel().selectedItemProperty(), (observable, oldValue, newValue) -> controller.updateSelectedOrganization(newValue));
        listenerManager.addChangeListener(model.selectedOrganizationProperty(), (observable, oldValue, newValue) -> crsOrganizations.getSelectionModel().select(newValue));
        // This runs before initializeGeneralEvents adds the organization listener that calls
        // controller.initialize, so this first selection does not start that listener.
        crsOrganizations.getSelectionModel().select(model.getSelectedOrganization());
    }

    private void initializeGeneralEvents() {
        listenerManager.addChangeListener(model.sectionProperty(), (observable, oldValue, newValue) -> {
            // Keeps the section bar in step when the controller changes the section, not only when
            // the user clicks a toggle.
            switch (newValue) {
                case ICO: {
                    tglIco.setSelected(true);
                    break;
                }
                case CHARTS: {
                    tglChart.setSelected(true);
                    break;
                }
                case SUMMARY: {
                    tglSummary.setSelected(true);
                    break;
                }
                case DAILY: {
                    tglDaily.setSelected(true);
                    break;
                }
            }
        });
        // A new selected statistic gets loaded into the chart, and both lists are synced so they
        // mark the same item. Then the comparison panel is hidden.
        listenerManager.addChangeListener(model.selectedStatisticProperty(), (observable, oldValue, newValue) -> {
            controller.updateSelectedStatistic(newValue, chrStatistic);
            controller.updateSelectedItemInStatisticsLists(lstStatistics, lstDailyStatistics);
            showComparing.set(false);
        });
        listenerManager.addChangeListener(model.organizationSettingsProperty(), (observable, oldValue, newValue) -> {
            // The cast is needed because the listener receives newValue in a form this view casts
            // to OrganizationSettingsViewModel. updateSettings then recomputes the chart's end
            // date from the new settings.
            OrganizationSettingsViewModel nv = (OrganizationSettingsViewModel) newValue;
            updateSettings(nv);
        });
        // Every change of organization runs the controller's full initialize again.
        listenerManager.addChangeListener(model.selectedOrganizationProperty(), (observable, oldValue, newValue) -> controller.initialize());
    }

    private void initializeIcoEvents() {
        // The viewer is re-checked whenever the organization or terminal changes. Only visible is
        // bound, not managed, so without ViewICO the viewer is hidden but keeps its layout space.
        cvwIco.visibleProperty().bind(Bindings.createBooleanBinding(() -> PermissionChecker.checkPermission(model, Permission.ViewICO, HoldingPermission.ViewICO, true), model.selectedOrganizationProperty(), model.selectedTerminalProperty()));
        cvwIco.organizationSettingsProperty().bind(model.organizationSettingsProperty());
        cvwIco.selectedOrganizationProperty().bind(model.selectedOrganizationProperty());
        cvwIco.statisticsProperty().bind(model.statisticsProperty());
        // Edit needs ManageIco and is also hidden during editing, so it cannot be pressed twice.
        // The mode is a dependency so the button comes back once editing ends.
        btnIcoEdit.visibleProperty().bind(Bindings.createBooleanBinding(() -> PermissionChecker.checkPermission(model, Permission.ManageIco, HoldingPermission.ManageIco, true) && cvwIco.getMode() == EditingMode.VIEW, model.selectedOrganizationProperty(), model.selectedTerminalProperty(), cvwIco.modeProperty()));
        btnIcoEdit.managedProperty().bind(btnIcoEdit.visibleProperty());
        btnIcoCancel.visibleProperty().bind(Bindings.createBooleanBinding(() -> cvwIco.getMode() == EditingMode.EDIT, cvwIco.modeProperty()));
        btnIcoCancel.managedProperty().bind(btnIcoCancel.visibleProperty());
        btnIcoCommit.visibleProperty().bind(Bindings.createBooleanBinding(() -> cvwIco.getMode() == EditingMode.EDIT, cvwIco.modeProperty()));
        btnIcoCommit.managedProperty().bind(btnIcoCommit.visibleProperty());

        // The only way a terminal picked in the header switch reaches the model, because the
        // switch's own properties are bound one way.
        details.setOnTerminalChanged((TerminalDetailsTerminalChangedEvent e) -> model.setSelectedTerminal(e.getValue()));
        listenerManager.addChangeListener(model.selectedTerminalProperty(), (observable, oldValue, newValue) -> {
            // Looks for the holding organization whose id equals the id of the application user's
            // organization terminal and selects it. If none matches, the selected organization
            // stays as it was. The organization list is then refreshed and the controller runs
            // initialize.
            model.getHoldingOrganizations().stream().filter(x -> x.getId() == ApplicationProperties.getApplicationUser().getOrganizationTerminal().getId()).findFirst().ifPresent(userOrganization -> model.selectedOrganizationProperty().setValue(userOrganization));
            controller.updateOrganizations(model.getHoldingOrganizations());
            controller.initialize();
        });
    }

    private void initializeChartsEvents() {
        lstStatistics.selectedTerminalProperty().bind(model.selectedTerminalProperty());
        lstStatistics.statisticsProperty().bind(model.statisticsProperty());

        listenerManager.addChangeListener(lstStatistics.selectedStatisticProperty(), (observable, oldValue, newValue) -> {
            // The chart's end date is taken from the first weekend change of the user's holding
            // matching the selected organization. If there is no such holding or change, the
            // organization settings' end-of-week day is used. The week end found from tomorrow's
            // date is moved back seven days. If it falls on the 14th, the axis ends on the 7th.
            HoldingStructure org = ApplicationProperties.getApplicationUser().getHoldings().stream().filter(x -> x.getId() == model.getSelectedOrganization().getId()).findFirst().orElse(null);
            if (org != null && org.getWeekendChanges() != null && org.getWeekendChanges().size() > 0) {
                var weekend = org.getWeekendChanges().get(0);
                chrStatistic.getDateAxis().setEndDate(DateHelper.getCurrentWeekEnd(LocalDate.now().plusDays(1), weekend.getDay()).minusDays(7));
            } else {
                chrStatistic.getDateAxis().setEndDate(DateHelper.getCurrentWeekEnd(LocalDate.now().plusDays(1), model.getOrganizationSettings().getEndOfWeekDay()).minusDays(7));
            }

            // The axis end date is set before the model changes, so the selection listeners,
            // including the controller's chart update, already see the reset axis.
            model.setSelectedStatistic(newValue);
            // Clearing the comparator runs its selection listener, which sends the emptied
            // selection to the model, so the new chart starts without the old comparison.
            cmbComparator.getSelectionModel().clearSelection();
        });

        chrStatistic.secondaryValueProperty().bind(model.selectedComparedStatisticProperty());
        // Many controls bind to this visibility, including the span toggle, the week buttons and
        // print. Without a loaded statistic all of them hide together.
        chrStatistic.visibleProperty().bind(Bindings.createBooleanBinding(() -> chrStatistic.getValue() != null, chrStatistic.valueProperty()));
        // The list is empty when no organization is selected or the user's holdings have no match.
        // Otherwise it is that holding's weekend changes, used as they are.
        chrStatistic.weekendsProperty().bind(Bindings.createObjectBinding(() -> {
            if (model.getSelectedOrganization() == null)
                return new ArrayList<>();
            else {
                HoldingStructure org = ApplicationProperties.getApplicationUser().getHoldings().stream().filter(x -> x.getId() == model.getSelectedOrganization().getId()).findFirst().orElse(null);
                return (org != null ? org.getWeekendChanges() : new ArrayList<>());
            }
        }, model.selectedOrganizationProperty()));
        cmbComparator.visibleProperty().bind(showComparing);
        cmbComparator.managedProperty().bind(showComparing);

        tglChartSpan.visibleProperty().bind(chrStatistic.visibleProperty());
        tglChartSpan.managedProperty().bind(tglChartSpan.visibleProperty());
        // Only later span changes reach updateChartLayout. The initial QUARTER was set before this
        // listener existed.
        listenerManager.addChangeListener(tglChartSpan.spanProperty(), (observable, oldValue, newValue) -> updateChartLayout(newValue));

        // Create needs ManageStatistics reaching descendant organizations. It is re-checked on
        // organization change only, not on terminal change.
        btnChartCreateStatistic.visibleProperty().bind(Bindings.createBooleanBinding(() -> PermissionChecker.checkPermission(model, Permission.ManageStatistics, HoldingPermission.ManageStatistics, HierarchyAccess.Descendants), model.selectedOrganizationProperty()));
        btnChartCreateStatistic.managedProperty().bind(btnChartCreateStatistic.visibleProperty());
        btnChartPreviousWeek.visibleProperty().bind(chrStatistic.visibleProperty());
        btnChartPreviousWeek.managedProperty().bind(btnChartPreviousWeek.visibleProperty());
        // Disabled when nothing is selected, when the first weekend is unknown, or when the axis
        // start is on or before the first weekend. With the first weekend on the 5th and the start
        // on the 5th, going back stays off. The end date is the dependency, so moves that change
        // only the end still re-check the start.
        btnChartPreviousWeek.disableProperty().bind(Bindings.createBooleanBinding(() -> model.getSelectedStatistic() == null || model.getFirstWeekend() == null || chrStatistic.getDateAxis().getStartDate().isEqual(model.getFirstWeekend()) || chrStatistic.getDateAxis().getStartDate().isBefore(model.getFirstWeekend()), model.selectedStatisticProperty(), model.firstWeekendProperty(), chrStatistic.getDateAxis().endDateProperty()));
        btnChartNextWeek.visibleProperty().bind(chrStatistic.visibleProperty());
        btnChartNextWeek.managedProperty().bind(btnChartNextWeek.visibleProperty());
        // The mirror rule for moving forward. It is disabled once the axis end reaches or passes
        // the model's last weekend, or when either value is missing.
        btnChartNextWeek.disableProperty().bind(Bindings.createBooleanBinding(() -> model.getSelectedStatistic() == null || model.getLastWeekend() == null || chrStatistic.getDateAxis().getEndDate().isEqual(model.getLastWeekend()) || chrStatistic.getDateAxis().getEndDate().isAfter(model.getLastWeekend()), model.selectedStatisticProperty(), model.lastWeekendProperty(), chrStatistic.getDateAxis().endDateProperty()));
        btnChartInformation.visibleProperty().bind(Bindings.createBooleanBinding(() -> model.getSelectedStatistic() != null, model.selectedStatisticProperty()));
        btnChartInformation.managedProperty().bind(btnChartInformation.visibleProperty());
        btnChartChangeScale.visibleProperty().bind(Bindings.createBooleanBinding(() -> model.getSelectedStatistic() != null, model.selectedStatisticProperty()));
        btnChartChangeScale.managedProperty().bind(btnChartChangeScale.visibleProperty());
        // Needs both a selected statistic and the descendant ManageStatistics permission, so it is
        // re-checked on either change.
        btnChartEditStatistic.visibleProperty().bind(Bindings.createBooleanBinding(() -> model.getSelectedStatistic() != null && PermissionChecker.checkPermission(model, Permission.ManageStatistics, HoldingPermission.ManageStatistics, HierarchyAccess.Descendants), model.selectedStatisticProperty(), model.selectedOrganizationProperty()));
        btnChartEditStatistic.managedProperty().bind(btnChartEditStatistic.visibleProperty());
        btnChartPrint.visibleProperty().bind(chrStatistic.visibleProperty());
        btnChartPrint.managedProperty().bind(btnChartPrint.visibleProperty());
    }

    /**
     * The summary shares the model's statistics and weekend list with the other tabs, but takes
     * its span only from its own toggle. Editing there needs ChangeActualUsingSummary, and week
     * edits go to controller.changeWeekSum.
     */
    private void initializeSummaryEvents() {
        smrStatistics.statisticsProperty().bind(model.statisticsProperty());
        smrStatistics.spanProperty().bind(tglSummarySpan.spanProperty());

        smrStatistics.editableProperty().bind(Bindings.createBooleanBinding(() -> PermissionChecker.checkPermission(model, Permission.ChangeActualUsingSummary, HoldingPermission.ChangeActualUsingSummary, true), model.selectedOrganizationProperty()));
        smrStatistics.weekendsProperty().bind(Bindings.createObjectBinding(() -> {
            if (model.getSelectedOrganization() == null)
                return new ArrayList<>();
            else {
                HoldingStructure org = ApplicationProperties.getApplicationUser().getHoldings().stream().filter(x -> x.getId() == model.getSelectedOrganization().getId()).findFirst().orElse(null);
                return (org != null ? org.getWeekendChanges() : new ArrayList<>());
            }
        }, model.selectedOrganizationProperty()));
        // A method reference, so the controller receives each week edit event from the summary as
        // it happens.
        smrStatistics.setOnWeekEdit(controller::changeWeekSum);
    }

    /**
     * Works like the charts tab wiring. Picking in the daily list also resets the chart's end date
     * before selecting, but unlike the charts list it does not clear the comparator.
     */
    private void initializeDailyEvents() {
        lstDailyStatistics.selectedTerminalProperty().bind(model.selectedTerminalProperty());
        lstDailyStatistics.statisticsProperty().bind(model.statisticsProperty());

        listenerManager.addChangeListener(lstDailyStatistics.selectedStatisticProperty(), (observable, oldValue, newValue) -> {
            HoldingStructure org = ApplicationProperties.getApplicationUser().getHoldings().stream().filter(x -> x.getId() == model.getSelectedOrganization().getId()).findFirst().orElse(null);
            if (org != null && org.getWeekendChanges() != null && org.getWeekendChanges().size() > 0) {
                var weekend = org.getWeekendChanges().get(0);
                // Uses the same end-date rule as the charts list: the first weekend change's day,
                // or the settings' end-of-week day, then the week end from tomorrow moved back
                // seven days.
                chrStatistic.getDateAxis().setEndDate(DateHelper.getCurrentWeekEnd(LocalDate.now().plusDays(1), weekend.getDay()).minusDays(7));
            } else {
                chrStatistic.getDateAxis().setEndDate(DateHelper.getCurrentWeekEnd(LocalDate.now().plusDays(1), model.getOrganizationSettings().getEndOfWeekDay()).minusDays(7));
            }

            model.setSelectedStatistic(newValue);
        });

        // The daily viewer follows the model's selected statistic, whichever list set it.
        dlsDaily.statisticProperty().bind(model.selectedStatisticProperty());
        dlsDaily.organizationSettingsProperty().bind(model.organizationSettingsProperty());
        dlsDaily.setOnWeekEdit(controller::changeWeek);
        // The viewer is hidden while no statistic is selected, but it keeps its layout space since
        // managed is not bound.
        dlsDaily.visibleProperty().bind(Bindings.createBooleanBinding(() -> model.getSelectedStatistic() != null, model.selectedStatisticProperty()));

        dlsDaily.weekendsProperty().bind(Bindings.createObjectBinding(() -> {
            if (model.getSelectedOrganization() == null)
                return new ArrayList<>();
            else {
                HoldingStructure org = ApplicationProperties.getApplicationUser().getHoldings().stream().filter(x -> x.getId() == model.getSelectedOrganization().getId()).findFirst().orElse(null);
                return (org != null ? org.getWeekendChanges() : new ArrayList<>());
            }
        }, model.selectedOrganizationProperty()));

        btnDailyCreateStatistic.visibleProperty().bind(Bindings.createBooleanBinding(() -> PermissionChecker.checkPermission(model, Permission.ManageStatistics, HoldingPermission.ManageStatistics, HierarchyAccess.Descendants), model.selectedOrganizationProperty()));
        btnDailyCreateStatistic.managedProperty().bind(btnDailyCreateStatistic.visibleProperty());
        // Shown only when a statistic is selected, the viewer has at least one week that can be
        // created, and the user either holds EditOthersDailyStatistics or the statistic's
        // responsible id equals the selected terminal's id. The binding re-checks on statistic or
        // organization change and on the viewer's statistic, not on the week list itself.
        btnDailyCreateWeek.visibleProperty().bind(Bindings.createBooleanBinding(() -> model.getSelectedStatistic() != null && dlsDaily.getWeeksAvailableForCreation().size() > 0 && (PermissionChecker.checkPermission(model, Permission.EditOthersDailyStatistics, HoldingPermission.EditOthersDailyStatistics, true) || (model.getSelectedStatistic().getResponsible() != null && model.getSelectedStatistic().getResponsible().getId() == model.getSelectedTerminal().getId())), model.selectedStatisticProperty(), model.selectedOrganizationProperty(), dlsDaily.statisticProperty()));
        btnDailyCreateWeek.managedProperty().bind(btnDailyCreateWeek.visibleProperty());
        btnDailyEditStatistic.visibleProperty().bind(Bindings.createBooleanBinding(() -> model.getSelectedStatistic() != null && PermissionChecker.checkPermission(model, Permission.ManageStatistics, HoldingPermission.ManageStatistics, HierarchyAccess.Descendants), model.selectedStatisticProperty(), model.selectedOrganizationProperty()));
        btnDailyEditStatistic.managedProperty().bind(btnDailyEditStatistic.visibleProperty());
        // The chart/table switch shows only while the viewer is minimized and a statistic is
        // selected.
        btnDailyShowChart.visibleProperty().bind(Bindings.createBooleanBinding(() -> model.getSelectedStatistic() != null && dlsDaily.isMinimized(), model.selectedStatisticProperty(), dlsDaily.minimizedProperty()));
        btnDailyShowChart.managedProperty().bind(btnDailyShowChart.visibleProperty());
        btnDailyInformation.visibleProperty().bind(Bindings.createBooleanBinding(() -> model.getSelectedStatistic() != null, model.selectedStatisticProperty()));
        btnDailyInformation.managedProperty().bind(btnDailyInformation.visibleProperty());
    }

    /**
     * The tick count is one per week: 13 for a quarter (52 / 4), 26 for a half year and 52 for a
     * year. Only the quarter view uses vertical orientation.
     */
    private void updateChartLayout(StatisticSpan span) {
        switch (span) {
            case QUARTER: {
                chrStatistic.getDateAxis().setTickCount(13);
                chrStatistic.setOrientation(Orientation.VERTICAL);
                break;
            }
            case HALF_YEAR: {
                chrStatistic.getDateAxis().setTickCount(26);
                chrStatistic.setOrientation(Orientation.HORIZONTAL);
                break;
            }
            case YEAR: {
                chrStatistic.getDateAxis().setTickCount(52);
                chrStatistic.setOrientation(Orientation.HORIZONTAL);
                break;
            }
        }
    }

    /**
     * The dialog offers only the weeks the viewer reports as available. The controller gets the
     * viewer and the picked date so it can add the week and refresh the viewer.
     */
    private void showWeekDialog() {
        AddStatisticWeekDialog dialog = new AddStatisticWeekDialog(view, dlsDaily.getWeeksAvailableForCreation());
        dialog.setAction(e -> controller.createWeek(dlsDaily, dialog.getSelectedDate()));
        dialog.show();
    }

    /**
     * Recomputes the chart's end date with the same rule as the two list listeners. The fallback
     * day comes from the model's current organization settings.
     */
    private void updateSettings(OrganizationSettingsViewModel settings) {
        HoldingStructure org = ApplicationProperties.getApplicationUser().getHoldings().stream().filter(x -> x.getId() == model.getSelectedOrganization().getId()).findFirst().orElse(null);
        if (org != null && org.getWeekendChanges() != null && org.getWeekendChanges().size() > 0) {
            var weekend = org.getWeekendChanges().get(0);
            chrStatistic.getDateAxis().setEndDate(DateHelper.getCurrentWeekEnd(LocalDate.now().plusDays(1), weekend.getDay()).minusDays(7));
        } else {
            chrStatistic.getDateAxis().setEndDate(DateHelper.getCurrentWeekEnd(LocalDate.now().plusDays(1), model.getOrganizationSettings().getEndOfWeekDay()).minusDays(7));
        }
    }

    /**
     * The root node placed into the Stage's scene by show and showStatisticCreation.
     */
    public StackPane asParent() {
        return view;
    }

    /**
     * The terminal is set in the model first, so bindings see it before the window appears. After
     * the window is shown or brought to the front, both lists are told which section number to
     * select.
     */
    public void show(int sectionNumber, ApplicationTerminal selectedTerminal) {
        model.selectedTerminalProperty().setValue(selectedTerminal);

        // перемещение окна и установка размера
        WindowManager.loadStageLocation("statistics", stage);

        if (stage.getScene() == null) {
            Scene scene = new Scene(asParent());
            scene.getStylesheets().add(ResourceManager.getApplicationStylesheet());
            stage.setScene(scene);
            stage.setTitle("Статистики");
            stage.getIcons().add(new Image(Objects.requireNonNull(Main.class.getResourceAsStream("images/logo_big.png"))));
            // These handlers are added only inside the first-scene branch, so each is registered
            // once. The controller's initialize then runs every time the window is shown.
            stage.addEventHandler(WindowEvent.WINDOW_SHOWN, e -> controller.initialize());
            stage.addEventHandler(WindowEvent.WINDOW_CLOSE_REQUEST, this::closeSceneHandler);
        }

        if (!stage.isShowing()) {
            stage.show();
        } else {
            stage.toFront();
        }

        lstStatistics.selectSection(sectionNumber);
        lstDailyStatistics.selectSection(sectionNumber);
    }

    /**
     * Prepares the window the same way as show, but skips the list section selection and finally
     * asks the controller to open the statistic creation dialog for the given terminal on top of
     * this view.
     */
    public void showStatisticCreation(ApplicationTerminal selectedTerminal, TerminalViewModel terminal) {
        model.selectedTerminalProperty().setValue(selectedTerminal);

        // перемещение окна и установка размера
        WindowManager.loadStageLocation("statistics", stage);

        if (stage.getScene() == null) {
            Scene scene = new Scene(asParent());
            scene.getStylesheets().add(ResourceManager.getApplicationStylesheet());
            stage.setScene(scene);
            stage.setTitle("Статистики");
            stage.getIcons().add(new Image(Objects.requireNonNull(Main.class.getResourceAsStream("images/logo_big.png"))));
            stage.addEventHandler(WindowEvent.WINDOW_SHOWN, e -> controller.initialize());
            stage.addEventHandler(WindowEvent.WINDOW_CLOSE_REQUEST, this::closeSceneHandler);
        }

        if (!stage.isShowing()) {
            stage.show();
        } else {
            stage.toFront();
        }

        controller.showStatisticCreationDialog(view, terminal);
    }

    /**
     * Consuming the close request keeps the window open while the information center viewer
     * reports changes that have not been confirmed. The postpone dialog then decides between
     * saving and closing.
     */
    private void closeSceneHandler(WindowEvent event) {
        if (cvwIco.checkForPendingChanges()) {
            event.consume();
            showIcoPostpone();
        } else {
            // сохранение размера и положения окна
            ApplicationSettings.getInstance().setLastStatisticTerminalId(model.getSelectedTerminal().getId());
            WindowManager.saveStageLocation("statistics", stage);
            WindowManager.getInstance().removeStatistics();
        }
    }

    /**
     * Saving hands the viewer to the controller and leaves the window open. Cancelling saves the
     * window location, removes the window from the window manager and closes the stage.
     * stage.close() does not fire another close request, so the pending-changes check does not run
     * again.
     */
    public void showIcoPostpone() {
        postponeDialog = new SaveChangesDialog(view);
        postponeDialog.setHeader("ИЦО");
        postponeDialog.setDescription("Имеются неподтвержденные изменения в ИЦО. Сохранить изменения?");
        postponeDialog.setAction(e -> controller.updateIco(cvwIco));
        postponeDialog.setCancelAction(e -> {
            WindowManager.saveStageLocation("statistics", stage);
            WindowManager.getInstance().removeStatistics();
            stage.close();
        });
        postponeDialog.show();
    }

    public StatisticsController getController() {
        return controller;
    }

    /**
     * The constant order matches the section toggles, which sit in columns 0 to 3.
     */
    public enum StatisticsSection {
        ICO,
        CHARTS,
        SUMMARY,
        DAILY
    }
}
