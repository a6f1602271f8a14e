/*
 * Builds and wires a JavaFX window that shows a holding schema and an organization schema, with a
 * carousel of organizations and a terminal switch above them. The constructor runs three steps in
 * order: build the layout shell, build the two tab bodies inside it, then bind and register
 * listeners. That order matters because each later step uses nodes the earlier one created.
 * Observable model properties decide which tab is visible, what the schemas display and which
 * actions permissions allow. User actions raised by the schemas go to the controller. show()
 * stores the chosen terminal, attaches the scene once, and either opens the stage or brings it to
 * the front.
 */
package com.selnenia.goodmanagement.app.views;

import com.selnenia.goodmanagement.api.enums.HierarchyAccess;
import com.selnenia.goodmanagement.api.enums.HoldingPermission;
import com.selnenia.goodmanagement.api.enums.Permission;
import com.selnenia.goodmanagement.app.Main;
import com.selnenia.goodmanagement.app.controllers.OrganizationStructureController;
import com.selnenia.goodmanagement.app.models.OrganizationStructureModel;
import com.selnenia.goodmanagement.app.tools.WindowManager;
import com.selnenia.goodmanagement.classes.application.ApplicationTerminal;
import com.selnenia.goodmanagement.classes.models.OrganizationViewModel;
import com.selnenia.goodmanagement.classes.tools.ApplicationProperties;
import com.selnenia.goodmanagement.classes.tools.PermissionChecker;
import com.selnenia.goodmanagement.classes.tools.WeakListenerManager;
import com.selnenia.goodmanagement.controls.AlertButton;
import com.selnenia.goodmanagement.controls.Carousel;
import com.selnenia.goodmanagement.controls.GMContainer;
import com.selnenia.goodmanagement.controls.ResourceManager;
import com.selnenia.goodmanagement.controls.TerminalSwitch;
import com.selnenia.goodmanagement.controls.Tooltip;
import com.selnenia.goodmanagement.controls.dialogs.ArchivedOrganizationsDialog;
import com.selnenia.goodmanagement.controls.dialogs.ArchivedTerminalsDialog;
import com.selnenia.goodmanagement.controls.enums.EditingMode;
import com.selnenia.goodmanagement.controls.fonts.IconCode;
import com.selnenia.goodmanagement.controls.fonts.MaterialIcon;
import com.selnenia.goodmanagement.controls.organizationstructure.holdingschema.HoldingSchema;
import com.selnenia.goodmanagement.controls.organizationstructure.organizationschema.OrganizationSchema;
import com.selnenia.goodmanagement.controls.utils.IconButtonBuilder;

import io.github.palexdev.materialfx.controls.MFXButton;

import java.util.Objects;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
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
 * One instance owns a single Stage that is reused by every show call, so the scene and the window
 * handlers are attached only once.
 */
public class OrganizationStructureView {

    /**
     * Receives every user action raised by the schemas, the carousel and the section toggles.
     */
    private final OrganizationStructureController controller;
    /**
     * Observable state the view binds to; most visibility and permission flags are recomputed from
     * its selected organization and selected terminal.
     */
    private final OrganizationStructureModel model;
    private final Stage stage = new Stage();
    /**
     * Change listeners in this class are registered through this manager rather than directly on
     * the observed properties.
     */
    private final WeakListenerManager listenerManager = new WeakListenerManager();
    /**
     * Root node; it is also passed to the schemas, the archive dialogs, the alert button and the
     * edit-terminal dialog as their host.
     */
    private StackPane view;
    private GridPane holdingTabBox;
    private GridPane organizationTabBox;
    private GMContainer holdingStructureBox;
    private GMContainer organizationStructureBox;
    /**
     * Only one of the two tab views is visible and managed at a time, driven by the model's
     * section in initializeLayoutEvents.
     */
    private HBox holdingTabView;
    private HBox organizationTabView;
    private ToggleButton tglEditHolding;
    private ToggleButton tglEditScheme;

    /**
     * Its items are bound to the model's organizations, and its selection is kept in step with the
     * model's selected organization.
     */
    private Carousel<OrganizationViewModel> crsOrganizations;
    /**
     * Created lazily on the first non-null error message in showError.
     */
    private AlertButton alertButton;
    private HoldingSchema holdingSchema;
    private OrganizationSchema organizationSchema;
    /**
     * Its selected terminal is bound one way from the model, so the user's choice is written back
     * through setOnTerminalChanged rather than set on the switch.
     */
    private TerminalSwitch details;

    /**
     * Building the layout first creates holdingTabView and organizationTabView, which
     * createControls fills; events come last because they bind to controls created by both earlier
     * steps.
     */
    public OrganizationStructureView(OrganizationStructureController controller, OrganizationStructureModel model) {
        this.controller = controller;
        this.model = model;
        createLayout();
        createControls();
        initializeEvents();
    }

    private void createLayout() {
        view = new StackPane();
        // requireNonNull turns a missing stylesheet resource into an immediate
        // NullPointerException instead of a silent unstyled view.
        view.getStylesheets().add(Objects.requireNonNull(Main.class.getResource("css/OrganizationStructureView.css")).toExternalForm());

        // The column stacks three parts from top to bottom: the organization header, the section
        // toggles and the tab container.
        VBox vbxContent = buildControlPane();
        view.getChildren().add(vbxContent);
    }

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
        result.setPadding(new Insets(5, 5, 5, 10));
        result.setFillHeight(true);
        result.setAlignment(Pos.CENTER_LEFT);
        result.setSpacing(5);
        result.getStyleClass().add("organization-header-pane");

        crsOrganizations = new Carousel<>();


        // The terminal switch is overlaid on the carousel inside a StackPane and kept at a fixed
        // 30 by 30 size at the left edge.
        details = new TerminalSwitch();
        details.selectedTerminalProperty().bind(model.selectedTerminalProperty());
        details.terminalsProperty().bind(model.userTerminalsProperty());
        details.setMaxSize(30, 30);
        details.setMinSize(30, 30);
        StackPane.setAlignment(details, Pos.CENTER_LEFT);
        StackPane.setMargin(details, new Insets(0, 0, 0, 0));

        // Stacking puts the switch on top of the carousel, which lets the carousel take the full
        // header width.
        StackPane content = new StackPane();
        content.getChildren().addAll(crsOrganizations, details);
        HBox.setHgrow(content, Priority.ALWAYS);

        result.getChildren().addAll(content);

        return result;
    }

    /**
     * Two section toggles share the row equally, each column set to 50 percent of the width.
     */
    private GridPane buildSections() {
        GridPane result = new GridPane();

        result.getColumnConstraints().add(new ColumnConstraints());
        result.getColumnConstraints().add(new ColumnConstraints());

        result.getColumnConstraints().get(0).setFillWidth(true);
        result.getColumnConstraints().get(0).setPercentWidth(50);

        result.getColumnConstraints().get(1).setFillWidth(true);
        result.getColumnConstraints().get(1).setPercentWidth(50);

        ToggleGroup tglgrpSections = buildToggleGroup();
        ToggleButton tglHolding = buildSectionToggle(tglgrpSections, "ХОЛДИНГ", OrganizationStructureSection.HOLDING, 0);
        ToggleButton tglOrganization = buildSectionToggle(tglgrpSections, "ОРГАНИЗАЦИЯ", OrganizationStructureSection.ORGANIZATION, 1);

        // This only sets the toggle state. Programmatic selection raises no action event, so the
        // visible tab still comes from model.sectionProperty.
        tglgrpSections.selectToggle(tglOrganization);

        result.getChildren().addAll(tglHolding, tglOrganization);
        // The shadow parameters are a Gaussian blur, black at 26 percent opacity, radius 5, spread
        // 0.05 and a 3 pixel downward offset.
        result.setEffect(new DropShadow(BlurType.GAUSSIAN, Color.rgb(0,0,0,0.26), 5, 0.05, 0, 3));
        return result;
    }

    private ToggleGroup buildToggleGroup() {
        ToggleGroup result = new ToggleGroup();
        // Keep one section selected: re-select the previous toggle when it gets deselected
        listenerManager.addChangeListener(result.selectedToggleProperty(), (obs, ov, nv) -> {
            // The ov check skips the first selection from nothing. For example, clicking the
            // already-selected Holding toggle clears the selection (nv null, ov Holding), and the
            // listener selects Holding again.
            if (nv == null && ov != null) {
                result.selectToggle(ov);
            }
        });

        return result;
    }

    private ToggleButton buildSectionToggle(ToggleGroup group, String header, OrganizationStructureSection section, int column) {
        ToggleButton result = new ToggleButton(header);
        result.setMaxWidth(Double.MAX_VALUE);
        result.getStyleClass().add("section-toggle-button");
        // Runs only on user action; the controller updates the model's section, which switches the
        // visible tab view.
        result.setOnAction(e -> controller.updateSelectedSection(section));
        GridPane.setColumnIndex(result, column);

        group.getToggles().add(result);
        return result;
    }

    /**
     * Both tab views sit in one StackPane that grows vertically; the bindings in
     * initializeLayoutEvents hide and unmanage the inactive one.
     */
    private StackPane buildContainer() {
        StackPane result = new StackPane();
        VBox.setVgrow(result, Priority.ALWAYS);

        holdingTabView = new HBox();
        holdingTabView.setPadding(new Insets(5));

        organizationTabView = new HBox();
        organizationTabView.setPadding(new Insets(5));

        result.getChildren().addAll(holdingTabView, organizationTabView);
        return result;
    }

    private void createControls() {
        createHoldingTab();
        createOrganizationTab();
    }

    /**
     * A single-column, single-row grid set to grow in both directions, so the container box fills
     * the whole tab.
     */
    private void createHoldingTab() {
        holdingStructureBox = buildHoldingStructureBox();

        holdingTabBox = new GridPane();
        holdingTabBox.getColumnConstraints().add(new ColumnConstraints());
        holdingTabBox.getColumnConstraints().get(0).setFillWidth(true);
        holdingTabBox.getColumnConstraints().get(0).setHgrow(Priority.ALWAYS);

        holdingTabBox.getRowConstraints().add(new RowConstraints());
        holdingTabBox.getRowConstraints().get(0).setVgrow(Priority.ALWAYS);
        holdingTabBox.getChildren().addAll(holdingStructureBox);
        HBox.setHgrow(holdingTabBox, Priority.ALWAYS);

        // Depends on holdingTabView having been created by createLayout.
        holdingTabView.getChildren().add(holdingTabBox);
    }

    /**
     * The box's action bar holds an edit-mode toggle and a more button; its content holds the
     * schema and a placeholder shown when the schema is hidden.
     */
    private GMContainer buildHoldingStructureBox() {
        GMContainer result = new GMContainer("Холдинг");
        GridPane.setColumnIndex(result, 0);

        MaterialIcon holdingIcon = new MaterialIcon();
        holdingIcon.setIconSize(18);
        holdingIcon.setFill(Color.WHITE);

        tglEditHolding = new ToggleButton();
        tglEditHolding.getStyleClass().add("action-toggle");
        tglEditHolding.setGraphic(holdingIcon);
        tglEditHolding.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        tglEditHolding.setTooltip(new Tooltip());
        // The tooltip text follows the toggle, naming the mode the next click switches to.
        tglEditHolding.getTooltip().textProperty().bind(Bindings.createStringBinding(() -> tglEditHolding.isSelected() ? "К режиму просмотра" : "К режиму редактирования", tglEditHolding.selectedProperty()));

        // The icon shows a check while editing and an edit symbol while viewing; the same toggle
        // drives the schema's mode in initializeHoldingEvents.
        holdingIcon.symbolProperty().bind(Bindings.createObjectBinding(() -> tglEditHolding.isSelected() ? IconCode.CHECK.getSymbol() : IconCode.EDIT.getSymbol(), tglEditHolding.selectedProperty()));

        MFXButton btnMore = IconButtonBuilder.Builder()
                .withContainerStyle(IconCode.MORE_VERT)
                .withTooltip("Больше")
                .build();

        // The lambda reads the holdingSchema field at click time, so it works even though the
        // schema is assigned a few lines below.
        btnMore.setOnAction(e -> holdingSchema.showMenu());

        HBox actions = new HBox(tglEditHolding, btnMore);
        actions.setAlignment(Pos.CENTER_RIGHT);

        holdingSchema = new HoldingSchema(view);
        VBox.setVgrow(holdingSchema, Priority.ALWAYS);

        Label notEnoughPermissions = new Label("Недостаточно прав доступа для просмотра");
        notEnoughPermissions.setAlignment(Pos.CENTER);
        notEnoughPermissions.setMaxHeight(Double.MAX_VALUE);
        notEnoughPermissions.setMaxWidth(Double.MAX_VALUE);

        // The label is visible exactly when the schema is hidden; the schema's visibility comes
        // from the ViewHoldingScheme permission binding.
        notEnoughPermissions.visibleProperty().bind(holdingSchema.visibleProperty().not());
        // Binding managed to visible keeps the hidden node from taking layout space; the same
        // pattern is used for the tab views, toggles and schema.
        notEnoughPermissions.managedProperty().bind(notEnoughPermissions.visibleProperty());
        VBox.setVgrow(notEnoughPermissions, Priority.ALWAYS);

        VBox content = new VBox(holdingSchema, notEnoughPermissions);
        result.setActions(actions);
        result.setContent(content);

        return result;
    }

    private void createOrganizationTab() {
        organizationStructureBox = buildOrganizationStructureBox();

        organizationTabBox = new GridPane();
        organizationTabBox.getColumnConstraints().add(new ColumnConstraints());
        organizationTabBox.getColumnConstraints().get(0).setFillWidth(true);
        organizationTabBox.getColumnConstraints().get(0).setHgrow(Priority.ALWAYS);

        organizationTabBox.getRowConstraints().add(new RowConstraints());
        organizationTabBox.getRowConstraints().get(0).setVgrow(Priority.ALWAYS);
        organizationTabBox.getChildren().addAll(organizationStructureBox);
        HBox.setHgrow(organizationTabBox, Priority.ALWAYS);

        organizationTabView.getChildren().add(organizationTabBox);
    }

    /**
     * Unlike the holding box, this content holds only the schema and has no placeholder for
     * missing permissions.
     */
    private GMContainer buildOrganizationStructureBox() {
        GMContainer result = new GMContainer("Организация");
        GridPane.setColumnIndex(result, 0);


        // No icon size is set here, while the holding icon uses 18.
        MaterialIcon schemeIcon = new MaterialIcon();
        schemeIcon.setFill(Color.WHITE);

        tglEditScheme = new ToggleButton();
        tglEditScheme.getStyleClass().add("action-toggle");
        tglEditScheme.setGraphic(schemeIcon);
        tglEditScheme.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);

        tglEditScheme.setTooltip(new Tooltip());
        tglEditScheme.getTooltip().textProperty().bind(Bindings.createStringBinding(() -> tglEditScheme.isSelected() ? "К режиму просмотра" : "К режиму редактирования", tglEditScheme.selectedProperty()));

        schemeIcon.symbolProperty().bind(Bindings.createObjectBinding(() -> tglEditScheme.isSelected() ? IconCode.CHECK.getSymbol() : IconCode.EDIT.getSymbol(), tglEditScheme.selectedProperty()));

        MFXButton btnMore = IconButtonBuilder.Builder()
                .withContainerStyle(IconCode.MORE_VERT)
                .withTooltip("Больше")
                .build();

        // Same late field read as the holding more button: organizationSchema is assigned further
        // down.
        btnMore.setOnAction(e -> organizationSchema.showMenu());

        HBox actions = new HBox(tglEditScheme, btnMore);
        actions.setAlignment(Pos.CENTER_RIGHT);

        organizationSchema = new OrganizationSchema(view);

        VBox.setVgrow(organizationSchema, Priority.ALWAYS);

        VBox content = new VBox(organizationSchema);
        result.setActions(actions);
        result.setContent(content);

        return result;
    }

    /**
     * Layout events come after general events, so the carousel's initial selection in
     * initializeLayoutEvents is made once its listeners are in place.
     */
    private void initializeEvents() {
        initializeGeneralEvents();
        initializeLayoutEvents();
        initializeHoldingEvents();
        initializeOrganizationEvents();
    }

    private void initializeGeneralEvents() {
        // Any change of selected organization, from the carousel or from code, runs a full
        // controller.initialize.
        listenerManager.addChangeListener(model.selectedOrganizationProperty(), (obs, ov, nv) -> controller.initialize());

        // showError ignores null, so clearing the message in the model shows nothing.
        listenerManager.addChangeListener(model.exceptionMessageProperty(), (obs, ov, nv) -> showError(nv));

        // Needed because the switch's selected terminal is bound from the model; the new terminal
        // is written to the model and then flows back through the binding.
        details.setOnTerminalChanged(e -> {
            model.setSelectedTerminal(e.getValue());
        });
        
        // On a terminal change, the holding organization whose id equals the application user's
        // organization terminal id becomes the selected organization. If none matches, the
        // selection is left as it was. Setting it can itself trigger controller.initialize through
        // the listener above, before the explicit call below.
        listenerManager.addChangeListener(model.selectedTerminalProperty(), (obs, ov, nv) -> {
            model.getHoldingOrganizations().stream()
                    .filter(x -> x.getId() == ApplicationProperties.getApplicationUser().getOrganizationTerminal().getId())
                    .findFirst().ifPresent(userOrganization -> model.selectedOrganizationProperty().setValue(userOrganization));

            controller.updateOrganizations(model.getHoldingOrganizations());

            controller.initialize();
        });
    }

    private void initializeLayoutEvents() {
        // Each tab view is visible only while the model's section equals its enum value; managed
        // follows visible so the hidden tab takes no space.
        holdingTabView.visibleProperty().bind(Bindings.createBooleanBinding(() -> model.getSection() == OrganizationStructureSection.HOLDING, model.sectionProperty()));
        holdingTabView.managedProperty().bind(holdingTabView.visibleProperty());
        organizationTabView.visibleProperty().bind(Bindings.createBooleanBinding(() -> model.getSection() == OrganizationStructureSection.ORGANIZATION, model.sectionProperty()));
        organizationTabView.managedProperty().bind(organizationTabView.visibleProperty());

        crsOrganizations.itemsProperty().bind(model.organizationsProperty());
        // The carousel reports selection changes to the controller, and the next listener copies
        // model changes back into the carousel, so the two stay in step in both directions.
        listenerManager.addChangeListener(crsOrganizations.getSelectionModel().selectedItemProperty(), (obs, ov, nv) -> controller.updateSelectedOrganization(nv));
        listenerManager.addChangeListener(model.selectedOrganizationProperty(), (obs, ov, nv) -> crsOrganizations.getSelectionModel().select(nv));

        // The listeners above catch only later changes, so the current model selection is pushed
        // into the carousel once here.
        crsOrganizations.getSelectionModel().select(model.getSelectedOrganization());
    }

    private void initializeHoldingEvents() {
        // The edit toggle appears only with ViewHoldingScheme and is recomputed whenever the
        // organization or the terminal changes.
        tglEditHolding.visibleProperty().bind(Bindings.createBooleanBinding(() -> PermissionChecker.checkPermission(model, Permission.ViewHoldingScheme, true), model.selectedOrganizationProperty(), model.selectedTerminalProperty()));
        tglEditHolding.managedProperty().bind(tglEditHolding.visibleProperty());

        // Network editing depends only on the ManageNetworks permission and is recomputed only on
        // terminal changes.
        holdingSchema.networkEditingAllowedProperty().bind(Bindings.createBooleanBinding(() -> PermissionChecker.checkPermission(model, Permission.ManageNetworks, true), model.selectedTerminalProperty()));
        holdingSchema.visibleProperty().bind(Bindings.createBooleanBinding(() -> PermissionChecker.checkPermission(model, Permission.ViewHoldingScheme, true), model.selectedOrganizationProperty(), model.selectedTerminalProperty()));
        holdingSchema.managedProperty().bind(holdingSchema.visibleProperty());
        holdingSchema.schemaProperty().bind(model.holdingProperty());
        holdingSchema.networksProperty().bind(model.networksProperty());
        // Selected toggle means EDIT and unselected means VIEW; the same toggle also drives the
        // icon and the tooltip.
        holdingSchema.modeProperty().bind(Bindings.createObjectBinding(() -> tglEditHolding.isSelected() ? EditingMode.EDIT : EditingMode.VIEW, tglEditHolding.selectedProperty()));

        // Archive, unarchive and create events pass the schema itself to the controller along with
        // the event data; edit uses the event's own sender.
        holdingSchema.setOnMoveOrganizationToArchive(e -> controller.archiveOrganization(holdingSchema, e));
        holdingSchema.setOnOrganizationUnarchived(e -> controller.unarchiveOrganization(holdingSchema, e));
        holdingSchema.setOnOrganizationCreated(e -> controller.createOrganization(holdingSchema, e.getOrganization()));
        holdingSchema.setOnOrganizationEdited(e -> controller.editOrganization(e.getSender(), e.getOrganization()));
        holdingSchema.setOnOrderChanged(controller::changeOrganizationOrder);
        holdingSchema.setOnNetworkCreated(controller::createNetwork);
        holdingSchema.setOnNetworkEdited(controller::editNetwork);
        holdingSchema.setOnNetworkArchived(controller::archiveNetwork);
        holdingSchema.setOnNetworkUnarchived(controller::unarchiveNetwork);

        // The dialog is built from the schema's archived and active organization lists as they are
        // when the event fires.
        holdingSchema.setOnShowArchivedOrganizations(e -> {
            ArchivedOrganizationsDialog dialog = new ArchivedOrganizationsDialog(view, holdingSchema, holdingSchema.getArchivedOrganizations(), holdingSchema.getActiveOrganizations());
            dialog.show();
        });
    }

    private void initializeOrganizationEvents() {
        // The scheme edit toggle is shown only when PermissionChecker grants ManageTerminals for
        // the OnlyMe hierarchy level.
        tglEditScheme.visibleProperty().bind(Bindings.createBooleanBinding(() -> PermissionChecker.checkPermission(model, Permission.ManageTerminals, HoldingPermission.ManageTerminals, HierarchyAccess.OnlyMe), model.selectedOrganizationProperty(), model.selectedTerminalProperty()));
        tglEditScheme.managedProperty().bind(tglEditScheme.visibleProperty());

        organizationSchema.viewerTerminalProperty().bind(model.selectedTerminalProperty());
        // The TerminalInspection hierarchy permission value is cast to HierarchyAccess, so it is
        // expected to hold a HierarchyAccess for every terminal the model selects.
        organizationSchema.inspectionLevelProperty().bind(Bindings.createObjectBinding(() -> (HierarchyAccess) model.getSelectedTerminal().getPermissions().getHierarchyPermission(Permission.TerminalInspection).getValue(), model.selectedTerminalProperty()));

        organizationSchema.inspectionLevelOrganizationProperty().bind(Bindings.createBooleanBinding(() -> PermissionChecker.checkPermission(model, Permission.TerminalInspection, HoldingPermission.TerminalInspection, HierarchyAccess.OnlyMe), model.selectedOrganizationProperty(), model.selectedTerminalProperty()));
        // Despite its name, this passes a HierarchyAccess level for ManageTerminals, not a
        // boolean; the next line gives the boolean organization-level check at Descendants.
        organizationSchema.editingAllowedProperty().bind(Bindings.createObjectBinding(() -> (HierarchyAccess) model.getSelectedTerminal().getPermissions().getHierarchyPermission(Permission.ManageTerminals).getValue(), model.selectedOrganizationProperty(), model.selectedTerminalProperty()));
        organizationSchema.editingAllowedOrganizationProperty().bind(Bindings.createBooleanBinding(() -> PermissionChecker.checkPermission(model, Permission.ManageTerminals, HoldingPermission.ManageTerminals, HierarchyAccess.Descendants), model.selectedOrganizationProperty(), model.selectedTerminalProperty()));
        organizationSchema.creationAllowedProperty().bind(Bindings.createBooleanBinding(() -> PermissionChecker.checkPermission(model, Permission.CreateTerminals, HoldingPermission.CreateTerminals, true), model.selectedOrganizationProperty(), model.selectedTerminalProperty()));
        organizationSchema.levelEditAllowedProperty().bind(Bindings.createBooleanBinding(() -> PermissionChecker.checkPermission(model, Permission.EditTerminalLevels, HoldingPermission.EditTerminalLevels, true), model.selectedOrganizationProperty(), model.selectedTerminalProperty()));
        organizationSchema.viewArchiveAllowedProperty().bind(Bindings.createBooleanBinding(() -> PermissionChecker.checkPermission(model, Permission.DisplayArchivedTerminals, HoldingPermission.DisplayArchivedTerminals, true), model.selectedOrganizationProperty(), model.selectedTerminalProperty()));
        organizationSchema.schemaProperty().bind(model.schemaProperty());
        organizationSchema.holdingProperty().bind(model.holdingProperty());
        organizationSchema.levelsProperty().bind(model.levelsProperty());
        organizationSchema.templatesProperty().bind(model.templatesProperty());
        // The terminal the schema is detailing is passed to the controller each time it changes.
        listenerManager.addChangeListener(organizationSchema.detailedTerminalProperty(), (obs, ov, nv) -> controller.updateDetails(nv));

        // Same toggle-to-mode mapping as the holding schema, driven by tglEditScheme.
        organizationSchema.modeProperty().bind(Bindings.createObjectBinding(() -> tglEditScheme.isSelected() ? EditingMode.EDIT : EditingMode.VIEW, tglEditScheme.selectedProperty()));

        organizationSchema.setOnOrderChanged(controller::changeTerminalOrder);
        // Creation passes the schema to the controller so it can act on it with the new terminal.
        organizationSchema.setOnTerminalCreated(e -> controller.createTerminal(organizationSchema, e.getTerminal()));

        // Built from the schema's archived and active terminal lists at the moment of the request.
        organizationSchema.setOnShowArchivedTerminals(e -> {
            ArchivedTerminalsDialog dialog = new ArchivedTerminalsDialog(view, organizationSchema, organizationSchema.getArchivedTerminals(), organizationSchema.getActiveTerminals());
            dialog.show();
        });
        organizationSchema.setOnTemplateCreated(controller::createTemplate);
        organizationSchema.setOnTemplateSelected(controller::selectTemplate);
        organizationSchema.setOnTemplateSaved(controller::saveTemplate);
        organizationSchema.setOnTemplateAttached(e -> controller.attachTemplate(organizationSchema, e));
        organizationSchema.setOnLevelSaved(controller::saveLevel);
        // The edit dialog is opened over the root view, using the event's sender and terminal.
        organizationSchema.setOnTerminalEdit(e -> controller.createEditTerminalDialog(view, e.getSender(), e.getTerminal()));
        organizationSchema.setOnMoveTerminalToArchive(e -> controller.archiveTerminal(organizationSchema, e));
        organizationSchema.setOnTerminalUnarchived(e -> controller.unarchiveTerminal(organizationSchema, e));
        organizationSchema.setOnDirectiveShow(controller::showDirective);
    }

    /**
     * Null messages are ignored; the alert button is created on first use and reused after that.
     */
    private void showError(String message) {
        if (message == null) {
            return;
        }

        if (alertButton == null) {
            alertButton = new AlertButton(view);
        }

        // runLater queues the display on the JavaFX application thread, so it runs after the
        // current event handling finishes.
        Platform.runLater(() -> alertButton.show(message));
    }

    public StackPane asParent() {
        return view;
    }

    /**
     * The terminal is set before anything else, so the terminal listener updates organizations and
     * runs initialize before the window appears.
     */
    public void show(ApplicationTerminal selectedTerminal) {
        model.selectedTerminalProperty().setValue(selectedTerminal);

        WindowManager.loadStageLocation("organizationStructure", stage);
        // A null scene marks the first call; scene, title, icon and window handlers are set up
        // only then, so later calls do not stack duplicate handlers.
        if (stage.getScene() == null) {
            Scene scene = new Scene(asParent());
            scene.getStylesheets().add(ResourceManager.getApplicationStylesheet());
            stage.setScene(scene);
            stage.setTitle("Схема организации");
            stage.getIcons().add(new Image(Objects.requireNonNull(Main.class.getResourceAsStream("images/logo_big.png"))));

            // Fires on every showing of the window, so reopening the window reloads data through
            // controller.initialize.
            stage.addEventHandler(WindowEvent.WINDOW_SHOWN, e -> controller.initialize());
            stage.addEventHandler(WindowEvent.WINDOW_CLOSE_REQUEST, this::closeSceneHandler);
        }

        // A second call while the window is open only raises it instead of showing it again.
        if (!stage.isShowing()) {
            stage.show();
        } else {
            stage.toFront();
        }
    }

    /**
     * The handler does not consume the event, so the window still closes after its location is
     * saved and the window manager is told to remove it.
     */
    private void closeSceneHandler(WindowEvent event) {
        WindowManager.saveStageLocation("organizationStructure", stage);
        WindowManager.getInstance().removeOrganizationStructure();
    }

    /**
     * Selects which tab view is visible; buildSections maps HOLDING to column 0 and ORGANIZATION
     * to column 1.
     */
    public enum OrganizationStructureSection {
        HOLDING,
        ORGANIZATION
    }
}
