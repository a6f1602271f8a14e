/*
 * Displays a level's permissions as titled groups, one per PermissionType, with a search field and
 * a section selector that switches between organization permissions and holding permissions.
 * Setting either permissions model invalidates its property, and the matching container is
 * rebuilt. Each model map is filtered to the entries whose keys belong to the current type, sorted
 * by permission, and wrapped in a group control that receives this list and a filter bound to the
 * search text. The two containers share one scroll pane, and the combo's selected index decides
 * which one is visible and laid out. The constructor must create the controls before wiring
 * events, because the listeners touch the combo and containers.
 */
package com.selnenia.goodmanagement.controls.organizationstructure;

import com.selnenia.goodmanagement.api.enums.ConfidentialityLevel;
import com.selnenia.goodmanagement.api.enums.HierarchyAccess;
import com.selnenia.goodmanagement.api.enums.HoldingPermission;
import com.selnenia.goodmanagement.api.enums.Permission;
import com.selnenia.goodmanagement.api.enums.PermissionType;
import com.selnenia.goodmanagement.classes.models.OrganizationViewModel;
import com.selnenia.goodmanagement.classes.models.permissions.HoldingPermissionViewModel;
import com.selnenia.goodmanagement.classes.models.permissions.HoldingPermissionsViewModel;
import com.selnenia.goodmanagement.classes.models.permissions.PermissionViewModel;
import com.selnenia.goodmanagement.classes.models.permissions.PermissionsViewModel;
import com.selnenia.goodmanagement.classes.tools.WeakListenerManager;
import com.selnenia.goodmanagement.controls.enums.EditingMode;
import com.selnenia.goodmanagement.controls.fonts.IconCode;
import com.selnenia.goodmanagement.controls.fonts.MaterialIcon;
import com.selnenia.goodmanagement.controls.utils.ControlsUtility;
import com.selnenia.goodmanagement.controls.utils.Theme;

import io.github.palexdev.materialfx.controls.MFXComboBox;
import io.github.palexdev.materialfx.controls.MFXScrollPane;
import io.github.palexdev.materialfx.controls.MFXTextField;
import io.github.palexdev.materialfx.enums.FloatMode;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

public class PermissionsList extends StackPane {
    // region Свойства Property<EditingMode> modeProperty() / getMode() / setMode()
    private final Property<EditingMode> mode = new SimpleObjectProperty<>(EditingMode.VIEW);

    public Property<EditingMode> modeProperty() {
        return mode;
    }

    public EditingMode getMode() {
        return mode.getValue();
    }

    public void setMode(EditingMode value) {
        modeProperty().setValue(value);
    }
    // endregion

    // region Свойства Property<ObservableList<OrganizationViewModel>> organizationsProperty() / getOrganizations() / setOrganizations()
    private final Property<ObservableList<OrganizationViewModel>> organizations = new SimpleObjectProperty<>(FXCollections.observableArrayList());

    public Property<ObservableList<OrganizationViewModel>> organizationsProperty() {
        return organizations;
    }

    public ObservableList<OrganizationViewModel> getOrganizations() {
        return organizations.getValue();
    }

    public void setOrganizations(ObservableList<OrganizationViewModel> value) {
        organizationsProperty().setValue(value);
    }
    // endregion

    // region Свойства Property<PermissionsViewModel> permissionsProperty() / getPermissions() / setPermissions()
    private final Property<PermissionsViewModel> permissions = new SimpleObjectProperty<>(null);

    public Property<PermissionsViewModel> permissionsProperty() {
        return permissions;
    }

    public PermissionsViewModel getPermissions() {
        return permissions.getValue();
    }

    public void setPermissions(PermissionsViewModel value) {
        permissionsProperty().setValue(value);
    }
    // endregion

    // region Свойства Property<HoldingPermissionsViewModel> holdingPermissionsProperty() / getHoldingPermission() / setHoldingPermissions()
    private final Property<HoldingPermissionsViewModel> holdingPermissions = new SimpleObjectProperty<>(null);

    public Property<HoldingPermissionsViewModel> holdingPermissionsProperty() {
        return holdingPermissions;
    }

    public HoldingPermissionsViewModel getHoldingPermission() {
        return holdingPermissions.getValue();
    }

    public void setHoldingPermissions(HoldingPermissionsViewModel value) {
        holdingPermissionsProperty().setValue(value);
    }
    // endregion

    // region Свойства BooleanProperty saveRequiredProperty() / isSaveRequired()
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
    private MFXTextField txtSearch;
    /**
     * Holds the organization groups; visible while the combo's index is 0.
     */
    private VBox vbxGroupContainer;
    /**
     * Holds the holding groups; hidden and unmanaged until the combo's index becomes 1.
     */
    private VBox vbxGroupHoldingContainer;
    /**
     * Item order matters: index 0 is the organization section and index 1 is the holding section,
     * as mapped in initializeEvents.
     */
    private MFXComboBox<String> cmbSection;

    /**
     * Registers every listener this control adds in initializeEvents.
     */
    private final WeakListenerManager listenerManager = new WeakListenerManager();
    //endregion

    //region Constructors
    public PermissionsList() {
        // Order is required: initializeEvents dereferences cmbSection and the containers, which
        // createControls creates.
        initialize();
        createControls();
        initializeEvents();
    }
    //endregion

    //region Вспомогательные методы
    private void initialize() {
        // Подключаем файл стилей
        this.getStylesheets().add(Objects.requireNonNull(getClass().getResource("PermissionsList.css")).toExternalForm());
        // setAll replaces any style classes already present, so permissions-list is the only class
        // on this node.
        this.getStyleClass().setAll("permissions-list");

    }

    private void createControls() {
        // Stacks the search header above the scroll pane with 10 pixels between them; the scroll
        // pane takes the remaining height through its Vgrow.
        VBox content = new VBox(10);

        HBox searchBox = createHeader();
        MFXScrollPane container = createContainer();

        content.getChildren().addAll(searchBox, container);
        getChildren().add(content);
    }

    private HBox createHeader() {
        HBox result = new HBox(5);
        result.setPadding(new Insets(5, 0, 5, 0));
        result.setAlignment(Pos.CENTER_LEFT);

        MaterialIcon icon = new MaterialIcon(IconCode.SEARCH);
        icon.setIconSize(18);
        icon.setFill(Theme.TEXT_HIGH());

        txtSearch = new MFXTextField();
        txtSearch.setFloatMode(FloatMode.BORDER);
        txtSearch.setFloatingText("Поиск");
        txtSearch.setMaxWidth(Double.MAX_VALUE);
        // The search field absorbs all spare header width, while the combo keeps at least 170
        // pixels.
        HBox.setHgrow(txtSearch, Priority.ALWAYS);

        cmbSection = new MFXComboBox<>(FXCollections.observableArrayList("ОРГАНИЗАЦИЯ", "ХОЛДИНГ"));
        ControlsUtility.makeClickable(cmbSection);
        cmbSection.setFloatMode(FloatMode.DISABLED);
        cmbSection.setMinWidth(170);
        cmbSection.setMinHeight(50);
        // Selecting index 0 at creation matches the starting state of the containers, with
        // organization groups shown and holding groups hidden.
        cmbSection.getSelectionModel().selectFirst();

        result.getChildren().addAll(txtSearch, cmbSection);

        return result;
    }

    private MFXScrollPane createContainer() {
        vbxGroupContainer = new VBox(25);
        vbxGroupHoldingContainer = new VBox(25);
        vbxGroupHoldingContainer.setVisible(false);
        // Unmanaged as well as invisible, so the hidden container takes no space in the shared
        // StackPane and the scroll extent follows only the visible one.
        vbxGroupHoldingContainer.setManaged(false);

        StackPane scrollContent = new StackPane(vbxGroupContainer, vbxGroupHoldingContainer);


        MFXScrollPane result = new MFXScrollPane(scrollContent);
        // Makes the groups stretch to the viewport width instead of their preferred width.
        result.setFitToWidth(true);
        VBox.setVgrow(result, Priority.ALWAYS);
        return result;
    }

    private void initializeEvents() {
        // Both models rebuild only on invalidation of their property; changes inside a model's
        // maps do not trigger a rebuild from here.
        listenerManager.addInvalidationListener(permissions, i -> refreshPermissions());
        listenerManager.addInvalidationListener(holdingPermissions, i -> refreshHoldingPermission());
        // Index 0 shows the organization container and index 1 shows the holding one; any other
        // index, such as -1 with no selection, hides and unmanages both.
        listenerManager.addChangeListener(cmbSection.getSelectionModel().selectedIndexProperty(),
                (obs, ov, nv) -> {
                    vbxGroupContainer.setVisible(nv.intValue() == 0);
                    vbxGroupContainer.setManaged(nv.intValue() == 0);
                    vbxGroupHoldingContainer.setVisible(nv.intValue() == 1);
                    vbxGroupHoldingContainer.setManaged(nv.intValue() == 1);
                });
    }

    /**
     * Clears old groups, then emits one group per PermissionType in enum order, even when all
     * three lists for a type are empty.
     */
    private void refreshPermissions() {
        vbxGroupContainer.getChildren().clear();
        for (PermissionType type : PermissionType.values()) {
            List<Permission> group = getGroupOfPermissions(type);

            // Keeps map values whose key's type matches, then orders them by each value's
            // getPermission() in natural order, ignoring map order; the boolean and
            // confidentiality lists below follow the same steps.
            List<PermissionViewModel<HierarchyAccess>> hierarchyPermissions = this.permissions.getValue()
                    .getHierarchyPermissions().entrySet()
                    .stream()
                    .filter(e -> group.contains(e.getKey()))
                    .map(Map.Entry::getValue)
                    .sorted(Comparator.comparing(PermissionViewModel::getPermission))
                    .collect(Collectors.toList());

            List<PermissionViewModel<Boolean>> booleanPermissions = this.permissions.getValue()
                    .getBooleanPermissions().entrySet()
                    .stream()
                    .filter(e -> group.contains(e.getKey()))
                    .map(Map.Entry::getValue)
                    .sorted(Comparator.comparing(PermissionViewModel::getPermission))
                    .collect(Collectors.toList());

            List<PermissionViewModel<ConfidentialityLevel>> confidentialityPermissions = this.permissions.getValue()
                    .getConfidentialityPermissions().entrySet()
                    .stream()
                    .filter(e -> group.contains(e.getKey()))
                    .map(Map.Entry::getValue)
                    .sorted(Comparator.comparing(PermissionViewModel::getPermission))
                    .collect(Collectors.toList());

            // Lists are copied into new observable lists, so the group works on its own lists
            // while the view models inside remain shared with the map.
            PermissionListGroup item = new PermissionListGroup(this, type.getLocalizedName(),
                    FXCollections.observableArrayList(hierarchyPermissions),
                    FXCollections.observableArrayList(booleanPermissions),
                    FXCollections.observableArrayList(confidentialityPermissions));
            // Binding each new group's filter to the search text makes one query filter every
            // group, including groups rebuilt later.
            item.filterProperty().bind(txtSearch.textProperty());
            vbxGroupContainer.getChildren().add(item);
        }
    }

    /**
     * Mirrors refreshPermissions for the single holding map, producing one
     * PermissionListHoldingGroup per PermissionType.
     */
    private void refreshHoldingPermission() {
        vbxGroupHoldingContainer.getChildren().clear();
        for (PermissionType type : PermissionType.values()) {
            List<HoldingPermission> group = getGroupOfHoldingPermissions(type);

            List<HoldingPermissionViewModel> permissions = this.holdingPermissions.getValue()
                    .getPermissions().entrySet()
                    .stream()
                    .filter(e -> group.contains(e.getKey()))
                    .map(Map.Entry::getValue)
                    .sorted(Comparator.comparing(HoldingPermissionViewModel::getPermission))
                    .collect(Collectors.toList());

            PermissionListHoldingGroup item = new PermissionListHoldingGroup(this, type.getLocalizedName(), FXCollections.observableArrayList(permissions));
            item.filterProperty().bind(txtSearch.textProperty());
            vbxGroupHoldingContainer.getChildren().add(item);
        }
    }

    /**
     * Returns the Permission constants whose type equals the argument, in declaration order, or an
     * empty list when none match.
     */
    private List<Permission> getGroupOfPermissions(PermissionType type) {
        return Arrays.stream(Permission.values()).filter(x -> x.getPermissionType() == type).collect(Collectors.toList());
    }

    /**
     * Same selection as getGroupOfPermissions, over HoldingPermission constants.
     */
    private List<HoldingPermission> getGroupOfHoldingPermissions(PermissionType type) {
        return Arrays.stream(HoldingPermission.values()).filter(x -> x.getPermissionType() == type).collect(Collectors.toList());
    }
    //endregion
}
