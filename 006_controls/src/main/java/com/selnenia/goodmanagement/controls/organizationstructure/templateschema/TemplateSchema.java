/*
 * Shows one organization-scheme template as a tree of TemplateSchemaItem nodes inside a zoomable
 * scroll pane. A toolbar adds terminals and saves the template, and a separate button attaches the
 * template to the parent OrganizationSchema. Setting the template hooks its schema property, and
 * that pushes the schema root into selectedTerminal, which in turn is shown by the root item.
 * Editing mode and the saveRequired flag drive which buttons are visible. The constructor must
 * build the controls before initializeEvents binds to them.
 */
package com.selnenia.goodmanagement.controls.organizationstructure.templateschema;

import com.selnenia.goodmanagement.classes.models.OrgschemeTemplateViewModel;
import com.selnenia.goodmanagement.classes.models.TerminalViewModel;
import com.selnenia.goodmanagement.classes.tools.WeakListenerManager;
import com.selnenia.goodmanagement.controls.Tooltip;
import com.selnenia.goodmanagement.controls.ZoomableScrollPane;
import com.selnenia.goodmanagement.controls.dialogs.AttachTerminalTemplateDialog;
import com.selnenia.goodmanagement.controls.dialogs.ManageTemplateTerminalDialog;
import com.selnenia.goodmanagement.controls.enums.EditingMode;
import com.selnenia.goodmanagement.controls.events.OrganizationSchemaTemplateAttachedEvent;
import com.selnenia.goodmanagement.controls.events.OrganizationSchemaTemplateSavedEvent;
import com.selnenia.goodmanagement.controls.fonts.IconCode;
import com.selnenia.goodmanagement.controls.fonts.MaterialIcon;
import com.selnenia.goodmanagement.controls.organizationstructure.organizationschema.OrganizationSchema;
import com.selnenia.goodmanagement.controls.utils.Theme;

import io.github.palexdev.materialfx.controls.MFXButton;
import io.github.palexdev.materialfx.controls.MFXScrollPane;

import java.util.Objects;

import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.WeakChangeListener;
import javafx.collections.FXCollections;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

public class TemplateSchema extends StackPane {

    // region ParentSchema
    private final Property<OrganizationSchema> parentSchema = new SimpleObjectProperty<>(null);
    public Property<OrganizationSchema> parentSchemaProperty() {
        return parentSchema;
    }
    public OrganizationSchema getParentSchema() { return parentSchema.getValue(); }
    // endregion
    // region EditingMode
    private final Property<EditingMode> mode = new SimpleObjectProperty<>(EditingMode.VIEW);
    public Property<EditingMode> modeProperty() {
        return mode;
    }
    public EditingMode getMode() { return mode.getValue();  }
    public void setMode(EditingMode value) {
        modeProperty().setValue(value);
    }
    // endregion
    // region Template
    private final Property<OrgschemeTemplateViewModel> template = new SimpleObjectProperty<>(null);
    public Property<OrgschemeTemplateViewModel> templateProperty() {
        return template;
    }
    public OrgschemeTemplateViewModel getTemplate() {
        return template.getValue();
    }
    public void setTemplate(OrgschemeTemplateViewModel value) {
        template.setValue(value);
    }
    // endregion
    // region SelectedTerminal
    private final Property<TerminalViewModel> selectedTerminal = new SimpleObjectProperty<>(null);
    public Property<TerminalViewModel> selectedTerminalProperty() {
        return selectedTerminal;
    }
    public TerminalViewModel getSelectedTerminal() {
        return selectedTerminal.getValue();
    }
    public void setSelectedTerminal(TerminalViewModel value) {
        this.selectedTerminal.setValue(value);
    }
    // endregion
    // region SaveRequired
    private final BooleanProperty saveRequired = new SimpleBooleanProperty(false);
    public BooleanProperty saveRequiredProperty() {
        return saveRequired;
    }
    public boolean isSaveRequired() { return saveRequired.get(); }
    // endregion

    // region Constructors
    public TemplateSchema(OrganizationSchema parent) {
        this.parentSchema.setValue(parent);

        initialize();
        createUserInterface();
        initializeEvents();
    }
    // endregion

    // region Initialize
    private void initialize() {
        // requireNonNull makes a missing TemplateSchema.css next to this class fail at
        // construction instead of adding a null URL.
        getStylesheets().add(Objects.requireNonNull(this.getClass()
            .getResource("TemplateSchema.css")).toExternalForm());
        getStyleClass().setAll("organization-schema");
    }

    private void createUserInterface() {
        VBox vbxContent = new VBox();

        HBox hbxSchema = createSchema();
        vbxContent.getChildren().addAll(hbxSchema);

        getChildren().addAll(vbxContent);
    }
    // endregion
    // Schema Land
    private HBox createSchema() {
        HBox result = new HBox();
        VBox.setVgrow(result, Priority.ALWAYS);
        result.setFillHeight(true);

        StackPane stcSchema = createSchemaPane();
        result.getChildren().addAll(stcSchema);

        return result;
    }
    
    private StackPane createSchemaPane() {
        StackPane result = new StackPane();
        HBox.setHgrow(result, Priority.ALWAYS);

        MFXScrollPane scrScheme = createSchemaDisplay();

        HBox hbxTitle = createTitle();

        // Kept in a field because initializeEvents later binds its visibility to the mode.
        btnConnect = createConnectButton();

        // StackPane paints children in order, so the title bar and the connect button lie above
        // the scroll pane.
        result.getChildren().addAll(scrScheme, hbxTitle, btnConnect);

        return result;
    }

    private MFXScrollPane createSchemaDisplay() {
        // The root starts with no terminal; updateSelectedTerminal gives it one later.
        root = new TemplateSchemaItem(this, null, null);

        HBox hbxCanvas = new HBox();
        hbxCanvas.setPadding(new Insets(50));
        hbxCanvas.getChildren().add(root);

        MFXScrollPane result = new ZoomableScrollPane(hbxCanvas);
        HBox.setHgrow(result, Priority.ALWAYS);
        return result;
    }

    private MFXButton btnConnect;
    private MFXButton createConnectButton() {
        MaterialIcon upIcon = new MaterialIcon(IconCode.INSERT_LINK);
        upIcon.setIconSize(22);
        upIcon.setFill(Theme.TEXT_HIGH());

        MFXButton result = new MFXButton();
        result.setTooltip(new Tooltip("Прикрепить к схеме организации"));
        // Hidden at first; the binding in initializeEvents then takes over visibility.
        result.setVisible(false);
        result.setPadding(new Insets(2,3,3,3));
        result.setGraphic(upIcon);
        result.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        result.setOnAction(e->{
            // The dialog gets a new observable list copied from the active terminals; on confirm
            // the attached event goes to the parent schema with this template and the chosen
            // terminal.
            AttachTerminalTemplateDialog dialog = new AttachTerminalTemplateDialog(getParentSchema().getParentView(),
                FXCollections.observableArrayList(getParentSchema().getActiveTerminals()));
            dialog.setAction(ev->getParentSchema().fireEvent(new OrganizationSchemaTemplateAttachedEvent(getTemplate(), dialog.getTerminal())));
            dialog.show();
        });

        StackPane.setAlignment(result, Pos.TOP_LEFT);
        StackPane.setMargin(result, new Insets(5.0, 0, 0, 5.0));

        return result;
    }

    // toolbar
    private Label lblTemplateName;
    private MFXButton btnSave;
    private MFXButton btnCreate;
    private HBox createTitle() {
        HBox result = new HBox(5.0);
        result.setAlignment(Pos.CENTER_RIGHT);
        result.setFocusTraversable(false);
        result.setMaxHeight(30);

        MaterialIcon createIcon = new MaterialIcon(IconCode.ADD);
        createIcon.setIconSize(18);
        createIcon.setFill(Theme.TEXT_HIGH());

        btnCreate = new MFXButton();
        btnCreate.setGraphic(createIcon);
        btnCreate.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        btnCreate.setPadding(new Insets(3.0));
        btnCreate.setTooltip(new Tooltip("Добавить пост"));
        btnCreate.setOnAction(e->{
            // Offers every terminal of the current schema, flattened by convertToList, together
            // with the parent's levels; a template must be set when this is clicked.
            ManageTemplateTerminalDialog dialog = new ManageTemplateTerminalDialog(getParentSchema().getParentView(),
                FXCollections.observableArrayList(template.getValue().getSchema().convertToList()),
                getParentSchema().getLevels());
            dialog.setAction(ev->{
                dialog.commit();
                this.saveRequired.set(true);
                // The new target is placed under whatever schema terminal is the very same object
                // as its parent.
                addTerminal(dialog.getTarget(), dialog.getTarget().getParent());
            });
            dialog.show();
        });


        MaterialIcon saveIcon = new MaterialIcon(IconCode.SAVE);
        saveIcon.setIconSize(18);
        saveIcon.setFill(Theme.TEXT_HIGH());

        btnSave = new MFXButton();
        btnSave.setGraphic(saveIcon);
        btnSave.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        btnSave.setPadding(new Insets(3.0));
        btnSave.setTooltip(new Tooltip("Сохранить шаблон"));
        // Fires the same event as save().
        btnSave.setOnAction(e->{
            fireEvent(new OrganizationSchemaTemplateSavedEvent(this, getTemplate()));
        });

        lblTemplateName = new Label();

        result.getChildren().addAll(btnCreate, btnSave, lblTemplateName);

        StackPane.setMargin(result, new Insets(5.0, 15.0, 0, 0));
        StackPane.setAlignment(result, Pos.TOP_RIGHT);
        return result;
    }

    private void initializeEvents() {
        // The label is empty while no template is set; the binding depends only on the template
        // property, so it is recomputed when another template is set.
        this.lblTemplateName.textProperty().bind(Bindings.createStringBinding(()-> template.getValue() != null ? template.getValue().getName() : "", template));

        listenerManager.addChangeListener(this.template,(obs, ov, nv)->updateTemplate(ov, nv));
        listenerManager.addChangeListener(this.selectedTerminal,(obs, ov, nv)->updateSelectedTerminal(ov, nv));

        // Binding managed to visible makes the hidden button take no layout space.
        this.btnConnect.visibleProperty().bind(Bindings.createBooleanBinding(() -> getMode() == EditingMode.EDIT, modeProperty()));
        this.btnConnect.managedProperty().bind(btnConnect.visibleProperty());

        this.btnCreate.visibleProperty().bind(Bindings.createBooleanBinding(() -> getMode() == EditingMode.EDIT, modeProperty()));

        // Both dependencies are listed so the binding recomputes on a mode change and on a
        // saveRequired change.
        this.btnSave.visibleProperty().bind(Bindings.createBooleanBinding(() -> getMode() == EditingMode.EDIT && isSaveRequired(), modeProperty(), saveRequiredProperty()));
        this.btnSave.managedProperty().bind(btnSave.visibleProperty());

    }

    // Schema treatment
    private final ChangeListener<TerminalViewModel> schemaListener = (obs,ov,nv)->updateSchema(nv);
    private final WeakChangeListener<TerminalViewModel> weakSchemaListener = new WeakChangeListener<>(schemaListener);

    /**
     * Moving from template A to B drops the listener on A's schema property, adds it to B's, and
     * shows B's current schema root at once, since the listener only reports later changes.
     */
    private void updateTemplate(OrgschemeTemplateViewModel ov, OrgschemeTemplateViewModel nv){
        if (ov != null) ov.schemaProperty().removeListener(weakSchemaListener);

        fillSource(nv);
        if (nv != null) nv.schemaProperty().addListener(weakSchemaListener);
        // A null template clears selectedTerminal, and so the root item.
        updateSchema(nv != null ? nv.getSchema() : null);
    }

    private void updateSchema(TerminalViewModel nv){
        this.selectedTerminal.setValue(nv);
    }

    private TemplateSchemaItem root;
    /**
     * Only the new value is used; the root item is given the new terminal.
     */
    private void updateSelectedTerminal(TerminalViewModel  ov, TerminalViewModel nv){
        this.root.setItem(nv);
    }

    /**
     * Does nothing without a template or when targetTerminal is not found in the schema; otherwise
     * the terminal gets order equal to the child count plus one, so a parent with 2 children gives
     * order 3.
     */
    public void addTerminal(TerminalViewModel terminal, TerminalViewModel targetTerminal){
        if (this.template.getValue() == null) return;

        TerminalViewModel parent = findTerminal(this.template.getValue() != null ? this.template.getValue().getSchema() : null, targetTerminal);
        if (parent != null) {
            terminal.setOrder(parent.getChildren() != null ? parent.getChildren().size() + 1 : 1);
            parent.getChildren().add(terminal);
        }
    }

    /**
     * Depth-first search by object identity that returns the first match; a null target or null
     * start always gives null.
     */
    private TerminalViewModel findTerminal(TerminalViewModel terminal, TerminalViewModel targetTerminal){
        if (terminal == null) return null;
        if (terminal == targetTerminal) return terminal;

        for (TerminalViewModel child : terminal.getChildren()) {
            TerminalViewModel result = findTerminal(child, targetTerminal);
            if (result != null) return result;
        }

        return null;
    }


    /**
     * Depth-first search over the item's child nodes, following only TemplateSchemaItem nodes and
     * comparing terminals by identity; an item with no terminal never matches.
     */
    private TemplateSchemaItem findItem(TemplateSchemaItem item, TerminalViewModel targetTerminal){
        if (item == null) return null;
        if (item.getItem() != null && item.getItem() == targetTerminal) return item;

        for (Node child : item.getItems()) {
            if (child instanceof TemplateSchemaItem) {
                TemplateSchemaItem result = findItem((TemplateSchemaItem) child, targetTerminal);
                if (result != null) return result;
            }
        }
        return null;
    }

    private final Property<OrgschemeTemplateViewModel> source = new SimpleObjectProperty<>(null);
    /**
     * A null template clears source.
     */
    private void fillSource(OrgschemeTemplateViewModel nv){
        if (nv == null) {
            source.setValue(null);
            return;
        }

        OrgschemeTemplateViewModel template = new OrgschemeTemplateViewModel();
        template.setId(nv.getId());
        template.setName(nv.getName());
    }

    /**
     * Moves a view item when its terminal's model parent is no longer the terminal of its parent
     * item; items without a terminal or without a parent item are left alone.
     */
    public void update(TemplateSchemaItem item){
        TerminalViewModel terminal = item.getItem();
        if (terminal == null) return;
        TerminalViewModel schemaParent = item.getParentSchemaItem() == null ? null : item.getParentSchemaItem().getItem();
        TerminalViewModel currentParent = item.getItem().getParent();

        if (schemaParent != null && currentParent != schemaParent){
            item.getParentSchemaItem().removeChild(item);

            // If no item shows the new parent, the item stays removed from its old parent and is
            // not shown anywhere.
            TemplateSchemaItem parentItem = findItem(root, currentParent);
            if (parentItem != null) parentItem.appendChild(item);
        }
    }

    /**
     * Initialized before the constructor body runs, so initializeEvents can use it.
     */
    private final WeakListenerManager listenerManager = new WeakListenerManager();

    /**
     * Clearing the flag hides the save button until another terminal is added.
     */
    public void commit(){
        this.saveRequired.set(false);
    }
    /**
     * Lets callers trigger the same saved event as the save button.
     */
    public void save(){
        fireEvent(new OrganizationSchemaTemplateSavedEvent(this, getTemplate()));
    }
}
