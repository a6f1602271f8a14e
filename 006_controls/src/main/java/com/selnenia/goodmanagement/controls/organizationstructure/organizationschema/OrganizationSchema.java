/*
 * Shows an organization's tree of terminals in a zoomable canvas, with a details column that
 * slides in at the left, a popup menu, and template and level panes that fade in to replace the
 * canvas. Setting schema selects its root. Selection events from nested items push the old
 * selection onto a back history and change selectedTerminal. Every change of selectedTerminal is
 * passed to the root item, which redraws from it. The public methods addTerminal, archive,
 * unarchive and update edit the view-model tree directly and then refresh the matching items. User
 * actions that need outside handling, such as creating, archiving or listing archived posts, are
 * fired as events that callers subscribe to through the setOn methods.
 */
package com.selnenia.goodmanagement.controls.organizationstructure.organizationschema;

import com.selnenia.goodmanagement.api.enums.HierarchyAccess;
import com.selnenia.goodmanagement.api.enums.TerminalState;
import com.selnenia.goodmanagement.classes.application.ApplicationTerminal;
import com.selnenia.goodmanagement.classes.models.OrganizationViewModel;
import com.selnenia.goodmanagement.classes.models.OrgschemeTemplateViewModel;
import com.selnenia.goodmanagement.classes.models.TerminalLevelViewModel;
import com.selnenia.goodmanagement.classes.models.TerminalViewModel;
import com.selnenia.goodmanagement.classes.tools.WeakListenerManager;
import com.selnenia.goodmanagement.controls.ZoomableScrollPane;
import com.selnenia.goodmanagement.controls.animations.basic.FadeInOutAnimation;
import com.selnenia.goodmanagement.controls.animations.organizationstructure.OrganizationSchemaSideAnimation;
import com.selnenia.goodmanagement.controls.dialogs.AddTerminalDialog;
import com.selnenia.goodmanagement.controls.dialogs.ArchiveTerminalDialog;
import com.selnenia.goodmanagement.controls.enums.EditingMode;
import com.selnenia.goodmanagement.controls.events.ArchivedTerminalDialogGlobalUnarchiveEvent;
import com.selnenia.goodmanagement.controls.events.OrganizationSchemaDetailedItemChangedEvent;
import com.selnenia.goodmanagement.controls.events.OrganizationSchemaLevelSavedEvent;
import com.selnenia.goodmanagement.controls.events.OrganizationSchemaMoveTerminalToArchiveEvent;
import com.selnenia.goodmanagement.controls.events.OrganizationSchemaOrderChangedEvent;
import com.selnenia.goodmanagement.controls.events.OrganizationSchemaSelectedItemChangedEvent;
import com.selnenia.goodmanagement.controls.events.OrganizationSchemaShowArchivedTerminalsEvent;
import com.selnenia.goodmanagement.controls.events.OrganizationSchemaShowDirectiveEvent;
import com.selnenia.goodmanagement.controls.events.OrganizationSchemaTemplateAttachedEvent;
import com.selnenia.goodmanagement.controls.events.OrganizationSchemaTemplateCreatedEvent;
import com.selnenia.goodmanagement.controls.events.OrganizationSchemaTemplateSavedEvent;
import com.selnenia.goodmanagement.controls.events.OrganizationSchemaTemplateSelectedEvent;
import com.selnenia.goodmanagement.controls.events.OrganizationSchemaTerminalCreatedEvent;
import com.selnenia.goodmanagement.controls.events.OrganizationSchemaTerminalEditedEvent;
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
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.Property;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.geometry.Bounds;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.geometry.VPos;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.control.ContentDisplay;
import javafx.scene.input.Dragboard;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;

import jiconfont.icons.google_material_design_icons.GoogleMaterialDesignIcons;
import jiconfont.javafx.IconNode;

public class OrganizationSchema extends StackPane {

    //region Поля
    private final Property<ApplicationTerminal> viewerTerminal = new SimpleObjectProperty<>(null);
    private final Property<StackPane> parentView = new SimpleObjectProperty<>(null);
    /**
     * Starts in VIEW. The post-creation and archived-posts menu entries are shown only while this
     * is EDIT (see the bindings in initializeEvents).
     */
    private final Property<EditingMode> mode = new SimpleObjectProperty<>(EditingMode.VIEW);
    /**
     * Root of the whole tree. Each change moves the selection to the new root and clears the back
     * history. While it is null, the archive and active lookups return empty lists and addTerminal
     * does nothing.
     */
    private final Property<TerminalViewModel> schema = new SimpleObjectProperty<>(null);
    private final Property<OrganizationViewModel> holding = new SimpleObjectProperty<>(null);
    /**
     * Handed as-is to AddTerminalDialog; null until a caller sets it.
     */
    private final Property<ObservableList<TerminalLevelViewModel>> levels = new SimpleObjectProperty<>(null);
    private final Property<ObservableList<OrgschemeTemplateViewModel>> templates = new SimpleObjectProperty<>(FXCollections.observableArrayList());
    /**
     * Terminal drawn at the top of the canvas. It differs from schema once the user drills into a
     * subtree, and each change is forwarded to root.setItem.
     */
    private final Property<TerminalViewModel> selectedTerminal = new SimpleObjectProperty<>(null);
    /**
     * Terminal shown in the details column. It is bound one-way into details and has no public
     * setter, so only selectDetails changes it.
     */
    private final Property<TerminalViewModel> detailedTerminal = new SimpleObjectProperty<>(null);
    /**
     * Drives the visibility of the archive drop button; it is changed only through setDragActive
     * from outside this class.
     */
    private final BooleanProperty dragActive = new SimpleBooleanProperty(false);

    private final Property<HierarchyAccess> inspectionLevel = new SimpleObjectProperty<>(HierarchyAccess.None);
    private final BooleanProperty inspectionLevelOrganization = new SimpleBooleanProperty(false);
    private final Property<HierarchyAccess> editingAllowed = new SimpleObjectProperty<>(HierarchyAccess.None);
    private final BooleanProperty editingAllowedOrganization = new SimpleBooleanProperty(false);
    private final BooleanProperty creationAllowed = new SimpleBooleanProperty(false);
    private final BooleanProperty viewArchiveAllowed = new SimpleBooleanProperty(false);
    private final BooleanProperty levelEditAllowed = new SimpleBooleanProperty(false);
    /**
     * Previously selected terminals, newest at index 0. The list object itself is never replaced
     * here, so the change listener attached in initializeEvents stays on the live list.
     */
    private final Property<ObservableList<TerminalViewModel>> history = new SimpleObjectProperty<>(FXCollections.observableArrayList());
    /**
     * Bound to the zoom pane's scale in createSchemaDisplay, so it only mirrors the zoom; calling
     * set on a bound JavaFX property throws.
     */
    private final DoubleProperty scale = new SimpleDoubleProperty(1);
    /**
     * True only while the details column is animating; it is exposed read-only so nested controls
     * can observe it but not change it.
     */
    private final BooleanProperty tooltipsDisabled = new SimpleBooleanProperty(false);
    //endregion

    //region Элементы
    private StackPane stcSchema;
    private VBox vbxContent;
    private VBox vbxPanel;
    private MFXScrollPane scrScheme;
    private HBox hbxSchema;
    private HBox hbxCanvas;
    private VBox vbxDetails;
    private MFXButton btnMenu;
    private MFXButton btnHome;
    private MFXButton btnBack;
    private MFXButton btnAddTerminal;
    private MFXButton btnLevels;
    private MFXButton btnTemplates;
    private MFXButton btnArchived;
    private MFXButton btnSendToArchive;
    private MFXPopup menuPopup;
    /**
     * Top item of the drawn tree; it is given its terminal through selectedTerminal, not at
     * construction.
     */
    private OrganizationSchemaItem root;
    private OrganizationSchemaDetails details;
    private OrganizationSchemaTemplates templatesControl;
    private OrganizationSchemaLevels levelsControl;
    //endregion

    //region Свойтва
    public Property<ApplicationTerminal> viewerTerminalProperty() {
        return viewerTerminal;
    }

    public ApplicationTerminal getViewerTerminal() {
        return viewerTerminal.getValue();
    }

    public void setViewerTerminal(ApplicationTerminal value) {
        viewerTerminalProperty().setValue(value);
    }

    public Property<StackPane> parentViewProperty() {
        return parentView;
    }

    public StackPane getParentView() {
        return parentView.getValue();
    }

    public Property<EditingMode> modeProperty() {
        return mode;
    }

    public EditingMode getMode() {
        return mode.getValue();
    }

    public void setMode(EditingMode value) {
        modeProperty().setValue(value);
    }

    public Property<TerminalViewModel> schemaProperty() {
        return schema;
    }

    public TerminalViewModel getSchema() {
        return schema.getValue();
    }

    public void setSchema(TerminalViewModel value) {
        schema.setValue(value);
    }

    public Property<OrganizationViewModel> holdingProperty() {
        return holding;
    }

    public OrganizationViewModel getHolding() {
        return holding.getValue();
    }

    public void setHolding(OrganizationViewModel value) {
        holdingProperty().setValue(value);
    }

    public Property<ObservableList<TerminalLevelViewModel>> levelsProperty() {
        return levels;
    }

    public ObservableList<TerminalLevelViewModel> getLevels() {
        return levels.getValue();
    }

    public void setLevels(ObservableList<TerminalLevelViewModel> value) {
        levels.setValue(value);
    }

    public Property<ObservableList<OrgschemeTemplateViewModel>> templatesProperty() {
        return templates;
    }

    public ObservableList<OrgschemeTemplateViewModel> getTemplates() {
        return templates.getValue();
    }

    public void setTemplates(ObservableList<OrgschemeTemplateViewModel> value) {
        templatesProperty().setValue(value);
    }

    public Property<TerminalViewModel> selectedTerminalProperty() {
        return selectedTerminal;
    }

    public TerminalViewModel getSelectedTerminal() {
        return selectedTerminal.getValue();
    }

    public void setSelectedTerminal(TerminalViewModel value) {
        selectedTerminal.setValue(value);
    }

    public Property<TerminalViewModel> detailedTerminalProperty() {
        return detailedTerminal;
    }

    public TerminalViewModel getDetailedTerminal() {
        return detailedTerminal.getValue();
    }


    public final BooleanProperty dragActiveProperty() {
        return dragActive;
    }

    public boolean isDragActive() {
        return dragActive.get();
    }

    public void setDragActive(boolean value) {
        dragActive.set(value);
    }

    public Property<HierarchyAccess> inspectionLevelProperty() {
        return inspectionLevel;
    }

    public HierarchyAccess getInspectionLevel() {
        return inspectionLevel.getValue();
    }

    public void setInspectionLevel(HierarchyAccess value) {
        inspectionLevelProperty().setValue(value);
    }

    public BooleanProperty inspectionLevelOrganizationProperty() {
        return inspectionLevelOrganization;
    }

    public boolean isInspectionLevelOrganization() {
        return inspectionLevelOrganization.get();
    }

    public void setInspectionLevelOrganization(boolean value) {
        inspectionLevelOrganizationProperty().set(value);
    }

    public Property<HierarchyAccess> editingAllowedProperty() {
        return editingAllowed;
    }

    public HierarchyAccess getEditingAllowed() {
        return editingAllowed.getValue();
    }

    public void setEditingAllowed(HierarchyAccess value) {
        editingAllowedProperty().setValue(value);
    }

    public BooleanProperty editingAllowedOrganizationProperty() {
        return editingAllowedOrganization;
    }

    public boolean isEditingAllowedOrganization() {
        return editingAllowedOrganization.get();
    }

    public void setEditingAllowedOrganization(boolean value) {
        editingAllowedOrganizationProperty().set(value);
    }

    public BooleanProperty creationAllowedProperty() {
        return creationAllowed;
    }

    public boolean isCreationAllowed() {
        return creationAllowed.get();
    }

    public void setCreationAllowed(boolean value) {
        creationAllowedProperty().set(value);
    }

    public BooleanProperty viewArchiveAllowedProperty() {
        return viewArchiveAllowed;
    }

    public boolean isViewArchiveAllowed() {
        return viewArchiveAllowed.get();
    }

    public void setViewArchiveAllowed(boolean value) {
        viewArchiveAllowedProperty().set(value);
    }

    public BooleanProperty levelEditAllowedProperty() {
        return levelEditAllowed;
    }

    public boolean isLevelEditAllowed() {
        return levelEditAllowed.get();
    }

    public void setLevelEditAllowed(boolean value) {
        levelEditAllowedProperty().set(value);
    }

    public DoubleProperty scaleProperty() {
        return scale;
    }

    public ReadOnlyBooleanProperty tooltipsDisabledProperty() {
        return tooltipsDisabled;
    }

    public boolean isTooltipDisabled() {
        return tooltipsDisabled.get();
    }
    //endregion

    public OrganizationSchema(StackPane parent) {
        // The parent is stored first because the dialogs opened from the menu and from the drop
        // target are created on getParentView. The next three calls must keep their order, since
        // initializeEvents binds to buttons that createUserInterface builds.
        parentView.setValue(parent);
        initialize();
        createUserInterface();
        initializeEvents();
    }

    private void initialize() {
        // requireNonNull makes a missing stylesheet fail here with an exception instead of passing
        // null to getResource's result.
        getStylesheets().add(Objects.requireNonNull(getClass().getResource("OrganizationSchema.css")).toExternalForm());
        getStyleClass().setAll("organization-schema");
    }

    //region Визуальные составляющие
    private void createUserInterface() {
        vbxContent = new VBox();
        hbxSchema = createSchema();
        vbxContent.getChildren().addAll(hbxSchema);
        getChildren().addAll(vbxContent);
    }

    private HBox createSchema() {
        HBox result = new HBox();
        VBox.setVgrow(result,Priority.ALWAYS);
        result.setFillHeight(true);

        stcSchema = createSchemaPane();
        vbxDetails = createDetails();
        // The details column is added before the schema pane so that it sits on the left of the
        // canvas.
        result.getChildren().addAll(vbxDetails, stcSchema);

        return result;
    }

    private StackPane createSchemaPane() {
        StackPane result = new StackPane();
        HBox.setHgrow(result, Priority.ALWAYS);

        scrScheme = createSchemaDisplay();
        templatesControl = createTemplates();
        levelsControl = createLevels();
        btnMenu = createMenu();
        btnBack = createBackButton();
        btnSendToArchive = createSendToArchive();
        // StackPane paints later children over earlier ones, so the three buttons float above the
        // canvas and the two hidden panes lie beneath it; visibility decides which pane is seen.
        result.getChildren().addAll(templatesControl, levelsControl, scrScheme, btnMenu, btnBack, btnSendToArchive);

        return result;
    }

    private MFXScrollPane createSchemaDisplay(){
        // Created with no item; it receives a terminal the first time selectedTerminal changes.
        root = new OrganizationSchemaItem(this, null, null);

        hbxCanvas = new HBox();
        hbxCanvas.setPadding(new Insets(50));
        hbxCanvas.getChildren().add(root);

        ZoomableScrollPane result = new ZoomableScrollPane(hbxCanvas);
        // Binding here keeps scale equal to the zoom pane's own scale; the value is read from this
        // class's scaleProperty.
        scale.bind(result.scaleProperty());
        HBox.setHgrow(result, Priority.ALWAYS);
        return result;
    }

    private VBox createDetails() {
        VBox result = new VBox();

        // Zero minimum and maximum width make the column take no space while closed;
        // OrganizationSchemaSideAnimation is given this container together with details when it
        // opens or closes.
        result.setMinWidth(0);
        result.setMaxWidth(0);


        details = new OrganizationSchemaDetails(this);
        // Hidden at start; selectDetails uses details.isVisible() to decide whether an animation
        // is needed.
        details.setVisible(false);
        details.itemProperty().bind(detailedTerminal);
        VBox.setVgrow(details, Priority.ALWAYS);

        result.getChildren().addAll(details);
        return result;
    }

    private MFXButton createBackButton() {
        IconNode upIcon = new IconNode(GoogleMaterialDesignIcons.ARROW_BACK);
        upIcon.setIconSize(22);
        upIcon.setFill(Theme.TEXT_HIGH());

        MFXButton result = new MFXButton();
        result.setVisible(false);
        result.setPadding(new Insets(2, 3, 3, 3));
        result.setGraphic(upIcon);
        result.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        // Pops the newest history entry. For example, with history [A, R], pressing back selects A
        // and leaves [R]; with an empty history the click does nothing.
        result.setOnAction(e -> {
            if (history.getValue().size() == 0)
                return;
            var terminal = history.getValue().get(0);
            history.getValue().remove(0);

            // The value is set directly rather than through a selection event, so selectTerminal
            // does not push the current terminal again.
            selectedTerminal.setValue(terminal);
        });

        StackPane.setAlignment(result, Pos.TOP_LEFT);
        StackPane.setMargin(result, new Insets(5, 0, 0, 5));

        return result;
    }

    private MFXButton createSendToArchive(){
        MaterialIcon upIcon = new MaterialIcon(IconCode.DELETE);
        upIcon.setIconSize(55);
        upIcon.setFill(Color.web("#FFFFFF"));

        MFXButton result = new MFXButton();

        result.getStyleClass().add("delete-button");
        result.setGraphic(upIcon);
        result.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        // Accepts a MOVE only when the dragboard string equals TAB_DRAG_KEY. The event is consumed
        // only in that case, so other drags pass through untouched.
        result.setOnDragOver(event -> {
            Dragboard dragboard = event.getDragboard();
            if (dragboard.hasString() && TAB_DRAG_KEY.equals(dragboard.getString())) {
                event.acceptTransferModes(TransferMode.MOVE);
                event.consume();
            }
        });

        result.setOnDragDropped(event -> {
            Dragboard db = event.getDragboard();
            boolean success = false;

            // The drop requires a string on the dragboard and a gesture started by an
            // OrganizationSchemaItem; the dragged terminal is taken from that item.
            if (db.hasString() && event.getGestureSource() instanceof OrganizationSchemaItem) {
                var dialog = new ArchiveTerminalDialog(getParentView());
                var source = (OrganizationSchemaItem) event.getGestureSource();
                // The archive event fires only when the dialog's action runs, carrying the user's
                // include-descendants choice. The tree is not changed here; listeners decide, for
                // example by calling archive.
                dialog.setAction(ev ->  fireEvent(new OrganizationSchemaMoveTerminalToArchiveEvent(source.getItem(), dialog.isIncludeDescendants())));
                dialog.show();
                success = true;
            }

            // The drop is reported complete as soon as the dialog opens, before the user confirms.
            event.setDropCompleted(success);
            event.consume();
        });

        StackPane.setAlignment(result, Pos.BOTTOM_LEFT);
        StackPane.setMargin(result, new Insets(0, 0, 15, 5));

        return result;
    }

    private MFXButton createMenu() {
        MaterialIcon icon = new MaterialIcon(IconCode.APPS);
        icon.setIconSize(32);
        icon.setFill(Theme.TEXT_HIGH());

        MFXButton result = new MFXButton();
        result.setPadding(Insets.EMPTY);
        result.setGraphic(icon);
        result.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        // Starts hidden and nothing here shows it; showMenu can still open the popup anchored to
        // it.
        result.setVisible(false);

        menuPopup = createMenuPopup();

        // Anchors the popup by its left-bottom corner at the button; showMenu uses left-top
        // instead.
        result.setOnAction(e -> menuPopup.show(result, new Alignment(HPos.LEFT, VPos.BOTTOM), 0, 0));
        StackPane.setMargin(result, new Insets(5, 15, 0,0));
        StackPane.setAlignment(result, Pos.TOP_RIGHT);

        return result;
    }

    private MFXPopup createMenuPopup(){
        MFXPopup result = new MFXPopup();

        vbxPanel = createControlPanel();
        result.setContent(vbxPanel);

        return result;
    }

    private VBox createControlPanel(){
        VBox result = new VBox();

        result.setFillWidth(true);
        result.setPadding(new Insets(3, 3, 3, 3));
        result.setAlignment(Pos.CENTER_LEFT);
        result.getStyleClass().add("popup-pane");

        // ShadowManager is applied to the popup panel, not to each entry.
        ShadowManager.pop(result);

        IconNode homeIcon = new IconNode(GoogleMaterialDesignIcons.HOME);
        homeIcon.setIconSize(22);
        homeIcon.setFill(Theme.TEXT_HIGH());

        btnHome = new MFXButton("Домой");
        btnHome.getStyleClass().add("menu-button");
        btnHome.setAlignment(Pos.CENTER_LEFT);
        btnHome.setMaxWidth(Double.MAX_VALUE);
        btnHome.setPadding(new Insets(2, 3, 3, 3));
        btnHome.setGraphic(homeIcon);
        btnHome.setContentDisplay(ContentDisplay.LEFT);
        btnHome.setOnAction(e ->
        {
            menuPopup.hide();

            // If the selection already equals schema, JavaFX fires no change event, so the root
            // item is not redrawn; the history is cleared either way.
            selectedTerminal.setValue(schema.getValue());
            history.getValue().clear();
        });

        MaterialIcon addTerminalIcon = new MaterialIcon(IconCode.PERSON_ADD);
        addTerminalIcon.setIconSize(22);
        addTerminalIcon.setFill(Theme.TEXT_HIGH());

        btnAddTerminal = new MFXButton("Мастер создания поста");
        btnAddTerminal.getStyleClass().add("menu-button");
        btnAddTerminal.setAlignment(Pos.CENTER_LEFT);
        btnAddTerminal.setMaxWidth(Double.MAX_VALUE);
        btnAddTerminal.setPadding(new Insets(2, 3, 3, 3));
        btnAddTerminal.setGraphic(addTerminalIcon);
        btnAddTerminal.setContentDisplay(ContentDisplay.LEFT);
        btnAddTerminal.setOnAction(e ->
        {
            menuPopup.hide();
            // Requires schema to be set, since convertToList is called on it. The dialog receives
            // a new observable list built from the flattened tree, together with the current
            // levels list.
            AddTerminalDialog dialog = new AddTerminalDialog(parentView.getValue(), FXCollections.observableArrayList(schema.getValue().convertToList()), levels.getValue());
            // The created terminal is not added to the tree here; a listener of the event must do
            // that, for example through addTerminal.
            dialog.setAction(ev -> fireEvent(new OrganizationSchemaTerminalCreatedEvent(dialog.getTerminal())));
            dialog.show();
        });

        MaterialIcon levelsIcon = new MaterialIcon(IconCode.VIEW_LIST);
        levelsIcon.setIconSize(22);
        levelsIcon.setFill(Theme.TEXT_HIGH());

        btnLevels = new MFXButton("Уровни постов");
        btnLevels.getStyleClass().add("menu-button");
        btnLevels.setAlignment(Pos.CENTER_LEFT);
        btnLevels.setMaxWidth(Double.MAX_VALUE);
        btnLevels.setPadding(new Insets(2, 3, 3, 3));
        btnLevels.setGraphic(levelsIcon);
        btnLevels.setContentDisplay(ContentDisplay.LEFT);
        btnLevels.setOnAction(e ->
        {
            menuPopup.hide();
            // Arguments follow the same order as showSchema: the pane to show comes second and the
            // pane it replaces comes third. The levels pane returns to the canvas through
            // showSchema.
            FadeInOutAnimation anim = new FadeInOutAnimation(this, levelsControl, scrScheme);
            anim.play();
        });

        MaterialIcon templateIcon = new MaterialIcon(IconCode.GRADE);
        templateIcon.setIconSize(22);
        templateIcon.setFill(Theme.TEXT_HIGH());

        btnTemplates = new MFXButton("Шаблоны");
        btnTemplates.getStyleClass().add("menu-button");
        btnTemplates.setAlignment(Pos.CENTER_LEFT);
        btnTemplates.setMaxWidth(Double.MAX_VALUE);
        btnTemplates.setPadding(new Insets(2, 3, 3, 3));
        btnTemplates.setGraphic(templateIcon);
        btnTemplates.setContentDisplay(ContentDisplay.LEFT);
        btnTemplates.setOnAction(e ->
        {
            menuPopup.hide();
            FadeInOutAnimation anim = new FadeInOutAnimation(this, templatesControl, scrScheme);
            anim.play();
        });


        MaterialIcon archiveIcon = new MaterialIcon(IconCode.INVENTORY_2);
        archiveIcon.setIconSize(22);
        archiveIcon.setFill(Theme.TEXT_HIGH());

        btnArchived = new MFXButton("Архивные посты");
        btnArchived.getStyleClass().add("menu-button");
        btnArchived.setAlignment(Pos.CENTER_LEFT);
        btnArchived.setMaxWidth(Double.MAX_VALUE);
        btnArchived.setPadding(new Insets(2, 3, 3, 3));
        btnArchived.setGraphic(archiveIcon);
        btnArchived.setContentDisplay(ContentDisplay.LEFT);
        btnArchived.setOnAction(e ->
        {
            menuPopup.hide();
            // Opening the archive list is left to whoever handles this event; getArchivedTerminals
            // can supply the items.
            fireEvent(new OrganizationSchemaShowArchivedTerminalsEvent());
        });

        // Order of the entries in the popup. Entries whose visibility is bound later collapse out
        // of this order when hidden.
        result.getChildren().addAll(btnHome, btnAddTerminal, btnLevels, btnTemplates, btnArchived);

        return result;
    }

    private OrganizationSchemaTemplates createTemplates() {
        OrganizationSchemaTemplates templates = new OrganizationSchemaTemplates(this);
        // Both invisible and unmanaged, so the pane neither shows nor affects the StackPane's
        // layout until an animation brings it in. createLevels follows the same pattern.
        templates.setVisible(false);
        templates.setManaged(false);

        return templates;
    }

    private OrganizationSchemaLevels createLevels() {
        OrganizationSchemaLevels levels = new OrganizationSchemaLevels(this);
        levels.setVisible(false);
        levels.setManaged(false);

        return levels;
    }

    //endregion

    //region События
    private final WeakListenerManager listenerManager = new WeakListenerManager();
    private final String TAB_DRAG_KEY = "organization-schema-item";
    private void initializeEvents() {

        // The drop target exists only while a drag of a schema item is flagged as active.
        btnSendToArchive.visibleProperty().bind(dragActive);
        // Each new schema resets the view to its root through updateSchema.
        listenerManager.addChangeListener(this.schema, (obs, ov, nv) -> updateSchema(nv));
        listenerManager.addChangeListener(this.selectedTerminal, (obs, ov, nv) -> updateSelectedTerminal(ov, nv));
        // Keeps the back button visible exactly when there is something to go back to.
        history.getValue().addListener(listenerManager.createWeakListChangeListener(c -> btnBack.setVisible(history.getValue().size() > 0)));

        // Recomputed whenever mode or creationAllowed changes; the entry needs both EDIT mode and
        // permission.
        btnAddTerminal.visibleProperty().bind(Bindings.createBooleanBinding(() -> getMode() == EditingMode.EDIT && isCreationAllowed(), mode, creationAllowed));
        // Binding managed to visible makes hidden entries collapse in the popup instead of leaving
        // gaps.
        btnAddTerminal.managedProperty().bind(btnAddTerminal.visibleProperty());
        btnArchived.visibleProperty().bind(Bindings.createBooleanBinding(() -> getMode() == EditingMode.EDIT && isViewArchiveAllowed(), mode, viewArchiveAllowed));
        btnArchived.managedProperty().bind(btnArchived.visibleProperty());

        // Nested schema items fire these events, and they bubble up to this node, where the
        // details and selection changes are applied.
        addEventHandler(OrganizationSchemaDetailedItemChangedEvent.ORGANIZATION_SCHEMA_DETAILED_ITEM_CHANGED_EVENT_TYPE, event -> selectDetails((OrganizationSchemaDetailedItemChangedEvent) event));
        addEventHandler(OrganizationSchemaSelectedItemChangedEvent.ORGANIZATION_SCHEMA_SELECTED_ITEM_CHANGED_EVENT_TYPE, event -> selectTerminal((OrganizationSchemaSelectedItemChangedEvent) event));

    }

    private void updateSchema(TerminalViewModel nv){
        // Setting the selection before clearing means the root item redraws from the new tree. Old
        // history entries belong to the previous tree and are dropped.
        selectedTerminal.setValue(nv);
        history.getValue().clear();
    }

    private void updateSelectedTerminal(TerminalViewModel ov, TerminalViewModel nv){
        // A null value is passed through as-is, so the root item is cleared when there is no
        // selection.
        root.setItem(nv);
    }

    private void selectTerminal(OrganizationSchemaSelectedItemChangedEvent e){
        // The current selection is pushed to the front before it changes. For example, with R
        // selected, selecting A gives history [R]; selecting B next gives [B's predecessor A, R],
        // i.e. [A, R]. The pushed value can be null if nothing was selected yet.
        history.getValue().add(0, getSelectedTerminal());
        // A null terminal in the event means "go to the top" and selects the schema root.
        selectedTerminal.setValue(e.getTerminal() != null ? e.getTerminal() : schema.getValue());
    }

    private void selectDetails(OrganizationSchemaDetailedItemChangedEvent e){
        // Acts as a toggle: a new terminal opens or replaces the details, while the same terminal
        // again, or null, closes them. For example, with T shown, another event for T sets null
        // and the column will close.
        if (e.getTerminal() != null && e.getTerminal() != detailedTerminal.getValue()) {
            if (e.getTerminal() != detailedTerminal.getValue())
                detailedTerminal.setValue(e.getTerminal());
        }
        else {
            detailedTerminal.setValue(null);
        }

        // An animation runs only when the open or closed state actually flips; switching from one
        // terminal to another while the column is open just rebinds details without moving it.
        boolean updateVisibility = (detailedTerminal.getValue() != null && details.isVisible() == false || detailedTerminal.getValue() == null && details.isVisible());
        if (updateVisibility){
            // Tooltips stay off for the whole slide and are re-enabled only in onFinished, so an
            // interrupted animation that never finishes leaves them off.
            tooltipsDisabled.set(true);
            OrganizationSchemaSideAnimation anim = new OrganizationSchemaSideAnimation(this, vbxDetails, details, detailedTerminal.getValue() != null);
            anim.setOnFinished(ev -> tooltipsDisabled.set(false));
            anim.play();
        }
    }

    public ObservableList<TerminalViewModel> getArchivedTerminals(){
        if (schema.getValue() == null )
            return FXCollections.observableArrayList();

        ObservableList<TerminalViewModel> terminals = FXCollections.observableArrayList();
        // The search starts at the root's children, so the schema root itself is never included.
        // Results come in depth-first pre-order. For example, a root with children A (archived)
        // and D, where A has B (active) and C (archived), gives [A, C].
        for (var child : schema.getValue().getChildren())
            terminals.addAll(collectArchived(child));

        return terminals;
    }

    private ObservableList<TerminalViewModel> collectArchived(TerminalViewModel terminal){
        ObservableList<TerminalViewModel> terminals = FXCollections.observableArrayList();
        // An archived terminal's children are still visited, so archived nodes nested under active
        // or archived parents are all found.
        if (terminal.getState() == TerminalState.Archived)
            terminals.add(terminal);

        for (var child : terminal.getChildren())
            terminals.addAll(collectArchived(child));

        return terminals;
    }

    public ObservableList<TerminalViewModel> getActiveTerminals(){
        if (schema.getValue() == null )
            return FXCollections.observableArrayList();

        ObservableList<TerminalViewModel> terminals = FXCollections.observableArrayList();
        // As with the archived list, the root is excluded. For the example tree above this returns
        // [B, D]: B is active even though its parent A is archived.
        for (var child : schema.getValue().getChildren())
            terminals.addAll(collectActive(child));

        return terminals;
    }

    private ObservableList<TerminalViewModel> collectActive(TerminalViewModel terminal){
        ObservableList<TerminalViewModel> terminals = FXCollections.observableArrayList();
        if (terminal.getState() != TerminalState.Archived)
            terminals.add(terminal);

        for (var child : terminal.getChildren())
            terminals.addAll(collectActive(child));

        return terminals;
    }

    public void addTerminal(TerminalViewModel terminal, int parentId){
        if (schema.getValue() == null)
            return;

        // Looks the parent up by id. If no terminal has parentId, the new terminal is silently
        // dropped; no schema item is refreshed here.
        TerminalViewModel parent = findTerminal(schema.getValue(), parentId);
        if (parent != null)
            parent.getChildren().add(terminal);
    }

    private TerminalViewModel findTerminal(TerminalViewModel terminal, int terminalId){
        // Depth-first pre-order search by id; with duplicate ids the first one met wins. The
        // starting terminal must be non-null.
        if (terminal.getId() == terminalId)
            return terminal;

        for (var child : terminal.getChildren()) {
            TerminalViewModel result = findTerminal(child, terminalId);
            if (result != null)
                return result;
        }

        return null;
    }

    protected void showSchema(Node previousControl){
        FadeInOutAnimation anim = new FadeInOutAnimation(this, scrScheme, previousControl);
        anim.play();
    }

    public void update(OrganizationSchemaItem item){
        if (item == null)
            return;

        TerminalViewModel terminal = item.getItem();
        // Items without a terminal, such as the root before a selection, are left alone.
        if (terminal == null)
            return;

        // Compares the terminal's model parent with the terminal of the item it is currently drawn
        // under. The root item has no parent item, so it is never moved.
        TerminalViewModel schemaParent = item.getParentSchemaItem() == null ? null : item.getParentSchemaItem().getItem();
        TerminalViewModel currentParent = item.getItem().getParent();

        // The test uses reference equality, so a different object carrying the same id also counts
        // as a move.
        if (schemaParent != null && currentParent != schemaParent) {
            item.getParentSchemaItem().removeChild(item);
            // The new parent item is found by id. If none is drawn, for example when it lies
            // outside the selected subtree, the item stays detached after removal.
            OrganizationSchemaItem parentItem = findItem(root, currentParent);

            if (parentItem != null)
                parentItem.appendChild(item);
        }

        // The item is refreshed whether or not it was moved.
        item.refresh();
    }

    public void archive(TerminalViewModel terminal, boolean includeDescendants){
        // The terminal stays in its parent's children list; it is marked rather than removed,
        // which is why getArchivedTerminals still finds it.
        terminal.setState(TerminalState.Archived);
        TerminalViewModel parent = findParent(terminal);
        OrganizationSchemaItem parentItem = null;
        if (parent != null)
            parentItem = findItem(parent);

        // Without descendants, the children are appended to the end of the parent's list and the
        // terminal's own list is emptied. For example, archiving B under A with children [X, Y]
        // gives A the children [B, X, Y], and B has none. A terminal with no parent keeps its
        // children either way.
        if (includeDescendants == false && terminal.getChildren().size() > 0 && parent != null){
            for (var child : terminal.getChildren())
                parent.getChildren().add(child);

            terminal.getChildren().clear();
        }

        // Only the parent's item is refreshed; nothing happens if that parent is not drawn.
        if (parentItem != null)
            parentItem.refresh();
    }

    public void unarchive(TerminalViewModel terminal, TerminalViewModel parent){
        terminal.setState(TerminalState.Active);

        // contains relies on equals, so a terminal already present is not added twice. parent must
        // be non-null.
        if (!parent.getChildren().contains(terminal))
            parent.getChildren().add(terminal);

        // Only the parent's item is refreshed; if the parent is not drawn, the change shows on the
        // next redraw.
        OrganizationSchemaItem item = findItem(parent);
        if (item != null)
            item.refresh();
    }

    public OrganizationSchemaItem findItem(TerminalViewModel targetTerminal)  {
        return findItem(root, targetTerminal);
    }

    private OrganizationSchemaItem findItem(OrganizationSchemaItem item, TerminalViewModel targetTerminal)
    {
        if (item == null)
            return null;

        // Matches by id, not by reference; targetTerminal must be non-null because its id is read
        // at every visited item.
        if (item.getItem() != null && item.getItem().getId() == targetTerminal.getId()){
            return item;
        }
        else
        {
            // Only OrganizationSchemaItem children are searched; any other nodes in getItems are
            // skipped.
            for (Node child : item.getItems()) {
                if (!(child instanceof OrganizationSchemaItem))
                    continue;

                OrganizationSchemaItem result = findItem((OrganizationSchemaItem)child, targetTerminal);

                if (result != null)
                    return result;
            }
        }

        return null;
    }

    private TerminalViewModel findParent(TerminalViewModel childTerminal) {
        if (schema.getValue() == null) {
            return null;
        }
        // Returns null both when there is no schema and when the terminal is the schema root
        // itself, since no node lists the root as a child.
        return findParentRecursively(schema.getValue(), childTerminal);
    }

    private TerminalViewModel findParentRecursively(TerminalViewModel current, TerminalViewModel target) {
        if (current == null) {
            return null;
        }

        // A null children list is treated as a leaf.
        if (current.getChildren() != null) {
            // All direct children are checked before any subtree is searched. The match is by id.
            for (TerminalViewModel child : current.getChildren()) {
                if (child.getId() == target.getId()) {
                    return current;
                }
            }

            for (TerminalViewModel child : current.getChildren()) {
                TerminalViewModel parent = findParentRecursively(child, target);
                if (parent != null) {
                    return parent;
                }
            }
        }

        return null;
    }
    //endregion

    //region Обработчики событий
    public final void setOnOrderChanged(EventHandler<? super OrganizationSchemaOrderChangedEvent> value) {
        // Uses addEventHandler, so each call adds another handler instead of replacing the
        // previous one; the same holds for every setOn method below.
        addEventHandler(OrganizationSchemaOrderChangedEvent.ORGANIZATION_SCHEMA_ORDER_CHANGED_EVENT_TYPE, value);
    }

    public final void setOnTerminalCreated(EventHandler<? super OrganizationSchemaTerminalCreatedEvent> value) {
        addEventHandler(OrganizationSchemaTerminalCreatedEvent.ORGANIZATION_SCHEMA_TERMINAL_CREATED_EVENT_TYPE, value);
    }

    public final void setOnTerminalEdit(EventHandler<? super OrganizationSchemaTerminalEditedEvent> value) {
        addEventHandler(OrganizationSchemaTerminalEditedEvent.ORGANIZATION_SCHEMA_TERMINAL_EDITED_EVENT_TYPE, value);
    }

    public final void setOnShowArchivedTerminals(EventHandler<? super OrganizationSchemaShowArchivedTerminalsEvent> value) {
        addEventHandler(OrganizationSchemaShowArchivedTerminalsEvent.ORGANIZATION_SCHEMA_SHOW_ARCHIVED_TERMINALS_EVENT_TYPE, value);
    }

    public final void setOnTemplateCreated(EventHandler<? super OrganizationSchemaTemplateCreatedEvent> value) {
        addEventHandler(OrganizationSchemaTemplateCreatedEvent.ORGANIZATION_SCHEMA_TEMPLATE_CREATED_EVENT_TYPE, value);
    }

    public final void setOnTemplateSelected(EventHandler<? super OrganizationSchemaTemplateSelectedEvent> value) {
        addEventHandler(OrganizationSchemaTemplateSelectedEvent.ORGANIZATION_SCHEMA_TEMPLATE_SELECTED_EVENT_TYPE, value);
    }

    public final void setOnTemplateSaved(EventHandler<? super OrganizationSchemaTemplateSavedEvent> value) {
        addEventHandler(OrganizationSchemaTemplateSavedEvent.ORGANIZATION_SCHEMA_TEMPLATE_SAVED_EVENT_TYPE, value);
    }

    public final void setOnTemplateAttached(EventHandler<? super OrganizationSchemaTemplateAttachedEvent> value) {
        addEventHandler(OrganizationSchemaTemplateAttachedEvent.ORGANIZATION_SCHEMA_TEMPLATE_ATTACHED_EVENT_TYPE, value);
    }

    public final void setOnLevelSaved(EventHandler<? super OrganizationSchemaLevelSavedEvent> value) {
        addEventHandler(OrganizationSchemaLevelSavedEvent.ORGANIZATION_SCHEMA_LEVEL_SAVED_EVENT_TYPE, value);
    }

    public final void setOnMoveTerminalToArchive(EventHandler<? super OrganizationSchemaMoveTerminalToArchiveEvent> value) {
        addEventHandler(OrganizationSchemaMoveTerminalToArchiveEvent.ORGANIZATION_SCHEMA_MOVE_TERMINAL_TO_ARCHIVE_EVENT_TYPE, value);
    }

    public final void setOnTerminalUnarchived(EventHandler<? super ArchivedTerminalDialogGlobalUnarchiveEvent> value) {
        addEventHandler(ArchivedTerminalDialogGlobalUnarchiveEvent.ARCHIVED_TERMINAL_DIALOG_GLOBAL_UNARCHIVE_EVENT_TYPE, value);
    }

    public final void setOnDirectiveShow(EventHandler<? super OrganizationSchemaShowDirectiveEvent> value) {
        addEventHandler(OrganizationSchemaShowDirectiveEvent.ORGANIZATION_SCHEMA_SHOW_DIRECTIVE_EVENT_TYPE, value);
    }

    public void showMenu(){
        // Can be called even though btnMenu is hidden; the popup is still positioned from the
        // button's place at the top right.
        menuPopup.show(btnMenu, new Alignment(HPos.LEFT, VPos.TOP), 0, 0);
    }

    public Bounds initializeTooltip(Node node) {
        // Measures a node at its styled size without showing it. The node is hidden so it cannot
        // flash on screen. A Group sizes its children to their preferred size, and adding the node
        // moves it out of any previous parent.
        node.setVisible(false);
        Group group = new Group(node);
        // Placing the group in the live scene graph lets applyCss pick up the stylesheets before
        // layout.
        stcSchema.getChildren().add(group);
        group.applyCss();
        group.layout();
        Bounds result = node.getBoundsInLocal();
        // The group and node are removed again, so the node returns detached and visible, ready to
        // be placed by the caller.
        stcSchema.getChildren().remove(group);
        group.getChildren().remove(node);
        node.setVisible(true);
        return result;
    }
    //endregion
}
