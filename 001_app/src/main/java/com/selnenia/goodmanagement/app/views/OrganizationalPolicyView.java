/*
 * Builds and wires one JavaFX window for working with organizational policy: a header with an
 * organization carousel and a terminal switch, a row of three section toggles, and a stacked
 * container in which only the tab for the current section is visible. The constructor runs three
 * phases in a fixed order: it builds the layout skeleton, fills each tab box with its controls,
 * and then binds those controls to the model and routes data-changing actions to the controller.
 * The model is the shared state, and most widgets are bound to its properties instead of being set
 * directly. Listeners go through a weak listener manager. show and showDirective create the scene
 * on the first call and reuse the same stage afterwards.
 */
package com.selnenia.goodmanagement.app.views;

import com.jfoenix.controls.JFXDialog;
import com.jfoenix.controls.JFXDialogLayout;
import com.selnenia.goodmanagement.api.dto.organizationalpolicy.PolicyUserProgressDto;
import com.selnenia.goodmanagement.api.enums.OrgpolicyCollectionType;
import com.selnenia.goodmanagement.api.enums.Permission;
import com.selnenia.goodmanagement.app.Main;
import com.selnenia.goodmanagement.app.controllers.OrganizationalPolicyController;
import com.selnenia.goodmanagement.app.models.OrganizationalPolicyModel;
import com.selnenia.goodmanagement.app.tools.WindowManager;
import com.selnenia.goodmanagement.classes.application.ApplicationTerminal;
import com.selnenia.goodmanagement.classes.mapping.DistributionCodeMapperOld;
import com.selnenia.goodmanagement.classes.models.OrganizationViewModel;
import com.selnenia.goodmanagement.classes.models.organizationalpolicy.DirectiveViewModel;
import com.selnenia.goodmanagement.classes.tools.ApplicationProperties;
import com.selnenia.goodmanagement.classes.tools.MapGetter;
import com.selnenia.goodmanagement.classes.tools.PermissionChecker;
import com.selnenia.goodmanagement.classes.tools.WeakListenerManager;
import com.selnenia.goodmanagement.controls.AlertButton;
import com.selnenia.goodmanagement.controls.Carousel;
import com.selnenia.goodmanagement.controls.GMContainer;
import com.selnenia.goodmanagement.controls.ResourceManager;
import com.selnenia.goodmanagement.controls.TerminalSwitch;
import com.selnenia.goodmanagement.controls.Tooltip;
import com.selnenia.goodmanagement.controls.animations.organizationalpolicy.CodesAnimation;
import com.selnenia.goodmanagement.controls.animations.organizationalpolicy.CompilationAnimation;
import com.selnenia.goodmanagement.controls.animations.organizationalpolicy.DirectiveProgressAnimation;
import com.selnenia.goodmanagement.controls.animations.organizationalpolicy.SeriesAnimation;
import com.selnenia.goodmanagement.controls.cells.DirectiveCellFactory;
import com.selnenia.goodmanagement.controls.cells.UserProgressCellFactory;
import com.selnenia.goodmanagement.controls.dialogs.ConfirmationDialog;
import com.selnenia.goodmanagement.controls.dialogs.ManageCodeDialog;
import com.selnenia.goodmanagement.controls.enums.DirectiveCellFactoryType;
import com.selnenia.goodmanagement.controls.enums.EditingMode;
import com.selnenia.goodmanagement.controls.events.DirectiveViewerCancelDocumentEvent;
import com.selnenia.goodmanagement.controls.events.DirectiveViewerPublishDocumentEvent;
import com.selnenia.goodmanagement.controls.events.DirectiveViewerRedistributeDocumentEvent;
import com.selnenia.goodmanagement.controls.fonts.IconCode;
import com.selnenia.goodmanagement.controls.fonts.MaterialIcon;
import com.selnenia.goodmanagement.controls.organizationalpolicy.CollectionViewer;
import com.selnenia.goodmanagement.controls.organizationalpolicy.DirectiveList;
import com.selnenia.goodmanagement.controls.organizationalpolicy.DirectiveProgressViewer;
import com.selnenia.goodmanagement.controls.organizationalpolicy.DirectiveViewer;
import com.selnenia.goodmanagement.controls.organizationalpolicy.DistributionCodeViewer;
import com.selnenia.goodmanagement.controls.utils.IconButtonBuilder;
import com.selnenia.goodmanagement.controls.utils.MFXListViewBuilder;
import com.selnenia.goodmanagement.controls.utils.ShadowManager;
import com.selnenia.goodmanagement.controls.utils.Theme;
import com.selnenia.goodmanagement.controls.utils.ValidatorUtility;

import io.github.palexdev.materialfx.beans.Alignment;
import io.github.palexdev.materialfx.controls.MFXButton;
import io.github.palexdev.materialfx.controls.MFXCheckbox;
import io.github.palexdev.materialfx.controls.MFXListView;
import io.github.palexdev.materialfx.controls.MFXPopup;
import io.github.palexdev.materialfx.controls.MFXTextField;
import io.github.palexdev.materialfx.enums.FloatMode;

import java.util.Objects;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.collections.ObservableMap;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.geometry.VPos;
import javafx.scene.Scene;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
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

/**
 * View side of a controller, model and view trio. It owns the node tree and the stage, reads and
 * binds model properties, and passes each save, create or selection action to the controller
 * together with the controls the controller should update.
 */
public class OrganizationalPolicyView {

    /**
     * Receives user actions, often together with the dialog, viewer or list that the result should
     * be applied to.
     */
    private final OrganizationalPolicyController controller;
    /**
     * Source of nearly every binding in this class; the section, organization, terminal and
     * directive lists all live here.
     */
    private final OrganizationalPolicyModel model;
    /**
     * Created with the view, but it gets a scene only on the first call to show or showDirective.
     */
    private final Stage stage = new Stage();
    /**
     * Change listeners in this class are registered through this manager rather than directly. The
     * exception is the one-shot listeners in showDirective, which remove themselves.
     */
    private final WeakListenerManager listenerManager = new WeakListenerManager();
    ///ОСНОВНЫЕ ЭЛЕМЕНТЫ
    //контейнеры
    private StackPane view;
    private StackPane stcManage; //контейнер всех списков менеджмента

    /**
     * Host for the progress grid; it is handed to DirectiveProgressAnimation as the pane the
     * animation works in.
     */
    private StackPane stcProgress;
    /**
     * Three equal columns for codes, series and compilations; the maximize animations receive this
     * grid to rearrange it.
     */
    private GridPane grdManage;
    private GridPane grdProgress;
    /**
     * The three tab boxes share one StackPane. Their visibility is bound to the model's section in
     * initializeLayoutEvents, so only one is shown at a time.
     */
    private HBox hbxLibraryTab;
    private HBox hbxManagingTab;
    private HBox hbxProgressTab;
    private GMContainer vbxCodes;
    /**
     * The series and compilation containers are kept as fields because the maximize animations
     * take them as arguments.
     */
    private GMContainer vbxSeries;
    private GMContainer vbxCompilations;
    /**
     * Passed to DirectiveProgressAnimation when the directive progress list is maximized or
     * restored.
     */
    private GMContainer vbxUsers;
    //элементы ввода
    private Label createPolicyNameValidationLabel;
    /**
     * The buttons are fields because createControls builds them and initializeEvents later binds
     * their visibility to permissions and editing mode.
     */
    private MFXButton btnDirectiveSearch;
    private MFXButton btnDirectiveAdd;
    private MFXButton btnStartSearch;
    private MFXButton btnCodeAdd;
    private MFXButton btnCodeEdit;
    private MFXButton btnCodeMaximize;
    private MFXButton btnSeriesAdd;
    private MFXButton btnSeriesEdit;
    private MFXButton btnSeriesCancel;
    private MFXButton btnSeriesCommit;
    private MFXButton btnSeriesMaximize;
    private MFXButton btnCompilationAdd;
    private MFXButton btnCompilationEdit;
    private MFXButton btnCompilationCancel;
    private MFXButton btnCompilationCommit;
    private MFXButton btnCompilationMaximize;
    private MFXButton btnProgressMaximize;
    /**
     * Read only when the search button is clicked, together with the checkbox, to form the search
     * request.
     */
    private MFXTextField txfSearch;
    private MFXTextField createPolicyNameField;
    private MFXCheckbox chkSearchWithContent;
    //контролы
    private DirectiveList drcList;
    /**
     * Shows the selected directive and raises open, save, cancel, publish and redistribute events,
     * which are handled in initializeDirectivesEvents.
     */
    private DirectiveViewer drcViewer;
    private DistributionCodeViewer dstCodes;
    private CollectionViewer cltSeries;
    private CollectionViewer cltCompilation;
    private DirectiveProgressViewer drcProgress;
    /**
     * Lists the model's organizations; the selection is kept in step with the model through
     * listeners in initializeLayoutEvents.
     */
    private Carousel<OrganizationViewModel> crsOrganizations;
    private MFXListView<PolicyUserProgressDto> lstUserProgress;
    /**
     * Filled by the controller when a search runs; picking an entry selects the matching directive
     * in the main list.
     */
    private MFXListView<DirectiveViewModel> lstSearchResult;
    //диалоги
    private JFXDialog createOrganizationalPolicyDialog;
    private JFXDialog createSeriesDialog;
    private JFXDialog createCompilationDialog;
    /**
     * Replaced on every add or edit click, so the save action always reads the target of the
     * dialog that is currently open.
     */
    private ManageCodeDialog manageCodeDialog;
    //всплывающие элементты
    private MFXPopup searchDirectivePopup;
    //элементы представления
    private AlertButton alertButton;
    /**
     * Overlaid on the left edge of the organization carousel; its terminals and selection come
     * from the model.
     */
    private TerminalSwitch details;
    /**
     * Replaced each time a creation dialog is built; the dialog's Create button reads the text
     * from the current instance.
     */
    private TextField createSeriesNameField;
    private TextField createCompilationNameField;

    /**
     * The order of the calls matters. createControls adds nodes into the tab boxes made by
     * initializeView, and initializeEvents binds controls that only exist after createControls has
     * run.
     */
    public OrganizationalPolicyView(OrganizationalPolicyController controller, OrganizationalPolicyModel model) {
        this.controller = controller;
        this.model = model;
        initializeView();
        createControls();
        initializeEvents();
    }

    /**
     * The stylesheet is attached to the root, so it also reaches dialogs hosted in the root.
     * requireNonNull makes a missing CSS resource fail at construction with a NullPointerException
     * instead of failing silently.
     */
    private void initializeView() {
        view = new StackPane();
        view.getStylesheets().add(Objects.requireNonNull(Main.class.getResource("css/OrganizationalPolicyView.css")).toExternalForm());

        var vbxContent = buildControlPane();
        view.getChildren().add(vbxContent);
    }

    /**
     * Stacks three parts from top to bottom: the organization header, the section toggles, and the
     * tab container, which is the only part set to grow vertically.
     */
    private VBox buildControlPane() {
        var result = new VBox();
        var organizations = buildOrganizations();
        var section = buildSections();
        var container = buildContainer();

        result.getChildren().addAll(organizations, section, container);

        return result;
    }

    /**
     * The carousel and the terminal switch share a StackPane, so the switch sits on top of the
     * carousel, pinned to the left, and the whole pane grows to the width of the header row.
     */
    private HBox buildOrganizations() {
        var result = new HBox();
        result.setPadding(new Insets(5, 5, 5, 10));
        result.setFillHeight(true);
        result.setAlignment(Pos.CENTER_LEFT);
        result.setSpacing(5);
        result.getStyleClass().add("organization-header-pane");

        crsOrganizations = new Carousel<>();
        details = new TerminalSwitch();
        // One-way bindings: the switch mirrors the model. A choice made in the switch reaches the
        // model through setOnTerminalChanged in initializeGeneralEvents.
        details.selectedTerminalProperty().bind(model.selectedTerminalProperty());
        details.terminalsProperty().bind(model.userTerminalsProperty());

        // Equal minimum and maximum sizes fix the switch at 30 by 30, so the StackPane cannot
        // stretch it over the carousel.
        details.setMaxSize(30, 30);
        details.setMinSize(30, 30);
        StackPane.setAlignment(details, Pos.CENTER_LEFT);
        StackPane.setMargin(details, new Insets(0, 0, 0, 0));

        var content = new StackPane();
        content.getChildren().addAll(crsOrganizations, details);
        HBox.setHgrow(content, Priority.ALWAYS);

        result.getChildren().addAll(content);
        return result;
    }

    /**
     * Only the first three of the column constraints are given a width, one third each. The three
     * toggles take columns 0, 1 and 2, so each toggle fills a third of the row.
     */
    private GridPane buildSections() {
        var result = new GridPane();
        result.getColumnConstraints().add(new ColumnConstraints());
        result.getColumnConstraints().add(new ColumnConstraints());
        result.getColumnConstraints().add(new ColumnConstraints());
        result.getColumnConstraints().add(new ColumnConstraints());
        result.getColumnConstraints().add(new ColumnConstraints());
        result.getColumnConstraints().get(0).setFillWidth(true);
        result.getColumnConstraints().get(0).setPercentWidth(33.33d);
        result.getColumnConstraints().get(1).setFillWidth(true);
        result.getColumnConstraints().get(1).setPercentWidth(33.33);
        result.getColumnConstraints().get(2).setFillWidth(true);
        result.getColumnConstraints().get(2).setPercentWidth(33.33);

        var tglgrpSections = buildToggleGroup();

        // Each toggle carries its own section value, which is reported to the controller when the
        // toggle is clicked.
        var tglLibrary = buildSectionToggle(tglgrpSections, "БИБЛИОТЕКА", OrganizationalPolicySection.LIBRARY, 0);

        var tglManaging = buildSectionToggle(tglgrpSections, "НАСТРОЙКИ", OrganizationalPolicySection.MANAGING, 1);

        var tglProgress = buildSectionToggle(tglgrpSections, "ПРОГРЕСС", OrganizationalPolicySection.PROGRESS, 2);

        // selectToggle does not fire the button's action, so this call only marks the Library
        // toggle as selected. The controller is told about a section only on a click.
        tglgrpSections.selectToggle(tglLibrary);
        result.getChildren().addAll(tglLibrary, tglManaging, tglProgress);
        // The shadow separates the toggle row from the tab content below it.
        result.setEffect(new DropShadow(BlurType.GAUSSIAN, Color.rgb(0, 0, 0, 0.26), 5, 0.05, 0, 3));
        return result;
    }

    /**
     * Clicking the toggle that is already selected would clear the group's selection. The listener
     * puts the old toggle back, so one toggle always stays selected. For example, if Library is
     * selected and clicked again, the new value is null and the old value is Library, so Library
     * is selected again.
     */
    private ToggleGroup buildToggleGroup() {
        var result = new ToggleGroup();
        listenerManager.addChangeListener(result.selectedToggleProperty(), (obs, ov, nv) -> {
            if (nv == null && ov != null)
                result.selectToggle(ov);
        });
        return result;
    }

    /**
     * The toggle's action still fires on a click that re-selects the current section, so the
     * controller may receive the same section again.
     */
    private ToggleButton buildSectionToggle(ToggleGroup group, String header, OrganizationalPolicySection section, int column) {
        var result = new ToggleButton(header);
        // An unbounded maximum width lets the button fill its grid column instead of keeping its
        // preferred text width.
        result.setMaxWidth(Double.MAX_VALUE);
        result.getStyleClass().add("section-toggle-button");
        result.setOnAction(e -> controller.updateSelectedSection(section));
        GridPane.setColumnIndex(result, column);
        group.getToggles().add(result);
        return result;
    }

    /**
     * All three tab boxes are added now. Which one shows is decided later by the bindings to the
     * model section, and the container grows to fill the rest of the window.
     */
    private StackPane buildContainer() {
        var result = new StackPane();
        VBox.setVgrow(result, Priority.ALWAYS);

        hbxLibraryTab = new HBox();
        hbxLibraryTab.setPadding(new Insets(5));

        hbxManagingTab = new HBox();
        hbxManagingTab.setPadding(new Insets(5));

        hbxProgressTab = new HBox();
        hbxProgressTab.setPadding(new Insets(5));

        result.getChildren().addAll(hbxLibraryTab, hbxManagingTab, hbxProgressTab);
        return result;
    }

    /**
     * Each method fills one of the tab boxes created by buildContainer, so initializeView must
     * have run first.
     */
    private void createControls() {
        createLibrarySection();
        createManageSection();
        createProgressSection();
    }

    /**
     * Two columns: a fixed 325-pixel column for the directive list that never grows, and a viewer
     * column that takes all remaining width. A single row grows vertically so both fill the tab
     * height.
     */
    private void createLibrarySection() {
        var result = new StackPane();
        HBox.setHgrow(result, Priority.ALWAYS);

        var grdContent = new GridPane();
        HBox.setHgrow(grdContent, Priority.ALWAYS);
        grdContent.getColumnConstraints().add(new ColumnConstraints());
        grdContent.getColumnConstraints().add(new ColumnConstraints());
        grdContent.getColumnConstraints().get(0).setMinWidth(325);
        grdContent.getColumnConstraints().get(0).setPrefWidth(325);
        grdContent.getColumnConstraints().get(0).setHgrow(Priority.NEVER);
        grdContent.getColumnConstraints().get(1).setHgrow(Priority.ALWAYS);
        grdContent.getColumnConstraints().get(1).setFillWidth(true);
        grdContent.getRowConstraints().add(new RowConstraints());
        grdContent.getRowConstraints().get(0).setVgrow(Priority.ALWAYS);

        var vbxList = createLibraryLists();
        var vbxViewer = createLibraryViewer();

        grdContent.getChildren().addAll(vbxList, vbxViewer);

        result.getChildren().add(grdContent);
        hbxLibraryTab.getChildren().add(result);
    }

    /**
     * The popup is created before the search button, so the button's null check passes once
     * construction is done.
     */
    private GMContainer createLibraryLists() {
        var result = new GMContainer("Политика");
        GridPane.setConstraints(result, 0, 0);

        searchDirectivePopup = createSearchPopup();

        btnDirectiveSearch = IconButtonBuilder.Builder()
                .withContainerStyle(IconCode.SEARCH)
                .withTooltip("Поиск по политике")
                .build();

        // Works as a toggle: a second click hides a popup that is already showing.
        btnDirectiveSearch.setOnAction(e -> {
            if (searchDirectivePopup != null) {
                if (searchDirectivePopup.isShowing()) {
                    searchDirectivePopup.hide();
                } else {
                    // The popup is anchored to the bottom-left of the search button, with fixed
                    // pixel offsets.
                    searchDirectivePopup.show(btnDirectiveSearch, new Alignment(HPos.LEFT, VPos.BOTTOM), -113, 30);
                }
            }
        });

        btnDirectiveAdd = IconButtonBuilder.Builder()
                .withContainerStyle(IconCode.ADD)
                .withTooltip("Создать политику")
                .build();

        // The Create button opens a fresh creation dialog each time; its visibility depends on
        // permissions and is bound in initializeDirectivesEvents.
        btnDirectiveAdd.setOnAction(e -> createOrganizationalPolicy());

        var actions = new HBox(btnDirectiveAdd, btnDirectiveSearch);
        actions.setAlignment(Pos.CENTER_RIGHT);

        // Grows to fill the container's height below the action row.
        drcList = new DirectiveList();
        VBox.setVgrow(drcList, Priority.ALWAYS);
        var content = new VBox(drcList);

        result.setActions(actions);
        result.setContent(content);
        return result;
    }

    /**
     * The popup content has a fixed size of 310 by 400. The search fields sit on top and the
     * result list takes the remaining height.
     */
    private MFXPopup createSearchPopup() {
        var result = new MFXPopup();

        var content = new VBox();
        content.getStyleClass().add("popup-pane");
        content.setFillWidth(true);
        content.setSpacing(5d);
        content.setMinSize(310, 400);
        content.setMaxSize(310, 400);
        content.setPadding(new Insets(13, 5, 5, 5));
        ShadowManager.pop(content);

        var searchIcon = new MaterialIcon(IconCode.SEARCH);
        searchIcon.setIconSize(18);
        searchIcon.setFill(Theme.PRIMARY_DEFAULT());

        // The handler reads lstSearchResult, txfSearch and chkSearchWithContent when the button is
        // clicked. These fields are assigned further down in this method, which works because the
        // lambda runs only after construction is done.
        btnStartSearch = new MFXButton();
        btnStartSearch.setTooltip(new Tooltip("Поиск"));
        btnStartSearch.setGraphic(searchIcon);
        btnStartSearch.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        // The search text and the content-search flag are passed as they are, and the controller
        // fills lstSearchResult.
        btnStartSearch.setOnAction(e -> controller.searchDirectives(lstSearchResult, txfSearch.getText(), chkSearchWithContent.isSelected()));

        txfSearch = new MFXTextField();
        txfSearch.setFloatingText("Запрос для поиска");
        txfSearch.setFloatMode(FloatMode.BORDER);
        // Placing the button inside the text field as a trailing icon keeps the query and its
        // trigger together.
        txfSearch.setTrailingIcon(btnStartSearch);

        chkSearchWithContent = new MFXCheckbox();
        chkSearchWithContent.setText("Искать в содержимом");

        var hbxSearch = new HBox(txfSearch);
        hbxSearch.setAlignment(Pos.BOTTOM_LEFT);
        HBox.setHgrow(txfSearch, Priority.ALWAYS);

        var vbxSearchParameters = new VBox(hbxSearch, chkSearchWithContent);
        vbxSearchParameters.setPadding(new Insets(5d));
        vbxSearchParameters.setSpacing(8d);
        vbxSearchParameters.setFillWidth(true);

        lstSearchResult = MFXListViewBuilder.buildDefaultListView();
        lstSearchResult.setCellFactory(cell -> new DirectiveCellFactory(lstSearchResult, cell, DirectiveCellFactoryType.NUMBER_ONLY));
        // Maps a picked search result to the instance held by the main list. The local list is
        // searched first and the external list second, so if both lists hold the id, the local one
        // is selected. Draft directives are not searched here.
        listenerManager.addChangeListener(lstSearchResult.getSelectionModel().selectionProperty(), (obs, ov, nv) -> {
            // The selection map is handed to MapGetter.getFirstEntry and the result is treated as
            // the picked directive. A null result, as when the selection is cleared, leaves the
            // popup open and changes nothing.
            var value = (DirectiveViewModel) MapGetter.getFirstEntry((ObservableMap) nv);
            if (value != null) {
                var local = drcList.getLocalDirectives().stream().filter(x -> x.getId() == value.getId()).findFirst().orElse(null);
                var external = drcList.getExternalDirectives().stream().filter(x -> x.getId() == value.getId()).findFirst().orElse(null);
                if (local != null)
                    drcList.setSelectedDirective(local);
                else if (external != null)
                    drcList.setSelectedDirective(external);
                // The popup closes after any non-null pick, even when neither list holds a
                // directive with that id.
                searchDirectivePopup.hide();
            }
        });
        VBox.setVgrow(lstSearchResult, Priority.ALWAYS);

        content.getChildren().addAll(vbxSearchParameters, lstSearchResult);
        result.setContent(content);

        return result;
    }

    /**
     * Fills grid column 1, the growing column, and lets the viewer take the full height.
     */
    private VBox createLibraryViewer() {
        var result = new VBox();
        result.setFillWidth(true);
        GridPane.setConstraints(result, 1, 0);

        drcViewer = new DirectiveViewer();
        VBox.setVgrow(drcViewer, Priority.ALWAYS);

        result.getChildren().add(drcViewer);
        return result;
    }

    /**
     * Three columns of 33.3 percent each, plus one growing row, hold the codes, series and
     * compilation panels side by side. The maximize animations later rearrange this grid inside
     * stcManage.
     */
    private void createManageSection() {
        stcManage = new StackPane();
        HBox.setHgrow(stcManage, Priority.ALWAYS);
        grdManage = new GridPane();
        HBox.setHgrow(grdManage, Priority.ALWAYS);
        grdManage.getColumnConstraints().add(new ColumnConstraints());
        grdManage.getColumnConstraints().add(new ColumnConstraints());
        grdManage.getColumnConstraints().add(new ColumnConstraints());
        grdManage.getColumnConstraints().get(0).setPercentWidth(33.3);
        grdManage.getColumnConstraints().get(0).setFillWidth(true);
        grdManage.getColumnConstraints().get(1).setPercentWidth(33.3);
        grdManage.getColumnConstraints().get(1).setFillWidth(true);
        grdManage.getColumnConstraints().get(2).setPercentWidth(33.3);
        grdManage.getColumnConstraints().get(2).setFillWidth(true);
        grdManage.getRowConstraints().add(new RowConstraints());
        grdManage.getRowConstraints().get(0).setVgrow(Priority.ALWAYS);

        vbxCodes = createManageDistributionCode();
        vbxSeries = createManageSeries();
        vbxCompilations = createManageCompilations();

        grdManage.getChildren().addAll(vbxCodes, vbxSeries, vbxCompilations);

        stcManage.getChildren().add(grdManage);
        hbxManagingTab.getChildren().add(stcManage);
    }

    /**
     * The codes panel goes in column 0. Its add and edit buttons open ManageCodeDialog, and its
     * maximize button toggles the viewer's maximized state.
     */
    private GMContainer createManageDistributionCode() {
        var result = new GMContainer("Коды распространения");
        GridPane.setConstraints(result, 0, 0);

        btnCodeAdd = IconButtonBuilder.Builder()
                .withContainerStyle(IconCode.ADD)
                .withTooltip("Добавить код распространения")
                .build();
        // Builds a new dialog for each click, with the terminal list the model holds at that
        // moment. On confirm, the dialog's target is mapped to a save request, and the request and
        // the dialog are passed to the controller.
        btnCodeAdd.setOnAction(e -> {
            manageCodeDialog = new ManageCodeDialog(view, model.getDistributionCodeTerminals());
            manageCodeDialog.setAction(ev -> {
                var request = DistributionCodeMapperOld.mapToSaveRequest(manageCodeDialog.getTarget());
                controller.saveDistributionCode(request, manageCodeDialog);
            });
            manageCodeDialog.show();
        });

        btnCodeEdit = IconButtonBuilder.Builder()
                .withContainerStyle(IconCode.EDIT)
                .withTooltip("Редактировать код распространения")
                .build();
        // Edits the code selected in the viewer. The button is visible only while a code is
        // selected, because of a binding in initializeManageEvents.
        btnCodeEdit.setOnAction(e -> {
            manageCodeDialog = new ManageCodeDialog(view, dstCodes.getSelectedItem(), model.getDistributionCodeTerminals());
            manageCodeDialog.setAction(ev -> {
                var request = DistributionCodeMapperOld.mapToSaveRequest(manageCodeDialog.getTarget());
                controller.saveDistributionCode(request, manageCodeDialog);
            });
            manageCodeDialog.show();
        });

        btnCodeMaximize = IconButtonBuilder.Builder()
                .withContainerStyle(IconCode.FULLSCREEN)
                .withTooltip("Развернуть коды распространения")
                .build();
        // Only flips the flag; the maximized listener in initializeManageEvents runs the layout
        // animation.
        btnCodeMaximize.setOnAction(e ->
                dstCodes.setMaximized(!dstCodes.isMaximized()));

        var actions = new HBox(btnCodeAdd, btnCodeEdit, btnCodeMaximize);
        actions.setAlignment(Pos.CENTER_RIGHT);

        dstCodes = new DistributionCodeViewer();
        VBox.setVgrow(dstCodes, Priority.ALWAYS);

        var content = new VBox(dstCodes);

        result.setActions(actions);
        result.setContent(content);
        return result;
    }

    private GMContainer createManageSeries() {
        var result = new GMContainer("Серии");
        GridPane.setConstraints(result, 1, 0);

        // The series panel goes in column 1. Add opens a creation dialog, edit and cancel switch
        // the viewer's editing mode, and commit saves through the controller.
        btnSeriesAdd = IconButtonBuilder.Builder()
                .withContainerStyle(IconCode.ADD)
                .withTooltip("Добавить серию")
                .build();
        btnSeriesAdd.setOnAction(e -> createSeries());

        btnSeriesEdit = IconButtonBuilder.Builder()
                .withContainerStyle(IconCode.EDIT)
                .withTooltip("Редактировать серии")
                .build();
        // Entering EDIT mode hides add and edit and shows cancel and commit, through the
        // visibility bindings in initializeManageEvents.
        btnSeriesEdit.setOnAction(e -> cltSeries.setMode(EditingMode.EDIT));

        btnSeriesCancel = IconButtonBuilder.Builder()
                .withContainerStyle(IconCode.CLOSE)
                .withTooltip("Отменить изменения")
                .build();
        // Sets the mode back to VIEW without calling the controller.
        btnSeriesCancel.setOnAction(e -> cltSeries.setMode(EditingMode.VIEW));

        btnSeriesCommit = IconButtonBuilder.Builder()
                .withContainerStyle(IconCode.CHECK)
                .withTooltip("Подтвердить изменения")
                .build();
        // Passes the whole viewer to the controller; this handler does not change the editing mode
        // itself.
        btnSeriesCommit.setOnAction(e -> controller.saveCollection(cltSeries));

        btnSeriesMaximize = IconButtonBuilder.Builder()
                .withContainerStyle(IconCode.FULLSCREEN)
                .withTooltip("Развернуть серии")
                .build();
        btnSeriesMaximize.setOnAction(e -> cltSeries.setMaximized(!cltSeries.isMaximized()));

        var actions = new HBox(btnSeriesAdd, btnSeriesEdit, btnSeriesCancel, btnSeriesCommit, btnSeriesMaximize);
        actions.setAlignment(Pos.CENTER_RIGHT);

        cltSeries = new CollectionViewer();
        // The collection type is what tells the two CollectionViewer instances apart.
        cltSeries.setCollectionType(OrgpolicyCollectionType.Series);
        VBox.setVgrow(cltSeries, Priority.ALWAYS);

        var content = new VBox(cltSeries);

        result.setActions(actions);
        result.setContent(content);
        return result;
    }

    /**
     * Same structure as the series panel, in column 2, with a CollectionViewer of type
     * Compilation.
     */
    private GMContainer createManageCompilations() {
        var result = new GMContainer("Подборки");
        GridPane.setConstraints(result, 2, 0);

        btnCompilationAdd = IconButtonBuilder.Builder()
                .withContainerStyle(IconCode.ADD)
                .withTooltip("Добавить подборку")
                .build();
        btnCompilationAdd.setOnAction(e -> createCompilation());

        btnCompilationEdit = IconButtonBuilder.Builder()
                .withContainerStyle(IconCode.EDIT)
                .withTooltip("Редактировать подборку")
                .build();
        btnCompilationEdit.setOnAction(e -> cltCompilation.setMode(EditingMode.EDIT));

        btnCompilationCancel = IconButtonBuilder.Builder()
                .withContainerStyle(IconCode.CLOSE)
                .withTooltip("Отменить изменения")
                .build();
        btnCompilationCancel.setOnAction(e -> cltCompilation.setMode(EditingMode.VIEW));

        btnCompilationCommit = IconButtonBuilder.Builder()
                .withContainerStyle(IconCode.CHECK)
                .withTooltip("Подтвердить изменения")
                .build();
        btnCompilationCommit.setOnAction(e -> controller.saveCollection(cltCompilation));

        btnCompilationMaximize = IconButtonBuilder.Builder()
                .withContainerStyle(IconCode.FULLSCREEN)
                .withTooltip("Развернуть подборки")
                .build();
        btnCompilationMaximize.setOnAction(e -> cltCompilation.setMaximized(!cltCompilation.isMaximized()));

        var actions = new HBox(btnCompilationAdd, btnCompilationEdit, btnCompilationCancel, btnCompilationCommit, btnCompilationMaximize);
        actions.setAlignment(Pos.CENTER_RIGHT);

        cltCompilation = new CollectionViewer();
        cltCompilation.setCollectionType(OrgpolicyCollectionType.Compilation);
        VBox.setVgrow(cltCompilation, Priority.ALWAYS);

        var content = new VBox(cltCompilation);

        result.setActions(actions);
        result.setContent(content);
        return result;
    }

    /**
     * Splits the progress tab into two equal halves: directive progress on the left and per-user
     * progress on the right.
     */
    private void createProgressSection() {
        stcProgress = new StackPane();
        HBox.setHgrow(stcProgress, Priority.ALWAYS);
        grdProgress = new GridPane();
        HBox.setHgrow(grdProgress, Priority.ALWAYS);
        grdProgress.getColumnConstraints().add(new ColumnConstraints());
        grdProgress.getColumnConstraints().add(new ColumnConstraints());
        grdProgress.getColumnConstraints().get(0).setPercentWidth(50);
        grdProgress.getColumnConstraints().get(0).setFillWidth(true);
        grdProgress.getColumnConstraints().get(1).setPercentWidth(50);
        grdProgress.getColumnConstraints().get(1).setFillWidth(true);
        grdProgress.getRowConstraints().add(new RowConstraints());
        grdProgress.getRowConstraints().get(0).setVgrow(Priority.ALWAYS);

        var vbxDirectives = createDirectiveProgressList();
        vbxUsers = createUserProgressList();

        grdProgress.getChildren().addAll(vbxDirectives, vbxUsers);

        stcProgress.getChildren().add(grdProgress);
        hbxProgressTab.getChildren().add(stcProgress);
    }

    /**
     * Only a maximize button is offered here; its state change is turned into
     * DirectiveProgressAnimation by the listener in initializeProgressEvents.
     */
    private GMContainer createDirectiveProgressList() {
        var result = new GMContainer("Политика");
        GridPane.setConstraints(result, 0, 0);

        btnProgressMaximize = IconButtonBuilder.Builder()
                .withContainerStyle(IconCode.FULLSCREEN)
                .withTooltip("Развернуть прогресс политики")
                .build();
        btnProgressMaximize.setOnAction(e -> drcProgress.setMaximized(!drcProgress.isMaximized()));

        var actions = new HBox(btnProgressMaximize);
        actions.setAlignment(Pos.CENTER_RIGHT);

        drcProgress = new DirectiveProgressViewer();
        VBox.setVgrow(drcProgress, Priority.ALWAYS);

        var content = new VBox(drcProgress);

        result.setActions(actions);
        result.setContent(content);
        return result;
    }

    /**
     * Read-only list of per-user progress with no action buttons. Its items are bound to the model
     * in initializeProgressEvents.
     */
    private GMContainer createUserProgressList() {
        var result = new GMContainer("Персонал");
        GridPane.setConstraints(result, 1, 0);

        lstUserProgress = MFXListViewBuilder.buildDefaultListView();
        lstUserProgress.setCellFactory(t -> new UserProgressCellFactory(lstUserProgress, t));
        VBox.setVgrow(lstUserProgress, Priority.ALWAYS);

        var content = new VBox(lstUserProgress);
        result.setContent(content);

        return result;
    }

    /**
     * A fresh dialog is built on every call, so the name field and validation label start empty.
     * Showing is deferred with runLater and skipped if this dialog is already visible.
     */
    private void createOrganizationalPolicy() {
        createOrganizationalPolicyDialog = buildOrganizationalPolicyCreationDialog();
        // Focus is requested only once the dialog is opened, since the field cannot take focus
        // before it is shown.
        createOrganizationalPolicyDialog.setOnDialogOpened(e -> createPolicyNameField.requestFocus());

        Platform.runLater(() -> {
            if (!createOrganizationalPolicyDialog.isVisible())
                createOrganizationalPolicyDialog.show();
        });
    }

    /**
     * Same pattern as policy creation. The dialog and its field are new on each call, and the
     * field is cleared and focused when the dialog opens.
     */
    private void createSeries() {
        createSeriesDialog = buildSeriesCreationDialog();
        createSeriesDialog.setOnDialogOpened(e -> {
            createSeriesNameField.clear();
            createSeriesNameField.requestFocus();
        });

        Platform.runLater(() -> {
            if (!createSeriesDialog.isVisible())
                createSeriesDialog.show();
        });
    }

    /**
     * Mirrors createSeries for compilations, with its own dialog and name field.
     */
    private void createCompilation() {
        createCompilationDialog = buildCompilationCreationDialog();
        createCompilationDialog.setOnDialogOpened(e -> {
            createCompilationNameField.clear();
            createCompilationNameField.requestFocus();
        });

        Platform.runLater(() -> {
            if (!createCompilationDialog.isVisible())
                createCompilationDialog.show();
        });

    }

    /**
     * The name field must not be empty. Validation runs when Create is clicked, and the dialog
     * stays open when the name is invalid.
     */
    private JFXDialog buildOrganizationalPolicyCreationDialog() {
        var result = new VBox(20d);
        result.setMinWidth(700);
        result.setMaxWidth(700);
        result.getStyleClass().add("gm-dialog-pane");

        var header = new Label("Создание политики");
        header.getStyleClass().add("title");

        createPolicyNameField = new MFXTextField();
        createPolicyNameField.setFloatMode(FloatMode.BORDER);
        createPolicyNameField.setFloatingText("Название");
        createPolicyNameField.getValidator().constraint(ValidatorUtility.getNotEmptyValidator(createPolicyNameField.textProperty(), "Укажите название политики"));
        // Reacts only when the field becomes valid, by hiding the error label and clearing the
        // invalid style. Showing the error is left to validateField on submit. Each build
        // registers a listener for the new field's validator.
        listenerManager.addChangeListener(createPolicyNameField.getValidator().validProperty(), (obs, ov, nv) -> {
            if ((boolean) nv) {
                createPolicyNameValidationLabel.setVisible(false);
                createPolicyNameField.pseudoClassStateChanged(ValidatorUtility.getInvalidPseudoClass(), false);
            }
        });
        // Assigned after the listener is added, which is fine because the listener runs only on
        // later validity changes.
        createPolicyNameValidationLabel = ValidatorUtility.getValidationLabel();

        var answer = new MFXButton("СОЗДАТЬ");
        answer.getStyleClass().add("action");
        // validateField decides whether the name is acceptable; on failure the handler returns and
        // the controller is not called.
        answer.setOnAction(e -> {
            var nameValidated = ValidatorUtility.validateField(createPolicyNameField, createPolicyNameValidationLabel);

            if (!nameValidated)
                return;

            // The controller receives the dialog, the name, and the viewer and list that should
            // reflect the new policy.
            controller.createOrganizationalPolicy(createOrganizationalPolicyDialog, createPolicyNameField.getText(), drcViewer, drcList);
        });
        var cancel = new MFXButton("ОТМЕНА");
        cancel.getStyleClass().add("action");
        cancel.setOnAction(e -> createOrganizationalPolicyDialog.close());

        var actions = new HBox(cancel, answer);
        actions.setSpacing(10d);
        actions.setAlignment(Pos.CENTER_RIGHT);

        result.getChildren().addAll(header, new VBox(createPolicyNameField, createPolicyNameValidationLabel), actions);
        // Hosted in the root StackPane, so the dialog overlays this window.
        return new JFXDialog(view, result, JFXDialog.DialogTransition.CENTER);
    }

    /**
     * Unlike policy creation, this dialog does no validation, and the typed name, even an empty
     * one, goes straight to the controller.
     */
    private JFXDialog buildSeriesCreationDialog() {
        var content = new JFXDialogLayout();
        content.setMaxWidth(600);
        content.setHeading(new Text("Создание серии"));

        var body = new VBox();
        createSeriesNameField = new TextField();
        createSeriesNameField.setPromptText("Название серии");
        body.getChildren().add(createSeriesNameField);
        content.setBody(body);

        var answer = new MFXButton("Создать");
        // Reads the field at click time and hands the current dialog to the controller.
        answer.setOnAction(e -> controller.createSeries(createSeriesDialog, createSeriesNameField.getText()));
        var cancel = new MFXButton("Отмена");
        cancel.setOnAction(e -> createSeriesDialog.close());

        content.setActions(answer, cancel);

        return new JFXDialog(view, content, JFXDialog.DialogTransition.CENTER);
    }

    /**
     * Identical in shape to the series dialog, with a Compilation heading and name field.
     */
    private JFXDialog buildCompilationCreationDialog() {
        var content = new JFXDialogLayout();
        content.setMaxWidth(600);
        content.setHeading(new Text("Создание подборки"));

        var body = new VBox();
        createCompilationNameField = new TextField();
        createCompilationNameField.setPromptText("Название подборки");
        body.getChildren().add(createCompilationNameField);
        content.setBody(body);

        var answer = new MFXButton("Создать");
        answer.setOnAction(e -> controller.createCompilation(createCompilationDialog, createCompilationNameField.getText()));
        var cancel = new MFXButton("Отмена");
        cancel.setOnAction(e -> createCompilationDialog.close());

        content.setActions(answer, cancel);

        return new JFXDialog(view, content, JFXDialog.DialogTransition.CENTER);
    }

    /**
     * Each initializer assumes that every control it binds has already been created by
     * createControls.
     */
    private void initializeEvents() {
        initializeGeneralEvents();
        initializeLayoutEvents();
        initializeDirectivesEvents();
        initializeManageEvents();
        initializeProgressEvents();
    }

    /**
     * Wires changes of organization, error message and terminal to controller calls.
     */
    private void initializeGeneralEvents() {
        // Any change of the selected organization makes the controller initialize again.
        listenerManager.addChangeListener(model.selectedOrganizationProperty(), (obs, ov, nv) -> controller.initialize());
        // Errors reach the UI through a model property. A change listener fires only when the
        // value changes, so repeating the same message does not show it again.
        listenerManager.addChangeListener(model.exceptionMessageProperty(), (obs, ov, nv) -> showError(nv));

        // The switch's properties are bound, so its choice is written to the model here instead.
        details.setOnTerminalChanged(e -> model.setSelectedTerminal(e.getValue()));

        //слушаем изменения выбранного терминала
        listenerManager.addChangeListener(model.selectedTerminalProperty(), (obs, ov, nv) -> {
            // Picks, among the holding organizations, the one whose id equals the id of the
            // application user's organization terminal. Selecting it fires the organization
            // listener above, which also calls controller.initialize, so one terminal change can
            // initialize the controller twice.
            model.getHoldingOrganizations().stream()
                    .filter(x -> x.getId() == ApplicationProperties.getApplicationUser().getOrganizationTerminal().getId())
                    .findFirst()
                    .ifPresent(userOrganization -> model.selectedOrganizationProperty().setValue(userOrganization));
            // The organization list is refreshed before the explicit initialize call that follows.
            controller.updateOrganizations(model.getHoldingOrganizations());
            controller.initialize();
        });
    }

    /**
     * Keeps the carousel and the model in step. A model change selects the item in the carousel,
     * and a carousel change is reported to the controller. Selecting an item that is already
     * selected does not change the selected item, so no further event follows.
     */
    private void initializeLayoutEvents() {
        listenerManager.addChangeListener(model.selectedOrganizationProperty(), (obs, ov, nv) ->
                crsOrganizations.getSelectionModel().select(nv));

        // The carousel's items follow the model's organization list.
        crsOrganizations.itemsProperty().bind(model.organizationsProperty());
        listenerManager.addChangeListener(crsOrganizations.getSelectionModel().selectedItemProperty(), (obs, ov, nv) ->
                controller.updateSelectedOrganization(nv));
        // Runs after the listener is installed, so the initial selection is also reported to the
        // controller.
        crsOrganizations.getSelectionModel().select(model.getSelectedOrganization());

        // Each tab is visible only for its own section. Binding managed to visible takes hidden
        // tabs out of layout, so they do not affect the StackPane's size.
        hbxLibraryTab.visibleProperty().bind(Bindings.createBooleanBinding(() -> model.getSection() == OrganizationalPolicySection.LIBRARY, model.sectionProperty()));
        hbxLibraryTab.managedProperty().bind(hbxLibraryTab.visibleProperty());

        hbxManagingTab.visibleProperty().bind(Bindings.createBooleanBinding(() -> model.getSection() == OrganizationalPolicySection.MANAGING, model.sectionProperty()));
        hbxManagingTab.managedProperty().bind(hbxManagingTab.visibleProperty());

        hbxProgressTab.visibleProperty().bind(Bindings.createBooleanBinding(() -> model.getSection() == OrganizationalPolicySection.PROGRESS, model.sectionProperty()));
        hbxProgressTab.managedProperty().bind(hbxProgressTab.visibleProperty());
    }

    private void initializeDirectivesEvents() {
        // Once bound, the model's selected directive can change only through drcList, so every
        // code path that selects a directive goes through drcList.setSelectedDirective.
        model.selectedDirectiveProperty().bind(drcList.selectedDirectiveProperty());
        listenerManager.addChangeListener(model.selectedDirectiveProperty(), (obs, ov, nv) ->
                controller.updateSelectedDirective(nv));

        // Recomputed when the organization or terminal changes, because those are the binding's
        // dependencies.
        btnDirectiveAdd.visibleProperty().bind(Bindings.createBooleanBinding(() ->
                        PermissionChecker.checkPermission(model, Permission.DirectiveManagement, true),
                model.selectedOrganizationProperty(), model.selectedTerminalProperty()));
        btnDirectiveAdd.managedProperty().bind(btnDirectiveAdd.visibleProperty());

        // The list shows three groups, draft, local and external, each bound to its own model
        // list.
        drcList.draftDirectivesProperty().bind(model.draftDirectivesProperty());
        drcList.localDirectivesProperty().bind(model.localDirectivesProperty());
        drcList.externalDirectivesProperty().bind(model.externalDirectivesProperty());

        // Read-only is the inverse of the same permission check that controls the Create button.
        drcViewer.readOnlyProperty().bind(Bindings.createBooleanBinding(() -> !PermissionChecker.checkPermission(model, Permission.DirectiveManagement, true),
                model.selectedOrganizationProperty(), model.selectedTerminalProperty()));
        drcViewer.directiveProperty().bind(model.selectedDirectiveProperty());
        drcViewer.codesProperty().bind(model.distributionCodesProperty());
        drcViewer.seriesProperty().bind(model.seriesProperty());
        // Opening a referenced document selects it in the list, which flows into the model and
        // back into this viewer through the bindings.
        drcViewer.setOnOpenDocument(event -> drcList.setSelectedDirective(event.getDirective()));
        drcViewer.setOnShowInformation(event -> controller.showDirectiveInformation(view, drcViewer, event.getDirective()));
        drcViewer.setOnSaveDocument(event -> controller.saveOrganizationalPolicy(drcViewer, event.getDirective()));
        // Cancel, publish and redistribute first ask for confirmation; save goes straight to the
        // controller.
        drcViewer.setOnCancelDocument(this::cancelOrganizationalPolicy);
        drcViewer.setOnPublishDocument(this::publishOrganizationalPolicy);
        drcViewer.setOnRedistributeDocument(this::redistributeOrganizationalPolicy);
    }

    /**
     * The confirmation text warns that reading progress for the policy will be reset. The
     * controller is called only if the user confirms.
     */
    private void redistributeOrganizationalPolicy(DirectiveViewerRedistributeDocumentEvent event) {
        var dialog = new ConfirmationDialog(view);
        dialog.setShowHeader(false);
        dialog.setDescription("Разослать приказы о прочтении политики повторно? Прогресс прочтения для этой политики будет сброшен, а приказы будут разосланы в течении 15 минут.");
        dialog.setCancellationText("НАЗАД");
        dialog.setConfirmationText("РАЗОСЛАТЬ");
        dialog.setAction(e -> controller.redistributeOrganizationalPolicy(drcViewer, event.getDirective()));
        dialog.show();
    }

    /**
     * On confirm, the controller receives the viewer and the list, since cancelling can change
     * what both show.
     */
    private void cancelOrganizationalPolicy(DirectiveViewerCancelDocumentEvent event) {
        var dialog = new ConfirmationDialog(view);
        dialog.setShowHeader(false);
        dialog.setDescription("Отменить политику?");
        dialog.setCancellationText("НАЗАД");
        dialog.setConfirmationText("ОТМЕНИТЬ");
        dialog.setAction(e -> controller.cancelOrganizationalPolicy(drcViewer, drcList, event.getDirective()));
        dialog.show();
    }

    /**
     * Same confirmation pattern; the directive is taken from the event, not from the current
     * selection.
     */
    private void publishOrganizationalPolicy(DirectiveViewerPublishDocumentEvent event) {
        var dialog = new ConfirmationDialog(view);
        dialog.setShowHeader(false);
        dialog.setDescription("Опубликовать политику?");
        dialog.setCancellationText("НАЗАД");
        dialog.setConfirmationText("ОПУБЛИКОВАТЬ");
        dialog.setAction(e -> controller.publishOrganizationalPolicy(drcViewer, drcList, event.getDirective()));
        dialog.show();
    }

    /**
     * Binds the three management panels to the model and derives each button's visibility from
     * permission, selection and editing mode.
     */
    private void initializeManageEvents() {
        dstCodes.itemsProperty().bind(model.distributionCodesProperty());
        dstCodes.organizationsProperty().bind(model.organizationsProperty());
        dstCodes.terminalsProperty().bind(model.distributionCodeTerminalsProperty());
        // The maximized flag drives the layout animation; the cast unboxes the Boolean new value.
        listenerManager.addChangeListener(dstCodes.maximizedProperty(), (obs, ov, nv) -> changeCodesLayout((boolean) nv));
        btnCodeAdd.visibleProperty().bind(Bindings.createBooleanBinding(() ->
                        PermissionChecker.checkPermission(model, Permission.DirectiveManagement, true),
                model.selectedOrganizationProperty(), model.selectedTerminalProperty()));
        btnCodeAdd.managedProperty().bind(btnCodeAdd.visibleProperty());
        // Editing needs both a selected code and the management permission.
        btnCodeEdit.visibleProperty().bind(Bindings.createBooleanBinding(() ->
                        dstCodes.getSelectedItem() != null &&
                        PermissionChecker.checkPermission(model, Permission.DirectiveManagement, true),
                dstCodes.selectedItemProperty(), model.selectedOrganizationProperty(), model.selectedTerminalProperty()));
        btnCodeEdit.managedProperty().bind(btnCodeEdit.visibleProperty());

        cltSeries.itemsProperty().bind(model.seriesProperty());
        // Selecting a series asks the controller for that collection's directives. Compilations
        // use the same controller method.
        listenerManager.addChangeListener(cltSeries.selectedItemProperty(), (obs, ov, nv) ->
                controller.getCollectionDirectives(nv));
        // Only local directives are offered to the collection editors.
        cltSeries.directivesProperty().bind(model.localDirectivesProperty());
        listenerManager.addChangeListener(cltSeries.maximizedProperty(), (obs, ov, nv) -> changeSeriesLayout((boolean) nv));
        // Add is hidden while editing, so a new series cannot be created in the middle of an edit.
        btnSeriesAdd.visibleProperty().bind(Bindings.createBooleanBinding(() ->
                        PermissionChecker.checkPermission(model, Permission.DirectiveManagement, true) && cltSeries.getMode() == EditingMode.VIEW,
                cltSeries.modeProperty(), model.selectedOrganizationProperty(), model.selectedTerminalProperty()));
        btnSeriesAdd.managedProperty().bind(btnSeriesAdd.visibleProperty());
        // Edit needs VIEW mode, a selected series and the permission.
        btnSeriesEdit.visibleProperty().bind(Bindings.createBooleanBinding(() ->
                        PermissionChecker.checkPermission(model, Permission.DirectiveManagement, true) && cltSeries.getMode() == EditingMode.VIEW && cltSeries.getSelectedItem() != null,
                cltSeries.modeProperty(), cltSeries.selectedItemProperty(), model.selectedOrganizationProperty(), model.selectedTerminalProperty()));
        btnSeriesEdit.managedProperty().bind(btnSeriesEdit.visibleProperty());
        // Cancel and commit appear only in EDIT mode, so they are never shown together with add or
        // edit.
        btnSeriesCancel.visibleProperty().bind(Bindings.createBooleanBinding(() ->
                cltSeries.getMode() == EditingMode.EDIT, cltSeries.modeProperty()));
        btnSeriesCancel.managedProperty().bind(btnSeriesCancel.visibleProperty());
        btnSeriesCommit.visibleProperty().bind(Bindings.createBooleanBinding(() ->
                cltSeries.getMode() == EditingMode.EDIT, cltSeries.modeProperty()));
        btnSeriesCommit.managedProperty().bind(btnSeriesCommit.visibleProperty());

        // Mirrors the series bindings for compilations.
        cltCompilation.itemsProperty().bind(model.compilationsProperty());
        listenerManager.addChangeListener(cltCompilation.selectedItemProperty(), (obs, ov, nv) ->
                controller.getCollectionDirectives(nv));
        cltCompilation.directivesProperty().bind(model.localDirectivesProperty());
        listenerManager.addChangeListener(cltCompilation.maximizedProperty(), (obs, ov, nv) -> changeCompilationsLayout((boolean) nv));
        btnCompilationAdd.visibleProperty().bind(Bindings.createBooleanBinding(() ->
                        PermissionChecker.checkPermission(model, Permission.DirectiveManagement, true) && cltCompilation.getMode() == EditingMode.VIEW,
                cltCompilation.modeProperty(), model.selectedOrganizationProperty(), model.selectedTerminalProperty()));
        btnCompilationAdd.managedProperty().bind(btnCompilationAdd.visibleProperty());
        btnCompilationEdit.visibleProperty().bind(Bindings.createBooleanBinding(() ->
                        PermissionChecker.checkPermission(model, Permission.DirectiveManagement, true) && cltCompilation.getMode() == EditingMode.VIEW && cltCompilation.getSelectedItem() != null,
                cltCompilation.modeProperty(), cltCompilation.selectedItemProperty(), model.selectedOrganizationProperty(), model.selectedTerminalProperty()));
        btnCompilationEdit.managedProperty().bind(btnCompilationEdit.visibleProperty());
        btnCompilationCancel.visibleProperty().bind(Bindings.createBooleanBinding(() ->
                cltCompilation.getMode() == EditingMode.EDIT, cltCompilation.modeProperty()));
        btnCompilationCancel.managedProperty().bind(btnCompilationCancel.visibleProperty());
        btnCompilationCommit.visibleProperty().bind(Bindings.createBooleanBinding(() ->
                cltCompilation.getMode() == EditingMode.EDIT, cltCompilation.modeProperty()));
        btnCompilationCommit.managedProperty().bind(btnCompilationCommit.visibleProperty());
    }

    /**
     * The directive progress list shows the local directives; its selection and maximized state
     * are forwarded to the controller and the animation.
     */
    private void initializeProgressEvents() {
        lstUserProgress.itemsProperty().bind(model.userProgressProperty());

        drcProgress.itemsProperty().bind(model.localDirectivesProperty());
        listenerManager.addChangeListener(drcProgress.maximizedProperty(), (obs, ov, nv) -> changeDirectiveProgressLayout((boolean) nv));
        listenerManager.addChangeListener(drcProgress.selectedItemProperty(), (obs, ov, nv) ->
                controller.updateSelectedDirectiveProgress(nv));
    }

    /**
     * A null message is ignored. The alert is created on the first use, and showing it is posted
     * with runLater so that it runs on the FX application thread after the current event.
     */
    private void showError(String message) {
        if (message == null)
            return;

        if (alertButton == null) {
            alertButton = new AlertButton(view);
        }
        Platform.runLater(() -> alertButton.show(message));
    }

    /**
     * If series or compilations is currently maximized, it is restored first, and CodesAnimation
     * is built with the two extra values .5 and 1. Otherwise the shorter constructor is used. A
     * rate of 1 when show is true and -1 otherwise picks the direction.
     */
    private void changeCodesLayout(boolean show) {
        CodesAnimation animation;

        if (cltSeries.isMaximized()) {
            // Setting the flag to false fires the series maximized listener from
            // initializeManageEvents, which starts its own restore animation.
            cltSeries.setMaximized(false);
            animation = new CodesAnimation(stcManage, vbxSeries, vbxCompilations, grdManage, .5, 1);
            animation.setRate(show ? 1 : -1);
        } else if (cltCompilation.isMaximized()) {
            cltCompilation.setMaximized(false);
            animation = new CodesAnimation(stcManage, vbxSeries, vbxCompilations, grdManage, .5, 1);
            animation.setRate(show ? 1 : -1);
        } else {
            animation = new CodesAnimation(stcManage, vbxSeries, vbxCompilations, grdManage);
            animation.setRate(show ? 1 : -1);
        }

        animation.play();
    }

    /**
     * Animates the series panel against the compilations panel inside the management grid; the
     * rate sign picks the direction.
     */
    private void changeSeriesLayout(boolean show) {
        var animation = new SeriesAnimation(stcManage, vbxCompilations, grdManage);
        animation.setRate(show ? 1 : -1);
        animation.play();
    }

    /**
     * Mirror of changeSeriesLayout, with the series panel as the sibling that gets displaced.
     */
    private void changeCompilationsLayout(boolean show) {
        var animation = new CompilationAnimation(stcManage, vbxSeries, grdManage);
        animation.setRate(show ? 1 : -1);
        animation.play();
    }

    /**
     * Animates the directive progress list over the user list inside the progress grid.
     */
    private void changeDirectiveProgressLayout(boolean show) {
        var animation = new DirectiveProgressAnimation(stcProgress, vbxUsers, grdProgress);
        animation.setRate(show ? 1 : -1);
        animation.play();
    }

    /**
     * The root node; it is also used as the host of every dialog and alert in this class.
     */
    public StackPane asParent() {
        return view;
    }

    /**
     * Setting the terminal fires the terminal listener when the value changes. The saved window
     * location is applied on every call. The scene and the window handlers are added only the
     * first time; later calls just show the window or bring it to the front.
     */
    public void show(ApplicationTerminal selectedTerminal) {
        model.selectedTerminalProperty().setValue(selectedTerminal);

        WindowManager.loadStageLocation("policy", stage);

        if (stage.getScene() == null) {
            var scene = new Scene(asParent());
            scene.getStylesheets().add(ResourceManager.getApplicationStylesheet());
            stage.setScene(scene);
            stage.setTitle("Политика");
            stage.getIcons().add(new Image(Objects.requireNonNull(Main.class.getResourceAsStream("images/logo_big.png"))));
            // Runs each time the stage is shown, including a show after the window was closed and
            // reopened.
            stage.addEventHandler(WindowEvent.WINDOW_SHOWN, event -> controller.initialize());
            // The handler does not consume the event, so the window still closes after its
            // location is saved and it is removed from WindowManager.
            stage.addEventHandler(WindowEvent.WINDOW_CLOSE_REQUEST, this::closeSceneHandler);
        }

        if (!stage.isShowing())
            stage.show();
        else
            stage.toFront();
    }

    private void closeSceneHandler(WindowEvent event) {
        WindowManager.saveStageLocation("policy", stage);
        WindowManager.getInstance().removePolicy();
    }

    /**
     * Selects a directive by id. On the first call the lists may not be loaded yet, so one-shot
     * listeners wait for each list. Later calls search the current lists directly.
     */
    public void showDirective(DirectiveViewModel directiveViewModel, ApplicationTerminal selectedTerminal) {
        model.selectedTerminalProperty().setValue(selectedTerminal);

        if (stage.getScene() == null) {
            // An anonymous class is used instead of a lambda so that this refers to the listener
            // itself, which lets it remove itself.
            model.localDirectivesProperty().addListener(new ChangeListener<ObservableList<DirectiveViewModel>>() {
                @Override
                public void changed(ObservableValue<? extends ObservableList<DirectiveViewModel>> obs, ObservableList<DirectiveViewModel> ov, ObservableList<DirectiveViewModel> nv) {
                    // A null list is skipped and the listener keeps waiting. The first non-null
                    // list removes the listener whether or not it contains the id.
                    if (nv != null) {
                        model.localDirectivesProperty().removeListener(this);
                        nv.stream().filter(x -> x.getId() == directiveViewModel.getId()).findFirst().ifPresent(drcList::setSelectedDirective);
                    }
                }
            });
            model.externalDirectivesProperty().addListener(new ChangeListener<ObservableList<DirectiveViewModel>>() {
                @Override
                public void changed(ObservableValue<? extends ObservableList<DirectiveViewModel>> obs, ObservableList<DirectiveViewModel> ov, ObservableList<DirectiveViewModel> nv) {
                    if (nv != null) {
                        model.externalDirectivesProperty().removeListener(this);
                        nv.stream().filter(x -> x.getId() == directiveViewModel.getId()).findFirst().ifPresent(drcList::setSelectedDirective);
                    }
                }
            });
            model.draftDirectivesProperty().addListener(new ChangeListener<ObservableList<DirectiveViewModel>>() {
                @Override
                public void changed(ObservableValue<? extends ObservableList<DirectiveViewModel>> obs, ObservableList<DirectiveViewModel> ov, ObservableList<DirectiveViewModel> nv) {
                    if (nv != null) {
                        model.draftDirectivesProperty().removeListener(this);
                        nv.stream().filter(x -> x.getId() == directiveViewModel.getId()).findFirst().ifPresent(drcList::setSelectedDirective);
                    }
                }
            });
        } else {
            // All three lists are searched in turn, and each match replaces the previous
            // selection. If the same id appears in several lists, the draft copy ends up selected.
            model.getLocalDirectives().stream().filter(x -> x.getId() == directiveViewModel.getId()).findFirst().ifPresent(drcList::setSelectedDirective);
            model.getExternalDirectives().stream().filter(x -> x.getId() == directiveViewModel.getId()).findFirst().ifPresent(drcList::setSelectedDirective);
            model.getDraftDirectives().stream().filter(x -> x.getId() == directiveViewModel.getId()).findFirst().ifPresent(drcList::setSelectedDirective);
        }

        // Called last, so the one-shot listeners are already attached when the WINDOW_SHOWN
        // handler calls controller.initialize.
        show(selectedTerminal);
    }

    /**
     * One value per tab; buildSectionToggle ties each value to a toggle, and
     * initializeLayoutEvents ties it to a tab box's visibility.
     */
    public enum OrganizationalPolicySection {
        LIBRARY,
        MANAGING,
        PROGRESS
    }
}
