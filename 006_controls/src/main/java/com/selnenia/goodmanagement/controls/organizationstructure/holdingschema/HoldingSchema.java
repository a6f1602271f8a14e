/*
 * Shows an organization hierarchy as a zoomable tree, with a networks side column, a pop-up menu
 * and a drop target for archiving. The schema property holds the whole tree. Changing it selects
 * the tree root and clears navigation history. Every selection change is passed to the single root
 * HoldingSchemaItem through setItem. Selection requests arrive as
 * HoldingSchemaSelectedItemChangedEvent, and each accepted request pushes the previous selection
 * onto a history list that the back and home buttons use. Creating an organization or archiving
 * one by drag only fires events for outside handlers; the public methods addOrganization, archive,
 * unarchive and update change the model and refresh the affected tree nodes.
 */
package com.selnenia.goodmanagement.controls.organizationstructure.holdingschema;

import com.selnenia.goodmanagement.classes.models.NetworkViewModel;
import com.selnenia.goodmanagement.classes.models.OrganizationViewModel;
import com.selnenia.goodmanagement.classes.models.TerminalViewModel;
import com.selnenia.goodmanagement.classes.tools.WeakListenerManager;
import com.selnenia.goodmanagement.controls.ZoomableScrollPane;
import com.selnenia.goodmanagement.controls.animations.organizationstructure.OrganizationSchemaSideAnimation;
import com.selnenia.goodmanagement.controls.dialogs.AddOrganizationDialog;
import com.selnenia.goodmanagement.controls.dialogs.ArchiveOrganizationDialog;
import com.selnenia.goodmanagement.controls.enums.ArchivedOrganizationDialogGlobalUnarchiveEvent;
import com.selnenia.goodmanagement.controls.enums.EditingMode;
import com.selnenia.goodmanagement.controls.events.HoldingSchemaMoveOrganizationToArchiveEvent;
import com.selnenia.goodmanagement.controls.events.HoldingSchemaNetworkArchivedEvent;
import com.selnenia.goodmanagement.controls.events.HoldingSchemaNetworkCreatedEvent;
import com.selnenia.goodmanagement.controls.events.HoldingSchemaNetworkEditedEvent;
import com.selnenia.goodmanagement.controls.events.HoldingSchemaNetworkUnarchivedEvent;
import com.selnenia.goodmanagement.controls.events.HoldingSchemaOrderChangedEvent;
import com.selnenia.goodmanagement.controls.events.HoldingSchemaOrganizationCreatedEvent;
import com.selnenia.goodmanagement.controls.events.HoldingSchemaOrganizationEditedEvent;
import com.selnenia.goodmanagement.controls.events.HoldingSchemaSelectedItemChangedEvent;
import com.selnenia.goodmanagement.controls.events.HoldingSchemaShowArchivedOrganizationsEvent;
import com.selnenia.goodmanagement.controls.fonts.IconCode;
import com.selnenia.goodmanagement.controls.fonts.MaterialIcon;
import com.selnenia.goodmanagement.controls.utils.ShadowManager;
import com.selnenia.goodmanagement.controls.utils.Theme;

import io.github.palexdev.materialfx.beans.Alignment;
import io.github.palexdev.materialfx.controls.MFXButton;
import io.github.palexdev.materialfx.controls.MFXPopup;
import io.github.palexdev.materialfx.controls.MFXScrollPane;

import java.util.Objects;

import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.geometry.VPos;
import javafx.scene.Node;
import javafx.scene.control.ContentDisplay;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;

import jiconfont.icons.google_material_design_icons.GoogleMaterialDesignIcons;
import jiconfont.javafx.IconNode;

public class HoldingSchema extends StackPane {
    /**
     * Host pane handed to the add-organization and archive dialogs; the constructor sets it once.
     */
    private final Property<StackPane> parentView = new SimpleObjectProperty<>(null);
    public Property<StackPane> parentViewProperty() { return parentView; }
    public StackPane getParentView() { return this.parentView.getValue(); }

    /**
     * Starts in VIEW. While it is EDIT, the add-organization and archived-organizations menu
     * entries are shown, through bindings made in initializeEvents.
     */
    private final Property<EditingMode> mode = new SimpleObjectProperty<>(EditingMode.VIEW);
    public Property<EditingMode> modeProperty() { return mode; }
    public EditingMode getMode() { return mode.getValue(); }
    public void setMode(EditingMode value) { modeProperty().setValue(value); }

    /**
     * Whole organization tree. A change selects its root and empties the history.
     * getArchivedOrganizations, getActiveOrganizations, addOrganization and findParent return
     * empty results or do nothing while it is null.
     */
    private final Property<OrganizationViewModel> schema = new SimpleObjectProperty<>(null);
    public Property<OrganizationViewModel> schemaProperty() { return schema; }
    public OrganizationViewModel getSchema() { return schema.getValue(); }
    public void setSchema(OrganizationViewModel value) {
        schema.setValue(value);
    }

    /**
     * Organization drawn at the top of the visible tree. Every change is passed to root.setItem,
     * so the canvas shows only the subtree under this value.
     */
    private final Property<OrganizationViewModel> selectedOrganization = new SimpleObjectProperty<>(null);
    public Property<OrganizationViewModel> selectedOrganizationProperty() { return selectedOrganization; }
    public OrganizationViewModel getSelectedOrganization() { return selectedOrganization.getValue(); }
    public void setSelectedOrganization(OrganizationViewModel value) {
        selectedOrganization.setValue(value);
    }

    /**
     * The list sits inside a property, so callers can edit the current list in place or swap in a
     * new one with setNetworks.
     */
    private final Property<ObservableList<NetworkViewModel>> networks = new SimpleObjectProperty<>(FXCollections.<NetworkViewModel>observableArrayList());
    public Property<ObservableList<NetworkViewModel>> networksProperty() { return networks; }
    public ObservableList<NetworkViewModel> getNetworks() { return this.networks.getValue(); }
    public void setNetworks(ObservableList<NetworkViewModel> value) {
        this.networks.setValue(value);
    }

    /**
     * Toggled by the Networks menu entry. Each change plays a side animation with the new value,
     * which shows or hides the networks panel.
     */
    private final BooleanProperty networksEnabled = new SimpleBooleanProperty(false);
    public BooleanProperty networksEnabledProperty() { return networksEnabled; }
    public boolean isNetworksEnabled() { return this.networksEnabled.get(); }
    public void setNetworksEnabled(boolean value) { networksEnabledProperty().set(value); }

    private final BooleanProperty networkEditingAllowed = new SimpleBooleanProperty(false);
    public BooleanProperty networkEditingAllowedProperty() { return networkEditingAllowed; }
    public boolean isNetworkEditingAllowed() { return this.networkEditingAllowed.get(); }
    public void setNetworkEditingAllowed(boolean value) { networkEditingAllowedProperty().set(value); }

    /**
     * Bound to the visibility of the send-to-archive drop target, so that button appears only
     * while this flag is true. This class only reads it and never sets it itself.
     */
    private final BooleanProperty dragActive = new SimpleBooleanProperty(false);
    public final BooleanProperty dragActiveProperty() { return this.dragActive; }
    public boolean isDragActive() { return this.dragActive.get(); }
    public void setDragActive(boolean value) { dragActive.set(value); }

    /**
     * Back stack of earlier selections, newest at index 0: selectOrganization inserts at 0 and the
     * back button removes from 0. For example, from root R, selecting A and then B gives [A, R];
     * pressing back selects A and leaves [R].
     */
    private final Property<ObservableList<OrganizationViewModel>> history = new SimpleObjectProperty<>(FXCollections.observableArrayList());

    private StackPane stcSchema;
    private VBox vbxContent;
    private VBox vbxPanel;
    private VBox vbxNetworks;

    private MFXScrollPane scrScheme;
    private HBox hbxSchema;
    private HBox hbxCanvas;

    private MFXButton btnMenu;
    private MFXButton btnHome;
    private MFXButton btnBack;
    private MFXButton btnAddOrganization;
    private MFXButton btnNetwork;
    private MFXButton btnArchived;

    private MFXPopup menuPopup;

    private MFXButton btnSendToArchive;

    private HoldingSchemaNetwork network;
    private HoldingSchemaItem root;

    /**
     * Marker string a drag must carry on its dragboard for the archive button to accept it during
     * drag-over.
     */
    private final String TAB_DRAG_KEY = "holding-schema-item";

    /**
     * Holds the change and list listeners registered in initializeEvents.
     */
    private final WeakListenerManager listenerManager = new WeakListenerManager();

    /**
     * The three steps must run in this order, because initializeEvents binds to buttons and panes
     * that exist only after createUserInterface has built them.
     */
    public HoldingSchema(StackPane parent) {
        this.parentView.setValue(parent);

        initialize();
        createUserInterface();
        initializeEvents();
    }

    private void initialize() {
        // requireNonNull makes construction fail at once with a NullPointerException if
        // HoldingSchema.css is not found beside this class.
        getStylesheets().add(
                Objects.requireNonNull(
                        this.getClass().getResource("HoldingSchema.css")
                ).toExternalForm()
        );
        // setAll leaves holding-schema as the only style class on this pane.
        getStyleClass().setAll("holding-schema");
    }

    private void createUserInterface() {
        vbxContent = new VBox();

        hbxSchema = createSchema();

        vbxContent.getChildren().addAll(hbxSchema);
        getChildren().addAll(vbxContent);
    }

    private HBox createSchema() {
        final HBox result = new HBox();
        // The row grows vertically inside vbxContent and stretches its children to full height, so
        // the tree area and the networks column share the remaining height.
        VBox.setVgrow(result, Priority.ALWAYS);
        result.setFillHeight(true);

        // Блок дерева
        stcSchema = createSchemaPane();

        // Блок сетей
        vbxNetworks = createNetworks();

        // Child order sets the layout from left to right: tree first, networks column on the
        // right.
        result.getChildren().addAll(stcSchema, vbxNetworks);

        return result;
    }

    private StackPane createSchemaPane() {
        final StackPane result = new StackPane();
        HBox.setHgrow(result, Priority.ALWAYS);

        scrScheme = createSchemaDisplay();

        btnMenu = createMenu();
        HBox menu = createNavigationMenu();
        btnSendToArchive = createSendToArchive();

        // Later children are painted above earlier ones, so the menu button, navigation bar and
        // archive drop target float over the scrolling tree.
        result.getChildren().addAll(scrScheme, btnMenu, menu, btnSendToArchive);

        return result;
    }

    private MFXScrollPane createSchemaDisplay() {
        // One item node serves the whole display. It starts with no organization and gets one only
        // when the selection changes.
        root = new HoldingSchemaItem(this, null, null);

        hbxCanvas = new HBox();
        hbxCanvas.setPadding(new Insets(50));
        hbxCanvas.getChildren().add(root);

        final MFXScrollPane result = new ZoomableScrollPane(hbxCanvas);

        HBox.setHgrow(result, Priority.ALWAYS);

        return result;
    }

    private HBox createNavigationMenu() {
        btnBack = createBackButton();
        btnHome = createHomeButton();

        final HBox result = new HBox();

        // Capping the bar at 60 by 30 keeps it a small top-left strip, so the StackPane does not
        // stretch it over the tree.
        result.setMaxSize(60, 30);
        StackPane.setAlignment(result, Pos.TOP_LEFT);
        StackPane.setMargin(result, new Insets(5, 0, 0, 5));

        result.getChildren().addAll(btnBack, btnHome);

        return result;
    }

    private MFXButton createHomeButton() {
        final IconNode homeIcon = new IconNode(GoogleMaterialDesignIcons.HOME);
        homeIcon.setIconSize(22);
        homeIcon.setFill(Theme.TEXT_HIGH());

        final MFXButton result = new MFXButton();
        // Hidden until the history list becomes non-empty; the history listener toggles it.
        result.setVisible(false);
        result.setPadding(new Insets(2, 3, 3, 3));
        result.setGraphic(homeIcon);
        result.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        // Jumps straight to the tree root and drops all history, so back has nothing to return to
        // afterwards.
        result.setOnAction(e -> {
            selectedOrganization.setValue(schema.getValue());
            history.getValue().clear();
        });

        return result;
    }

    private MFXButton createBackButton() {
        final IconNode backIcon = new IconNode(GoogleMaterialDesignIcons.ARROW_BACK);
        backIcon.setIconSize(22);
        backIcon.setFill(Theme.TEXT_HIGH());

        final MFXButton result = new MFXButton();
        result.setVisible(false);
        result.setPadding(new Insets(2, 3, 3, 3));
        result.setGraphic(backIcon);
        result.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        // Pops the newest history entry and selects it. It sets the property directly instead of
        // firing a selection event, so selectOrganization does not run and the popped entry is not
        // pushed back.
        result.setOnAction(e -> {
            // Guard for an empty list; the history listener keeps the button hidden in that case
            // anyway.
            if (history.getValue().size() == 0) return;

            final OrganizationViewModel terminal = history.getValue().get(0);
            history.getValue().remove(0);

            selectedOrganization.setValue(terminal);
        });

        return result;
    }

    private MFXButton createMenu() {
        final MaterialIcon icon = new MaterialIcon(IconCode.APPS);
        icon.setIconSize(32);
        icon.setFill(Theme.TEXT_HIGH());

        final MFXButton result = new MFXButton();
        result.setVisible(false);
        result.setPadding(Insets.EMPTY);
        result.setGraphic(icon);
        result.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        result.setVisible(false);

        menuPopup = createMenuPopup();

        // Opens the pop-up anchored to the menu button, aligned left and bottom.
        result.setOnAction(e -> menuPopup.show(result, new Alignment(HPos.LEFT, VPos.BOTTOM), 0, 0));

        StackPane.setMargin(result, new Insets(5, 15, 0, 0));
        StackPane.setAlignment(result, Pos.TOP_RIGHT);

        return result;
    }

    private VBox createNetworks() {
        final VBox result = new VBox();
        // A min and max width of 0 collapse the column to zero width when the control is built.
        result.setMinWidth(0);
        result.setMaxWidth(0);

        network = new HoldingSchemaNetwork(this);
        // Starts hidden, matching the initial false value of networksEnabled.
        network.setVisible(false);

        VBox.setVgrow(network, Priority.ALWAYS);

        result.getChildren().addAll(network);

        return result;
    }

    private MFXPopup createMenuPopup() {
        final MFXPopup result = new MFXPopup();

        vbxPanel = createControlPanel();

        result.setContent(vbxPanel);
        return result;
    }

    private VBox createControlPanel() {
        final VBox result = new VBox();

        result.setFillWidth(true);
        result.setPadding(new Insets(3));
        result.setAlignment(Pos.CENTER_LEFT);
        result.getStyleClass().add("popup-pane");

        ShadowManager.pop(result);

        MaterialIcon addOrganizationIcon = new MaterialIcon(IconCode.PERSON_ADD);
        addOrganizationIcon.setIconSize(22);
        addOrganizationIcon.setFill(Theme.TEXT_HIGH());
        btnAddOrganization = new MFXButton("Мастер создания организации");
        btnAddOrganization.getStyleClass().add("menu-button");
        btnAddOrganization.setAlignment(Pos.CENTER_LEFT);
        btnAddOrganization.setMaxWidth(Double.MAX_VALUE);
        btnAddOrganization.setPadding(new Insets(2, 3, 3, 3));
        btnAddOrganization.setGraphic(addOrganizationIcon);
        btnAddOrganization.setContentDisplay(ContentDisplay.LEFT);
        // Hides the menu, then opens the creation dialog with the whole tree flattened by
        // convertToList. schema must be set by then, because convertToList is called on it
        // directly. Confirming the dialog only fires HoldingSchemaOrganizationCreatedEvent with
        // the new organization; this handler does not insert it into the tree.
        btnAddOrganization.setOnAction(e -> {
            menuPopup.hide();

            final AddOrganizationDialog dialog = new AddOrganizationDialog(parentView.getValue(), FXCollections.observableArrayList(schema.getValue().convertToList()));
            dialog.setAction(ev -> fireEvent(new HoldingSchemaOrganizationCreatedEvent(dialog.getOrganization())));
            dialog.show();
        });

        MaterialIcon networkIcon = new MaterialIcon(IconCode.SYNC_ALT);
        networkIcon.setIconSize(22);
        networkIcon.setFill(Theme.TEXT_HIGH());
        btnNetwork = new MFXButton("Сети");
        btnNetwork.getStyleClass().add("menu-button");
        btnNetwork.setAlignment(Pos.CENTER_LEFT);
        btnNetwork.setMaxWidth(Double.MAX_VALUE);
        btnNetwork.setPadding(new Insets(2, 3, 3, 3));
        btnNetwork.setGraphic(networkIcon);
        btnNetwork.setContentDisplay(ContentDisplay.LEFT);
        // Flipping the flag is enough, because the networksEnabled listener runs the panel
        // animation.
        btnNetwork.setOnAction(e -> {
            menuPopup.hide();
            networksEnabled.set(!networksEnabled.get());
        });

        MaterialIcon archiveIcon = new MaterialIcon(IconCode.INVENTORY_2);
        archiveIcon.setIconSize(22);
        archiveIcon.setFill(Theme.TEXT_HIGH());
        btnArchived = new MFXButton("Архивные организации");
        btnArchived.getStyleClass().add("menu-button");
        btnArchived.setAlignment(Pos.CENTER_LEFT);
        btnArchived.setMaxWidth(Double.MAX_VALUE);
        btnArchived.setPadding(new Insets(2, 3, 3, 3));
        btnArchived.setGraphic(archiveIcon);
        btnArchived.setContentDisplay(ContentDisplay.LEFT);
        // Only fires the event. Showing the archived organizations is left to its handlers, which
        // can use getArchivedOrganizations.
        btnArchived.setOnAction(e -> {
            menuPopup.hide();
            fireEvent(new HoldingSchemaShowArchivedOrganizationsEvent());
        });

        result.getChildren().addAll(
                btnAddOrganization,
                btnNetwork,
                btnArchived
        );

        return result;
    }

    private MFXButton createSendToArchive() {
        final MaterialIcon deleteIcon = new MaterialIcon(IconCode.DELETE);
        deleteIcon.setIconSize(55);
        deleteIcon.setFill(Color.web("#FFFFFF"));

        final MFXButton result = new MFXButton();
        result.getStyleClass().add("delete-button");
        result.setGraphic(deleteIcon);
        result.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);

        // Accepts only MOVE transfers whose dragboard string equals TAB_DRAG_KEY. Other drags are
        // left unconsumed, so no transfer mode is accepted here for them.
        result.setOnDragOver((DragEvent event) -> {
            final Dragboard dragboard = event.getDragboard();
            if (dragboard.hasString() && TAB_DRAG_KEY.equals(dragboard.getString())) {
                event.acceptTransferModes(TransferMode.MOVE);
                event.consume();
            }
        });

        // The drop needs a string on the dragboard and a HoldingSchemaItem as gesture source. The
        // key is not compared again here, because a drop is delivered only after drag-over has
        // accepted the transfer.
        result.setOnDragDropped((DragEvent event) -> {
            final Dragboard db = event.getDragboard();

            boolean success = false;
            if (db.hasString()) {
                final Object gestureSource = event.getGestureSource();
                if(gestureSource instanceof HoldingSchemaItem source) {
                    final ArchiveOrganizationDialog dialog = new ArchiveOrganizationDialog(getParentView());
                    // The archive event carries the dragged item's organization and the dialog's
                    // include-descendants choice, read when the dialog action runs.
                    dialog.setAction(ev -> fireEvent(new HoldingSchemaMoveOrganizationToArchiveEvent(source.getItem(), dialog.isIncludeDescendants())));
                    dialog.show();

                    // Success means the dialog was opened, not that the user confirmed archiving,
                    // so the drag source sees a completed drop either way.
                    success = true;
                }
            }
            event.setDropCompleted(success);
            event.consume();
        });

        StackPane.setAlignment(result, Pos.BOTTOM_LEFT);
        StackPane.setMargin(result, new Insets(0, 0, 15, 5));

        return result;
    }

    private void updateNetworksVisibility(boolean visible) {
        // A new animation object is built for each toggle, given this control, the networks
        // column, the panel and the target state.
        final OrganizationSchemaSideAnimation anim = new OrganizationSchemaSideAnimation(this, vbxNetworks, network, visible);
        anim.play();
    }

    private void initializeEvents() {
        // Связываем видимость кнопки удаления со статусом drag'n'drop
        btnSendToArchive.visibleProperty().bind(dragActive);

        listenerManager.addChangeListener(
                schema,
                (obs, ov, nv) -> updateSchema(nv)
        );

        listenerManager.addChangeListener(
                selectedOrganization,
                (obs, ov, nv) -> updateSelectedOrganization(ov, nv)
        );

        listenerManager.addChangeListener(
                networksEnabled,
                (obs, ov, nv) -> updateNetworksVisibility(nv)
        );

        // Back and home are shown only while there is history to return to, and both are
        // recomputed on any change to the list.
        history.getValue().addListener(listenerManager.createWeakListChangeListener(c -> {
            btnBack.setVisible(history.getValue().size() > 0);
            btnHome.setVisible(history.getValue().size() > 0);
        }));

        // These menu entries exist only in EDIT mode. managed follows visible, so hidden entries
        // leave no gap in the pop-up.
        btnAddOrganization.visibleProperty().bind(Bindings.createBooleanBinding(() -> getMode() == EditingMode.EDIT, mode));
        btnAddOrganization.managedProperty().bind(btnAddOrganization.visibleProperty());

        btnArchived.visibleProperty().bind(Bindings.createBooleanBinding(() -> getMode() == EditingMode.EDIT, mode));
        btnArchived.managedProperty().bind(btnArchived.visibleProperty());

        // Selection requests arriving as HoldingSchemaSelectedItemChangedEvent on this control go
        // through selectOrganization, which records history.
        addEventHandler(HoldingSchemaSelectedItemChangedEvent.HOLDING_SCHEMA_SELECTED_ITEM_CHANGED_EVENT_TYPE, event -> selectOrganization((HoldingSchemaSelectedItemChangedEvent) event));
    }

    private void updateSchema(OrganizationViewModel nv) {
        // Selecting the new root triggers updateSelectedOrganization, so the canvas is redrawn
        // from the top of the new tree.
        selectedOrganization.setValue(nv);

        // Очищаем историю выбора
        history.getValue().clear();
    }

    private void updateSelectedOrganization(OrganizationViewModel ov, OrganizationViewModel nv) {
        // Only the new value is used; ov is ignored.
        root.setItem(nv);
    }

    private void selectOrganization(HoldingSchemaSelectedItemChangedEvent e) {
        // Reselecting the current organization, by reference, is ignored, so it is not pushed onto
        // history.
        if (selectedOrganization.getValue() == e.getOrganization()) return;

        // The current selection goes to the front of history before it changes.
        history.getValue().add(0, getSelectedOrganization());

        // A null organization in the event means go to the tree root.
        selectedOrganization.setValue(e.getOrganization() != null ? e.getOrganization() : schema.getValue());
    }

    /**
     * Returns a new list on each call, empty when there is no schema. The schema root itself is
     * never tested; only its descendants are collected, in depth-first pre-order.
     */
    public ObservableList<OrganizationViewModel> getArchivedOrganizations() {
        if(schema.getValue() == null) return FXCollections.observableArrayList();

        final ObservableList<OrganizationViewModel> terminals = FXCollections.observableArrayList();

        for (OrganizationViewModel child : schema.getValue().getChildren())
            terminals.addAll(collectArchived(child));

        return terminals;
    }

    /**
     * Pre-order walk: an archived node comes before its archived descendants, and children of
     * archived nodes are still visited. For archived A with children archived B and active C, the
     * result is [A, B].
     */
    private ObservableList<OrganizationViewModel> collectArchived(OrganizationViewModel terminal) {
        final ObservableList<OrganizationViewModel> terminals = FXCollections.observableArrayList();

        if (terminal.isArchived()) terminals.add(terminal);

        for (OrganizationViewModel child : terminal.getChildren())
            terminals.addAll(collectArchived(child));

        return terminals;
    }

    /**
     * Unlike getArchivedOrganizations, this includes the schema root when the root is not
     * archived. Descendants of archived nodes are still visited, so an active child under an
     * archived parent is listed.
     */
    public ObservableList<OrganizationViewModel> getActiveOrganizations() {
        if(schema.getValue() == null) return FXCollections.observableArrayList();

        final ObservableList<OrganizationViewModel> terminals = FXCollections.observableArrayList();

        if (!schema.getValue().isArchived()) terminals.add(schema.getValue());

        for (OrganizationViewModel child : schema.getValue().getChildren())
            terminals.addAll(collectActive(child));

        return terminals;
    }

    /**
     * Same walk as collectArchived with the archived test inverted.
     */
    private ObservableList<OrganizationViewModel> collectActive(OrganizationViewModel terminal) {
        final ObservableList<OrganizationViewModel> terminals = FXCollections.observableArrayList();

        if (!terminal.isArchived()) terminals.add(terminal);

        for (OrganizationViewModel child : terminal.getChildren())
            terminals.addAll(collectActive(child));

        return terminals;
    }

    /**
     * Appends the organization as the last child of the node whose id equals parentId. If there is
     * no schema or no node matches, nothing happens. Only the model list changes here; no tree
     * item is refreshed.
     */
    public void addOrganization(OrganizationViewModel organization, int parentId) {
        if (schema.getValue() == null) return;

        OrganizationViewModel parent = findTerminal(schema.getValue(), parentId);

        if (parent != null) parent.getChildren().add(organization);
    }

    /**
     * Depth-first pre-order search by id. With duplicate ids, the first match in that order wins;
     * returns null when nothing matches.
     */
    private OrganizationViewModel findTerminal(OrganizationViewModel terminal, int terminalId) {
        if (terminal.getId() == terminalId) return terminal;

        for (OrganizationViewModel child : terminal.getChildren()) {
            OrganizationViewModel result = findTerminal(child, terminalId);

            if (result != null) return result;
        }

        return null;
    }

    // Обработчики событий окна
    public final void setOnOrganizationCreated(javafx.event.EventHandler<? super HoldingSchemaOrganizationCreatedEvent> value) {
        // Each setOn method adds one more handler with addEventHandler rather than replacing the
        // previous one, so calling a setter twice makes both handlers run.
        addEventHandler(HoldingSchemaOrganizationCreatedEvent.HOLDING_SCHEMA_ORGANIZATION_CREATED_EVENT_TYPE, value);
    }

    public final void setOnOrganizationEdited(javafx.event.EventHandler<? super HoldingSchemaOrganizationEditedEvent> value) {
        addEventHandler(HoldingSchemaOrganizationEditedEvent.HOLDING_SCHEMA_ORGANIZATION_EDITED_EVENT_TYPE, value);
    }

    public final void setOnOrderChanged(javafx.event.EventHandler<? super HoldingSchemaOrderChangedEvent> value) {
        addEventHandler(HoldingSchemaOrderChangedEvent.HOLDING_SCHEMA_ORDER_CHANGED_EVENT_TYPE, value);
    }

    public final void setOnNetworkCreated(javafx.event.EventHandler<? super HoldingSchemaNetworkCreatedEvent> value) {
        addEventHandler(HoldingSchemaNetworkCreatedEvent.HOLDING_SCHEMA_NETWORK_CREATED_EVENT_TYPE, value);
    }

    public final void setOnNetworkEdited(javafx.event.EventHandler<? super HoldingSchemaNetworkEditedEvent> value) {
        addEventHandler(HoldingSchemaNetworkEditedEvent.HOLDING_SCHEMA_NETWORK_EDITED_EVENT_TYPE, value);
    }

    public final void setOnNetworkArchived(javafx.event.EventHandler<? super HoldingSchemaNetworkArchivedEvent> value) {
        addEventHandler(HoldingSchemaNetworkArchivedEvent.HOLDING_SCHEMA_NETWORK_ARCHIVED_EVENT_TYPE, value);
    }

    public final void setOnNetworkUnarchived(javafx.event.EventHandler<? super HoldingSchemaNetworkUnarchivedEvent> value) {
        addEventHandler(HoldingSchemaNetworkUnarchivedEvent.HOLDING_SCHEMA_NETWORK_UNARCHIVED_EVENT_TYPE, value);
    }

    public final void setOnMoveOrganizationToArchive(javafx.event.EventHandler<? super HoldingSchemaMoveOrganizationToArchiveEvent> value) {
        addEventHandler(HoldingSchemaMoveOrganizationToArchiveEvent.HOLDING_SCHEMA_MOVE_ORGANIZATION_TO_ARCHIVE_EVENT_TYPE, value);
    }

    public final void setOnOrganizationUnarchived(javafx.event.EventHandler<? super ArchivedOrganizationDialogGlobalUnarchiveEvent> value) {
        addEventHandler(ArchivedOrganizationDialogGlobalUnarchiveEvent.ARCHIVED_ORGANIZATION_DIALOG_GLOBAL_UNARCHIVE_EVENT_TYPE, value);
    }

    public final void setOnShowArchivedOrganizations(javafx.event.EventHandler<? super HoldingSchemaShowArchivedOrganizationsEvent> value) {
        addEventHandler(HoldingSchemaShowArchivedOrganizationsEvent.HOLDING_SCHEMA_SHOW_ARCHIVED_ORGANIZATIONS_EVENT_TYPE, value);
    }

    /**
     * The single item node that shows the current selection; its organization changes but the node
     * object stays the same.
     */
    public HoldingSchemaItem getRoot() {
        return root;
    }

    // region Общедоступные методы
    public void update(HoldingSchemaItem item) {
        // Re-syncs one tree node with its model. A null item or an item with no organization is
        // ignored.
        if(item == null) return;

        var terminal = item.getItem();

        if(terminal == null) return;

        // schemaParent is where the node sits on screen, currentParent is where the model puts it,
        // and the two are compared by reference.
        OrganizationViewModel schemaParent = item.getParentSchemaItem() == null ? null : item.getParentSchemaItem().getItem();
        OrganizationViewModel currentParent = item.getItem().getParent();

        // Если родитель изменился, переносим узел к новому родителю
        if (schemaParent != null && currentParent != schemaParent) {
            // Detaches from the displayed parent, then attaches under the item showing the model
            // parent if one is in the visible tree. If no such item is found, the node stays
            // detached.
            item.getParentSchemaItem().removeChild(item);

            HoldingSchemaItem parentItem = findItem(root, currentParent);

            if (parentItem != null) parentItem.appendChild(item);
        }

        // Refresh runs whether or not the node was moved.
        item.refresh();
    }

    /**
     * Searches only items already built under root, so organizations outside the visible subtree
     * are not found.
     */
    public HoldingSchemaItem findItem(OrganizationViewModel targetOrganization) {
        return findItem(root, targetOrganization);
    }

    public void archive(OrganizationViewModel organization, boolean includeDescendants) {
        // Marks the organization archived. Unless descendants are included, its direct children
        // are moved up into its parent's child list. Example: P has children [X, Y] and X has
        // children [C1, C2]; archive(X, false) keeps X in P with the flag set, gives P the
        // children [X, Y, C1, C2] and leaves X with none. For the schema root, which has no
        // parent, the children stay where they are.
        organization.setArchived(true);

        final OrganizationViewModel parent = findParent(organization);
        HoldingSchemaItem parentItem = null;
        if (parent != null) parentItem = findItem(parent);

        if (!includeDescendants && organization.getChildren().size() > 0 && parent != null) {
            for (OrganizationViewModel child : organization.getChildren())
                parent.getChildren().add(child);

            // The clear comes after the copy loop, because the loop reads this organization's
            // child list.
            organization.getChildren().clear();
        }

        // Only the parent's node is refreshed; if the parent is not in the visible tree, nothing
        // is redrawn.
        if (parentItem != null) parentItem.refresh();
    }

    public void unarchive(OrganizationViewModel organization, OrganizationViewModel parent) {
        // Clears the archived flag and appends the organization to the given parent's children
        // unless it is already there. The contains check stops an organization archived in place
        // from being listed twice. parent must not be null, because getChildren is called on it
        // directly.
        organization.setArchived(false);

        if (!parent.getChildren().contains(organization))
            parent.getChildren().add(organization);

        HoldingSchemaItem item = findItem(parent);

        if (item != null) item.refresh();
    }

    private OrganizationViewModel findParent(OrganizationViewModel childTerminal) {
        // Returns null while there is no schema, and also for the schema root itself, since it is
        // not anyone's child.
        if (schema.getValue() == null) return null;

        return findParentRecursively(schema.getValue(), childTerminal);
    }

    /**
     * At each level, all direct children are checked by id before any subtree is searched. A null
     * child list counts as no children, and the first parent found wins.
     */
    private OrganizationViewModel findParentRecursively(OrganizationViewModel current, OrganizationViewModel target) {
        if (current == null) return null;
        if (current.getChildren() != null) {
            for (OrganizationViewModel child : current.getChildren())
                if (child.getId() == target.getId()) return current;

            for (OrganizationViewModel child : current.getChildren()) {
                OrganizationViewModel parent = findParentRecursively(child, target);
                if (parent != null) return parent;
            }
        }

        return null;
    }

    /**
     * Matches by id rather than by reference, walking getItems depth-first and skipping any child
     * node that is not a HoldingSchemaItem.
     */
    private HoldingSchemaItem findItem(HoldingSchemaItem item, OrganizationViewModel targetOrganization) {
        if (item == null) return null;
        if (item.getItem() != null && item.getItem().getId() == targetOrganization.getId()) return item;

        for (Node child : item.getItems())
            if (child instanceof HoldingSchemaItem) {
                HoldingSchemaItem result = findItem((HoldingSchemaItem) child, targetOrganization);

                if (result != null) return result;
            }

        return null;
    }

    public void showMenu() {
        // Opens the same pop-up as the menu button, but aligned to the top instead of the bottom.
        menuPopup.show(btnMenu, new Alignment(HPos.LEFT, VPos.TOP), 0, 0);
    }
    // endregion

    public record NetworkMember(OrganizationViewModel organization, TerminalViewModel terminal) {
    }
}
