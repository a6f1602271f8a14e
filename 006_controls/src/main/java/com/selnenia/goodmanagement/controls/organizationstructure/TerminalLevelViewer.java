/*
 * Shows one terminal level as a header, with the level name and a save button, above a
 * PermissionsList. Setting a level rebinds the name label and the list's permissions, holding
 * permissions and mode to that level; a null level unbinds them. A true save flag from the list is
 * copied into this viewer's flag, and clearing this flag through commit() clears the list's flag.
 * The save button is visible only in EDIT mode while a save is required. Both the button and
 * save() fire OrganizationSchemaLevelSavedEvent carrying the current level.
 */
package com.selnenia.goodmanagement.controls.organizationstructure;

import com.selnenia.goodmanagement.classes.models.OrganizationViewModel;
import com.selnenia.goodmanagement.classes.models.TerminalLevelViewModel;
import com.selnenia.goodmanagement.classes.tools.WeakListenerManager;
import com.selnenia.goodmanagement.controls.Tooltip;
import com.selnenia.goodmanagement.controls.enums.EditingMode;
import com.selnenia.goodmanagement.controls.events.OrganizationSchemaLevelSavedEvent;
import com.selnenia.goodmanagement.controls.fonts.IconCode;
import com.selnenia.goodmanagement.controls.fonts.MaterialIcon;
import com.selnenia.goodmanagement.controls.utils.Theme;

import io.github.palexdev.materialfx.controls.MFXButton;

import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

/**
 * Панель просмотра терминального уровня
 */
public class TerminalLevelViewer extends StackPane {
    // region Свойства Property<EditingMode> modeProperty() / getMode() / setMode()
    private final Property<EditingMode> mode = new SimpleObjectProperty<>(EditingMode.VIEW);

    /**
     * The mode drives the save button's visibility and is forwarded to the permissions list once a
     * non-null level is set.
     */
    public Property<EditingMode> modeProperty()
    {
        return mode;
    }

    public EditingMode getMode()
    {
        return mode.getValue();
    }

    public void setMode(EditingMode value)
    {
        modeProperty().setValue(value);
    }
    // endregion

    //region Свойства Property<TerminalLevelViewModel> levelProperty() / getLevel() / setLevel()
    private final Property<TerminalLevelViewModel> level = new SimpleObjectProperty<>(null);

    public Property<TerminalLevelViewModel> levelProperty() {
        return level;
    }

    public TerminalLevelViewModel getLevel() {
        return level.getValue();
    }

    public void setLevel(TerminalLevelViewModel value) {
        levelProperty().setValue(value);
    }
    // endregion

    // region Свойства Property<ObservableList<OrganizationViewModel>> organizationsProperty() / getOrganizations() / setOrganizations()
    private final Property<ObservableList<OrganizationViewModel>> organizations = new SimpleObjectProperty<>(null);

    public Property<ObservableList<OrganizationViewModel>> organizationsProperty() {
        return organizations;
    }

    public ObservableList<OrganizationViewModel> getOrganizations() {
        return organizations.getValue();
    }

    /**
     * Because the list's organizationsProperty is bound to this property, a value set here reaches
     * the list at once; the default null is passed on too.
     */
    public void setOrganizations(ObservableList<OrganizationViewModel> value) {
        organizations.setValue(value);
    }
    // endregion

    //region Свойства BooleanProperty saveRequiredProperty() / isSaveRequired()
    private final BooleanProperty saveRequired = new SimpleBooleanProperty(false);

    public BooleanProperty saveRequiredProperty() {
        return saveRequired;
    }

    public boolean isSaveRequired()
    {
        return saveRequired.get();
    }
    //endregion

    //region Поля
    private Label lblName;
    /**
     * Created in createSettings; its save flag is kept in step with this viewer's flag by the
     * listeners in initializeEvents.
     */
    private PermissionsList lstPermissions;
    private MFXButton btnSave;

    private final WeakListenerManager listenerManager = new WeakListenerManager();
    //endregion

    //region Constructors
    public TerminalLevelViewer() {
        // задаем отступы контролу
        this.setPadding(new Insets(5));

        createControls();
        // Runs after createControls because it registers listeners on lstPermissions and binds
        // btnSave.
        initializeEvents();
    }
    //endregion

    //region Вспомогательные методы
    private void createControls() {
        VBox content = new VBox();

        HBox header = createHeader();
        HBox settings = createSettings();

        content.getChildren().addAll(header, settings);
        getChildren().add(content);
    }

    private HBox createHeader() {
        HBox result = new HBox();
        result.setAlignment(Pos.CENTER_LEFT);

        lblName = new Label();

        MaterialIcon saveIcon = new MaterialIcon(IconCode.SAVE);
        saveIcon.setIconSize(18);
        saveIcon.setFill(Theme.TEXT_HIGH());

        btnSave = new MFXButton();
        btnSave.setGraphic(saveIcon);
        btnSave.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        btnSave.setPadding(new Insets(3));
        btnSave.setTooltip(new Tooltip("Сохранить уровень"));
        // Fires with getLevel(), which is null if no level has been set.
        btnSave.setOnAction(e -> fireEvent(new OrganizationSchemaLevelSavedEvent(this, getLevel())));

        result.getChildren().addAll(lblName, btnSave);
        return result;
    }

    private HBox createSettings() {
        HBox result = new HBox();
        result.setAlignment(Pos.TOP_LEFT);

        VBox.setVgrow(result, Priority.ALWAYS);

        lstPermissions = new PermissionsList();
        // The bind takes effect at construction, so the list's default empty list is replaced by
        // this viewer's null until organizations are set.
        lstPermissions.organizationsProperty().bind(organizations);
        HBox.setHgrow(lstPermissions, Priority.ALWAYS);
        result.getChildren().addAll(lstPermissions);

        return result;
    }

    private void initializeEvents() {
        // Every level change, including a change to null, goes through fillLevel.
        listenerManager.addChangeListener(level,
                (obs, ov, nv) -> fillLevel(nv));
        // Propagates only true; the list returning to false does not clear this viewer's flag,
        // which is cleared only through commit() or a direct set.
        listenerManager.addChangeListener(lstPermissions.saveRequiredProperty(),
                (obs, ov, nv) -> {
                    if (nv) {
                        saveRequired.set(true);}
                });
        // Resets downward only; together with the listener above, a commit clears both flags while
        // any list edit raises both.
        listenerManager.addChangeListener(saveRequired,
                (obs, ov, nv) -> {
                    if (!nv) {
                        lstPermissions.saveRequiredProperty().set(false);}
                });

        // Recomputed whenever mode or saveRequired changes; for example, in EDIT mode with the
        // flag false the button is hidden, and it appears once the list reports a change.
        btnSave.visibleProperty().bind(Bindings.createBooleanBinding(
                () -> getMode() == EditingMode.EDIT && isSaveRequired(),
                modeProperty(), saveRequiredProperty()));
    }

    /**
     * Rebinds to the new level, and each bind call drops the previous binding for that property. A
     * null level drops the level bindings and clears the name.
     */
    private void fillLevel(TerminalLevelViewModel nv) {
        if (nv == null) {
            lblName.textProperty().unbind();
            lblName.setText(null);
            lstPermissions.permissionsProperty().unbind();
            lstPermissions.holdingPermissionsProperty().unbind();
            return;
        }
        lblName.textProperty().bind(nv.nameProperty());
        lstPermissions.permissionsProperty().bind(nv.permissionsProperty());
        lstPermissions.holdingPermissionsProperty().bind(nv.holdingPermissionsProperty());
        // Mode is bound only on the non-null path; the null path leaves this binding in place, so
        // the list keeps following the viewer's mode.
        lstPermissions.modeProperty().bind(mode);
    }

    /**
     * Fires the same event as the save button, whatever the current mode or save flag.
     */
    public void save() {
        fireEvent(new OrganizationSchemaLevelSavedEvent(this, getLevel()));
    }

    /**
     * Clearing the flag hides the save button and, through the listener on saveRequired, also
     * resets the list's flag.
     */
    public void commit() {
        saveRequired.set(false);
    }
    //endregion
}
