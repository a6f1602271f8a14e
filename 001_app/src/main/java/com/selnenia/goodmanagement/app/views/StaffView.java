/*
 * Builds and runs a staff management window, where users pick an organization and terminal, browse
 * and search its staff, and view, edit, fire, restore or create users. The constructor builds the
 * layout, then fills it with the staff list and detail controls, then wires bindings and
 * listeners. That order matters because the wiring step reads fields the first two steps assign.
 * Model properties feed the controls through bindings. Clicks and confirmed dialogs go to
 * controller methods. Changing the organization or terminal clears the selected user and calls
 * controller.initialize. show lazily attaches the scene to one reused Stage, and closing the
 * window saves its location.
 */
package com.selnenia.goodmanagement.app.views;

import com.selnenia.goodmanagement.api.enums.HierarchyAccess;
import com.selnenia.goodmanagement.api.enums.HoldingPermission;
import com.selnenia.goodmanagement.api.enums.Permission;
import com.selnenia.goodmanagement.app.Main;
import com.selnenia.goodmanagement.app.controllers.StaffController;
import com.selnenia.goodmanagement.app.models.StaffModel;
import com.selnenia.goodmanagement.app.tools.WindowManager;
import com.selnenia.goodmanagement.classes.application.ApplicationTerminal;
import com.selnenia.goodmanagement.classes.models.OrganizationViewModel;
import com.selnenia.goodmanagement.classes.models.staff.UserViewModel;
import com.selnenia.goodmanagement.classes.tools.ApplicationProperties;
import com.selnenia.goodmanagement.classes.tools.MapGetter;
import com.selnenia.goodmanagement.classes.tools.PermissionChecker;
import com.selnenia.goodmanagement.classes.tools.WeakListenerManager;
import com.selnenia.goodmanagement.controls.Carousel;
import com.selnenia.goodmanagement.controls.GMContainer;
import com.selnenia.goodmanagement.controls.ResourceManager;
import com.selnenia.goodmanagement.controls.TerminalSwitch;
import com.selnenia.goodmanagement.controls.cells.StaffCellFactory;
import com.selnenia.goodmanagement.controls.dialogs.AddUserDialog;
import com.selnenia.goodmanagement.controls.dialogs.ChangeUserCredentialsDialog;
import com.selnenia.goodmanagement.controls.dialogs.ConfirmationDialog;
import com.selnenia.goodmanagement.controls.dialogs.ManageAvatarDialog;
import com.selnenia.goodmanagement.controls.enums.EditingMode;
import com.selnenia.goodmanagement.controls.fonts.IconCode;
import com.selnenia.goodmanagement.controls.staff.StaffList;
import com.selnenia.goodmanagement.controls.staff.UserViewer;
import com.selnenia.goodmanagement.controls.utils.IconButtonBuilder;
import com.selnenia.goodmanagement.controls.utils.MFXListViewBuilder;
import com.selnenia.goodmanagement.controls.utils.ShadowManager;
import com.selnenia.goodmanagement.controls.utils.Theme;

import io.github.palexdev.materialfx.beans.Alignment;
import io.github.palexdev.materialfx.controls.MFXButton;
import io.github.palexdev.materialfx.controls.MFXListView;
import io.github.palexdev.materialfx.controls.MFXPopup;
import io.github.palexdev.materialfx.controls.MFXTextField;
import io.github.palexdev.materialfx.enums.FloatMode;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.ObjectBinding;
import javafx.beans.binding.StringBinding;
import javafx.collections.FXCollections;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.geometry.VPos;
import javafx.scene.Scene;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.effect.BlurType;
import javafx.scene.effect.DropShadow;
import javafx.scene.image.Image;
import javafx.scene.input.KeyCode;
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

public class StaffView {
    private final StaffModel model;
    private final StaffController controller;

    /**
     * One Stage per view, reused across show calls; its scene and window handlers are attached
     * only the first time show finds no scene.
     */
    private final Stage stage = new Stage();
    /**
     * Every change listener in this class is registered through this manager rather than directly
     * on the observable.
     */
    private final WeakListenerManager listenerManager = new WeakListenerManager();

    /**
     * Root pane: it becomes the scene root in show and is also passed to every dialog and to the
     * UserViewer as their parent.
     */
    private StackPane view;

    private GridPane staffTabBox;
    /**
     * Empty when built in buildContainer and filled later by createStaffTab, so createLayout must
     * run before createControls.
     */
    private HBox staffTabView;

    private GMContainer vbxStaff;
    private GMContainer vbxInfo;

    private ComboBox<OrganizationViewModel> cmbOrganizations;
    /**
     * Items are bound to the model's organizations; its selection and the model's selected
     * organization are kept in step by two listeners in initializeGeneralEvents.
     */
    private Carousel<OrganizationViewModel> crsOrganizations;

    private ToggleButton tglStaff;

    private MFXButton btnStaffAdd;
    private MFXButton btnStaffSearch;
    private MFXButton btnStartSearch;
    private MFXButton btnStaffEdit;
    private MFXButton btnStaffChangeState;
    private MFXButton btnStaffCredentials;
    private MFXButton btnStaffCancel;
    private MFXButton btnStaffCommit;

    private MFXTextField txtSearch;
    private MFXListView<UserViewModel> lstSearchResult;

    private StaffList lstStaff;

    private UserViewer usrViewer;

    /**
     * Created before the staff list is built, so the search button handler always finds txtSearch
     * and lstSearchResult assigned.
     */
    private MFXPopup searchUserPopup;

    /**
     * Terminal picker laid over the left edge of the organization carousel.
     */
    private TerminalSwitch details;

    /**
     * The three steps must run in this order: createLayout assigns the popup, carousel, terminal
     * switch and staffTabView, createControls assigns the list, viewer and buttons, and
     * initializeEvents binds all of them.
     */
    public StaffView(StaffController controller, StaffModel model) {
        this.controller = controller;
        this.model = model;
        createLayout();
        createControls();
        initializeEvents();
    }

    private void createLayout() {
        view = new StackPane();
        view.getStylesheets().add(Objects.requireNonNull(Main.class.getResource("css/StaffView.css")).toExternalForm());
        final VBox vbxContent = buildControlPane();
        view.getChildren().add(vbxContent);
    }

    private VBox buildControlPane() {
        final VBox result = new VBox();
        searchUserPopup = createSearchPopup();
        final HBox organizations = buildOrganizations();
        final GridPane section = buildSections();
        final StackPane container = buildContainer();
        result.getChildren().addAll(organizations, section, container);
        return result;
    }

    private HBox buildOrganizations() {
        final HBox result = new HBox();
        result.setPadding(new Insets(5, 5, 5, 10));
        result.setFillHeight(true);
        result.setAlignment(Pos.CENTER_LEFT);
        result.setSpacing(5);
        result.getStyleClass().add("organization-header-pane");
        final Label header = new Label("Организация:");
        header.getStyleClass().add("organization-header-label");
        cmbOrganizations = new ComboBox<>();
        HBox.setHgrow(cmbOrganizations, Priority.ALWAYS);
        crsOrganizations = new Carousel<>();
        details = new TerminalSwitch();
        // Both properties are bound one way from the model, so the switch cannot set them
        // directly; a user's pick is written back through setOnTerminalChanged in
        // initializeGeneralEvents.
        details.selectedTerminalProperty().bind(model.selectedTerminalProperty());
        details.terminalsProperty().bind(model.userTerminalsProperty());
        details.setMaxSize(30, 30);
        details.setMinSize(30, 30);
        StackPane.setAlignment(details, Pos.CENTER_LEFT);
        StackPane.setMargin(details, new Insets(0, 0, 0, 0));
        final StackPane content = new StackPane();
        // The switch is added after the carousel, so it is drawn on top of it, aligned to the
        // left.
        content.getChildren().addAll(crsOrganizations, details);
        HBox.setHgrow(content, Priority.ALWAYS);
        result.getChildren().addAll(content);
        return result;
    }

    private GridPane buildSections() {
        final GridPane result = new GridPane();
        // A single column at 100 percent width, so the one section toggle stretches across the
        // whole bar.
        result.getColumnConstraints().add(new ColumnConstraints());
        result.getColumnConstraints().get(0).setFillWidth(true);
        result.getColumnConstraints().get(0).setPercentWidth(100);
        final ToggleGroup tglgrpSections = buildToggleGroup();
        tglStaff = buildSectionToggle(tglgrpSections, "ПЕРСОНАЛ", StaffSection.STAFF, 0);
        // selectToggle only marks the toggle selected and does not fire its onAction, so
        // controller.updateSelectedSection is not called during construction.
        tglgrpSections.selectToggle(tglStaff);
        result.getChildren().addAll(tglStaff);
        result.setEffect(new DropShadow(BlurType.GAUSSIAN, Color.rgb(0, 0, 0, 0.26), 5.0, 0.05, 0, 3.0));
        return result;
    }

    private ToggleGroup buildToggleGroup() {
        final ToggleGroup result = new ToggleGroup();
        // Keep one section selected: re-select the previous toggle when it gets deselected
        listenerManager.addChangeListener(result.selectedToggleProperty(), (obs, ov, nv) -> {
            if (nv == null && ov != null) {
                result.selectToggle(ov);
            }
        });
        return result;
    }

    /**
     * Clicking the toggle reports its section to the controller; the max width lets it fill its
     * grid column.
     */
    private ToggleButton buildSectionToggle(ToggleGroup group, String header, StaffSection section, int column) {
        final ToggleButton result = new ToggleButton(header);
        result.setMaxWidth(Double.MAX_VALUE);
        result.getStyleClass().add("section-toggle-button");
        result.setOnAction(e -> controller.updateSelectedSection(section));
        GridPane.setColumnIndex(result, column);
        group.getToggles().add(result);
        return result;
    }

    private StackPane buildContainer() {
        final StackPane result = new StackPane();
        // Lets the content area take all vertical space left under the organization header and the
        // section bar.
        VBox.setVgrow(result, Priority.ALWAYS);
        staffTabView = new HBox();
        staffTabView.setPadding(new Insets(5));
        result.getChildren().addAll(staffTabView);
        return result;
    }

    private void createControls() {
        createStaffTab();
    }

    /**
     * Two-column grid: the staff list keeps a fixed 325 pixel width, and the details column and
     * the single row take all remaining space.
     */
    private void createStaffTab() {
        vbxStaff = buildStaffList();
        vbxInfo = buildInfo();
        staffTabBox = new GridPane();
        staffTabBox.getColumnConstraints().add(new ColumnConstraints());
        staffTabBox.getColumnConstraints().add(new ColumnConstraints());
        staffTabBox.getColumnConstraints().get(0).setMinWidth(325);
        staffTabBox.getColumnConstraints().get(0).setPrefWidth(325);
        staffTabBox.getColumnConstraints().get(0).setHgrow(Priority.NEVER);
        staffTabBox.getColumnConstraints().get(1).setHgrow(Priority.ALWAYS);
        staffTabBox.getRowConstraints().add(new RowConstraints());
        staffTabBox.getRowConstraints().get(0).setVgrow(Priority.ALWAYS);
        staffTabBox.getChildren().addAll(vbxStaff, vbxInfo);
        HBox.setHgrow(staffTabBox, Priority.ALWAYS);
        staffTabView.getChildren().add(staffTabBox);
    }

    private GMContainer buildStaffList() {
        final GMContainer container = new GMContainer("Персонал");
        GridPane.setColumnIndex(container, 0);

        btnStaffSearch = IconButtonBuilder.Builder()
                .withContainerStyle(IconCode.SEARCH)
                .withTooltip("Поиск сотрудника")
                .build();
        // Each click clears the query and the previous results before toggling the popup, so a
        // reopened popup always starts empty; it is shown anchored to the search button at a fixed
        // pixel offset.
        btnStaffSearch.setOnAction(e -> {
            if (searchUserPopup != null) {
                txtSearch.setText("");
                lstSearchResult.setItems(FXCollections.observableArrayList());
                if (searchUserPopup.isShowing()) {
                    searchUserPopup.hide();
                } else {
                    searchUserPopup.show(btnStaffSearch, new Alignment(HPos.LEFT, VPos.BOTTOM),
                            -113, 30);
                }
            }
        });

        btnStaffAdd = IconButtonBuilder.Builder()
                .withContainerStyle(IconCode.ADD)
                .withTooltip("Создать сотрудника")
                .build();
        // A new dialog is made on each click, and its four fields are read only when the dialog's
        // action runs, so the values passed to createUser are those entered at confirmation.
        btnStaffAdd.setOnAction(e -> {
            final AddUserDialog dialog = new AddUserDialog(view);
            dialog.setAction(ev -> controller.createUser(dialog.getFirstName(), dialog.getLastName(),
                            dialog.getLogin(), dialog.getPassword()));
            dialog.show();
        });

        final HBox actions = new HBox(btnStaffAdd, btnStaffSearch);
        actions.setAlignment(Pos.CENTER_RIGHT);
        lstStaff = new StaffList();
        VBox.setVgrow(lstStaff, Priority.ALWAYS);
        final VBox content = new VBox(lstStaff);
        container.setActions(actions);
        container.setContent(content);
        return container;
    }

    private GMContainer buildInfo() {
        final GMContainer container = new GMContainer("Информация о сотруднике");
        GridPane.setColumnIndex(container, 1);

        // Null or not-fired users get the PERSON_OFF icon, and fired users get PERSON. The only
        // dependency is selectedUserProperty, so the icon is recomputed when another user is
        // selected, not when isFired changes on the same object.
        final ObjectBinding<Character> stateIconBinding = Bindings.createObjectBinding(() -> {
                    if (model.getSelectedUser() == null) {
                        return IconCode.PERSON_OFF.getSymbol();
                    }
                    return model.getSelectedUser().isFired()
                            ? IconCode.PERSON.getSymbol()
                            : IconCode.PERSON_OFF.getSymbol();
                },
                model.selectedUserProperty());

        // Follows the same three cases as the icon binding: no user and not-fired users get the
        // dismissal text, and fired users get the restore text.
        final StringBinding stateTooltipBinding = Bindings.createStringBinding(() -> {
                    if (model.getSelectedUser() == null) {
                        return "Уволить сотрудника";
                    }
                    return model.getSelectedUser().isFired()
                            ? "Восстановить сотрудника"
                            : "Уволить сотрудника";
                },
                model.selectedUserProperty());

        btnStaffChangeState = IconButtonBuilder.Builder()
                .withContainerStyle(stateIconBinding)
                .withTooltip(stateTooltipBinding)
                .build();
        // With no selection nothing opens. Otherwise the user is read once, so the header,
        // description, button text and the later updateStatus call all refer to the same user and
        // the same isFired value.
        btnStaffChangeState.setOnAction(e -> {
            if (model.getSelectedUser() == null) {
                return;
            }

            final UserViewModel user = model.getSelectedUser();
            final ConfirmationDialog dialog = new ConfirmationDialog(view);

            dialog.setHeader(user.isFired() ? "Восстановить сотрудника" : "Уволить сотрудника");
            dialog.setDescription(user.isFired()
                    ? "Вы уверены?"
                    : "Данный пользователь будет снят с назначенных на него постов. Вы уверены?");
            dialog.setConfirmationText(user.isFired() ? "ВОССТАНОВИТЬ" : "УВОЛИТЬ");
            dialog.setAction(ev -> controller.updateStatus(lstStaff, user));
            dialog.show();
        });

        btnStaffCredentials = IconButtonBuilder.Builder()
                .withContainerStyle(IconCode.PIN)
                .withTooltip("Редактировать данные для входа сотрудника")
                .build();
        // This button is visible only while a user is selected, through its binding in
        // initializeStaffEvents, so the captured user is the one shown in the viewer.
        btnStaffCredentials.setOnAction(e -> {
            final UserViewModel user = model.getSelectedUser();
            final ChangeUserCredentialsDialog dialog = new ChangeUserCredentialsDialog(view, user);
            // The user is captured when the dialog opens, so confirm acts on this user.
            dialog.setAction(ev -> controller.updateCredentials(dialog.getRequest(), user));
            dialog.show();
        });

        btnStaffEdit = IconButtonBuilder.Builder()
                .withContainerStyle(IconCode.EDIT)
                .withTooltip("Редактировать сотрудника")
                .build();
        // Entering EDIT mode also disables the staff list and swaps which action buttons are
        // visible, through the mode bindings in initializeStaffEvents.
        btnStaffEdit.setOnAction(e -> usrViewer.setMode(EditingMode.EDIT));

        btnStaffCancel = IconButtonBuilder.Builder()
                .withContainerStyle(IconCode.CLOSE)
                .withTooltip("Отменить изменения")
                .build();
        // Returns to VIEW mode without calling the controller, so nothing entered is submitted.
        btnStaffCancel.setOnAction(e -> usrViewer.setMode(EditingMode.VIEW));

        btnStaffCommit = IconButtonBuilder.Builder()
                .withContainerStyle(IconCode.CHECK)
                .withTooltip("Подтвердить изменения")
                .build();
        // The whole viewer goes to editUser, and this handler leaves the mode unchanged.
        btnStaffCommit.setOnAction(e -> controller.editUser(usrViewer));

        // Visibility and managed state are bound together for each of these buttons, so hidden
        // ones take no space in the row.
        final HBox actions = new HBox(btnStaffChangeState, btnStaffCredentials, btnStaffCancel, btnStaffCommit, btnStaffEdit);
        actions.setAlignment(Pos.CENTER_RIGHT);
        usrViewer = new UserViewer(view);
        // Unlike the credentials handler, the user and viewer are read when the avatar dialog is
        // confirmed, not when it opens.
        usrViewer.setOnUploadAvatar(e -> {
            final ManageAvatarDialog dialog = new ManageAvatarDialog(view);
            dialog.setAction(ev -> controller.updateAvatar(dialog.getAvatar(), dialog.getAvatarAsByteArray(),
                    usrViewer.getUser(), usrViewer));
            dialog.show();
        });
        VBox.setVgrow(usrViewer, Priority.ALWAYS);
        final VBox content = new VBox(usrViewer);
        container.setActions(actions);
        container.setContent(content);
        return container;
    }

    private void initializeEvents() {
        initializeGeneralEvents();
        initializeStaffEvents();
    }

    private void initializeGeneralEvents() {
        crsOrganizations.itemsProperty().bind(model.organizationsProperty());
        // Every carousel selection change is reported to the controller, including changes made by
        // the listener below.
        listenerManager.addChangeListener(crsOrganizations.getSelectionModel().selectedItemProperty(),
                (obs, ov, nv) -> controller.updateSelectedOrganization(nv));
        // On an organization change, the carousel is moved to match and the selected user is
        // cleared. Through the bindings in initializeStaffEvents, that clears the list selection
        // and the viewer and triggers getUserDetails with null.
        listenerManager.addChangeListener(model.selectedOrganizationProperty(), (obs, ov, nv) ->
        {
            crsOrganizations.getSelectionModel().select(nv);
            model.setSelectedUser(null);
        });
        // A change listener fires only on later changes, so the carousel is synced once here with
        // the organization already in the model.
        crsOrganizations.getSelectionModel().select(model.getSelectedOrganization());

        // Registered after the syncing listener above; controller.initialize runs on every change
        // of the selected organization.
        listenerManager.addChangeListener(model.selectedOrganizationProperty(), (obs, ov, nv) -> controller.initialize());
        // Writes the switch's chosen terminal back to the model, because the switch's own property
        // is bound and read-only from its side.
        details.setOnTerminalChanged(e -> model.setSelectedTerminal(e.getValue()));
        // On a terminal change, the holding organization whose id equals the application user's
        // organization terminal id becomes selected, if there is one. For example, with holding
        // ids 3 and 7 and a terminal id of 7, organization 7 is selected. That also fires the
        // organization listeners above; then the organization list is updated and initialize runs
        // again.
        listenerManager.addChangeListener(model.selectedTerminalProperty(), (obs, ov, nv) ->
        {
            model.getHoldingOrganizations().stream()
                    .filter(x -> x.getId() == ApplicationProperties.getApplicationUser().getOrganizationTerminal().getId())
                    .findFirst()
                    .ifPresent(userOrganization -> model.selectedOrganizationProperty().setValue(userOrganization));

            controller.updateOrganizations(model.getHoldingOrganizations());
            controller.initialize();
        });
    }

    private void initializeStaffEvents() {
        lstStaff.staffProperty().bind(model.staffProperty());
        // Bidirectional, so a selection made in the list, or set on the list by the search popup,
        // becomes the model's selected user, and a model change moves the list selection.
        lstStaff.selectedUserProperty().bindBidirectional(model.selectedUserProperty());
        // Each selection change, including a change to null, asks the controller for that user's
        // details.
        listenerManager.addChangeListener(lstStaff.selectedUserProperty(), (obs, ov, nv) -> controller.getUserDetails(nv));
        // The list is locked while the viewer is editing, so the selected user cannot change in
        // the middle of an edit.
        lstStaff.disableProperty().bind(Bindings.createBooleanBinding(() -> usrViewer.getMode() == EditingMode.EDIT, usrViewer.modeProperty()));
        // Recomputed when the organization or terminal changes, since the permission check depends
        // on both; managed follows visible so a hidden button takes no space.
        btnStaffAdd.visibleProperty().bind(Bindings.createBooleanBinding(() -> PermissionChecker.checkPermission(model, Permission.CreateStaff, HoldingPermission.CreateStaff, true), model.selectedOrganizationProperty(), model.selectedTerminalProperty()));
        btnStaffAdd.managedProperty().bind(btnStaffAdd.visibleProperty());
        // Fire or restore needs a selected user and ManageStaff with Descendants hierarchy access;
        // the credentials button below uses the same rule.
        btnStaffChangeState.visibleProperty().bind(Bindings.createBooleanBinding(() -> model.getSelectedUser() != null && PermissionChecker.checkPermission(model, Permission.ManageStaff, HoldingPermission.ManageStaff, HierarchyAccess.Descendants), model.selectedUserProperty(), model.selectedOrganizationProperty(), model.selectedTerminalProperty()));
        btnStaffChangeState.managedProperty().bind(btnStaffChangeState.visibleProperty());
        btnStaffCredentials.visibleProperty().bind(Bindings.createBooleanBinding(() -> model.getSelectedUser() != null && PermissionChecker.checkPermission(model, Permission.ManageStaff, HoldingPermission.ManageStaff, HierarchyAccess.Descendants), model.selectedUserProperty(), model.selectedOrganizationProperty(), model.selectedTerminalProperty()));
        btnStaffCredentials.managedProperty().bind(btnStaffCredentials.visibleProperty());
        // Same rule as the state button, and also only in VIEW mode, so Edit and the Cancel and
        // Commit pair are never shown together.
        btnStaffEdit.visibleProperty().bind(Bindings.createBooleanBinding(() -> model.getSelectedUser() != null && PermissionChecker.checkPermission(model, Permission.ManageStaff, HoldingPermission.ManageStaff, HierarchyAccess.Descendants) && usrViewer.getMode() == EditingMode.VIEW, model.selectedUserProperty(), usrViewer.modeProperty(), model.selectedOrganizationProperty(), model.selectedTerminalProperty()));
        btnStaffEdit.managedProperty().bind(btnStaffEdit.visibleProperty());
        btnStaffCancel.visibleProperty().bind(Bindings.createBooleanBinding(() -> usrViewer.getMode() == EditingMode.EDIT, usrViewer.modeProperty()));
        btnStaffCancel.managedProperty().bind(btnStaffCancel.visibleProperty());
        btnStaffCommit.visibleProperty().bind(Bindings.createBooleanBinding(() -> usrViewer.getMode() == EditingMode.EDIT, usrViewer.modeProperty()));
        btnStaffCommit.managedProperty().bind(btnStaffCommit.visibleProperty());
        usrViewer.userProperty().bind(model.selectedUserProperty());
        // Offers only organization terminals with no assigned user, rebuilt as a new list when the
        // terminals or the selected user change. For example, terminals A (held by someone), B and
        // C (free) yield B and C.
        usrViewer.availableTerminalsProperty().bind(Bindings.createObjectBinding(() -> FXCollections.observableArrayList(model.getOrganizationTerminals().stream().filter(x -> x.getUser() == null).collect(Collectors.toList())), model.organizationTerminalsProperty(), model.selectedUserProperty()));
    }

    private MFXPopup createSearchPopup() {
        final MFXPopup result = new MFXPopup();
        final VBox content = new VBox();
        content.getStyleClass().add("popup-pane");
        content.setFillWidth(true);
        content.setSpacing(5);
        // Min and max are both set, so the popup content stays exactly 310 by 400 pixels.
        content.setMinSize(310, 400);
        content.setMaxSize(310, 400);
        content.setPadding(new Insets(13, 5, 5, 5));
        ShadowManager.pop(content);

        btnStartSearch = IconButtonBuilder.Builder()
                .withIcon(IconCode.SEARCH)
                .withColor(Theme.PRIMARY_DEFAULT())
                .withSize(18)
                .withTooltip("Поиск")
                .build();
        btnStartSearch.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        btnStartSearch.setOnAction(e -> searchStaff());

        txtSearch = new MFXTextField();
        txtSearch.setMaxWidth(Double.MAX_VALUE);
        txtSearch.setFloatingText("Запрос для поиска");
        txtSearch.setFloatMode(FloatMode.BORDER);
        txtSearch.setTrailingIcon(btnStartSearch);
        // Enter starts the same search as the trailing icon, and the event is consumed so it goes
        // no further.
        txtSearch.setOnKeyPressed(e -> {
            if (e.getCode() == KeyCode.ENTER) {
                searchStaff();
                e.consume();
            }
        });

        final VBox vbxSearchParameters = new VBox(txtSearch);
        vbxSearchParameters.setPadding(new Insets(5));
        vbxSearchParameters.setSpacing(5);
        vbxSearchParameters.setFillWidth(true);

        lstSearchResult = MFXListViewBuilder.buildDefaultListView();
        lstSearchResult.setCellFactory(t -> new StaffCellFactory(lstSearchResult, t));
        // The list's selection value is a map; its first entry is taken, and a non-null user is
        // selected in the staff list, which updates the model through the bidirectional binding,
        // and the popup closes.
        listenerManager.addChangeListener(lstSearchResult.getSelectionModel().selectionProperty(), (obs, ov, nv) -> {
            final UserViewModel item = MapGetter.getFirstEntry(nv);
            if (item != null) {
                lstStaff.setSelectedUser(item);
                searchUserPopup.hide();
            }
        });
        VBox.setVgrow(lstSearchResult, Priority.ALWAYS);
        content.getChildren().addAll(vbxSearchParameters, lstSearchResult);
        result.setContent(content);
        // Focus moves to the query field each time the popup appears, so typing can start at once.
        result.setOnShown(e -> txtSearch.requestFocus());
        return result;
    }

    /**
     * Case-insensitive substring match on first or last name over the model's current staff,
     * skipping null entries. For example, the query "AN" becomes "an" and matches a first name
     * "Anna". toLowerCase uses the default locale, and the results replace the list's items.
     */
    private void searchStaff() {
        final List<UserViewModel> items = model.getStaff().stream()
                .filter(Objects::nonNull)
                .filter(x -> x.getFirstName().toLowerCase().contains(txtSearch.getText().toLowerCase()) ||
                        x.getLastName().toLowerCase().contains(txtSearch.getText().toLowerCase()))
                .collect(Collectors.toList());
        lstSearchResult.setItems(FXCollections.observableArrayList(items));
    }

    public StackPane asParent() {
        return view;
    }

    /**
     * The terminal is set before anything else, so the terminal listener runs and picks the
     * organization. The scene and both window handlers are created only on the first call. Later
     * calls reuse them and either show the stage again or bring an open one to the front.
     * WINDOW_SHOWN calls controller.initialize on every show.
     */
    public void show(ApplicationTerminal selectedTerminal) {
        model.selectedTerminalProperty().setValue(selectedTerminal);
        WindowManager.loadStageLocation("staff", stage);
        if (stage.getScene() == null) {
            final Scene scene = new Scene(asParent());
            scene.getStylesheets().add(ResourceManager.getApplicationStylesheet());
            stage.setScene(scene);
            stage.setTitle("Персонал");
            stage.getIcons().add(new Image(Objects.requireNonNull(Main.class.getResourceAsStream("images/logo_big.png"))));
            stage.addEventHandler(WindowEvent.WINDOW_SHOWN, e -> controller.initialize());
            stage.addEventHandler(WindowEvent.WINDOW_CLOSE_REQUEST, this::closeSceneHandler);
        }
        if (!stage.isShowing())
            stage.show();
        else {
            stage.toFront();
        }
    }

    /**
     * Saves the window location under the same key that show loads it from, then asks
     * WindowManager to drop this staff window. The event is not consumed, so the window still
     * closes.
     */
    private void closeSceneHandler(WindowEvent event) {
        WindowManager.saveStageLocation("staff", stage);
        WindowManager.getInstance().removeStaff();
    }

    /**
     * Sections that the section toggles report to the controller; only STAFF exists, and it is
     * used by the single toggle.
     */
    public enum StaffSection {
        STAFF
    }
}
