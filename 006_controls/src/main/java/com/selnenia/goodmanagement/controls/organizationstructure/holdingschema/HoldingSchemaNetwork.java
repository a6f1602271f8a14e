/*
 * Builds a panel where the user picks one non-archived network of the parent holding schema and
 * edits which organizations' terminals belong to it. The selector's items come from
 * networkListBinding over the schema's networks. Each selection change reloads the members
 * property through the schema root's checkNetwork, fed with the network's stored terminal ids.
 * Member edits change only the in-memory members list and re-run checkNetwork on the resulting
 * ids; commit copies those ids into the selected network. Creating, saving, archiving and
 * unarchiving are raised as events for ancestor handlers, while renaming changes the network model
 * directly.
 */
package com.selnenia.goodmanagement.controls.organizationstructure.holdingschema;

import com.selnenia.goodmanagement.classes.models.NetworkViewModel;
import com.selnenia.goodmanagement.classes.models.OrganizationViewModel;
import com.selnenia.goodmanagement.classes.models.TerminalViewModel;
import com.selnenia.goodmanagement.classes.tools.MapGetter;
import com.selnenia.goodmanagement.classes.tools.WeakListenerManager;
import com.selnenia.goodmanagement.controls.TagsField;
import com.selnenia.goodmanagement.controls.cells.NetworkMemberCellFactory;
import com.selnenia.goodmanagement.controls.cells.NetworkTagFieldTagFactory;
import com.selnenia.goodmanagement.controls.dialogs.ConfirmationDialog;
import com.selnenia.goodmanagement.controls.dialogs.Generic.ChangeTextFieldDialog;
import com.selnenia.goodmanagement.controls.dialogs.HoldingSchema.AddNetworkDialog;
import com.selnenia.goodmanagement.controls.dialogs.HoldingSchema.AddNetworkMemberDialog;
import com.selnenia.goodmanagement.controls.dialogs.HoldingSchema.EditNetworkMemberDialog;
import com.selnenia.goodmanagement.controls.dialogs.HoldingSchema.NetworkArchiveDialog;
import com.selnenia.goodmanagement.controls.enums.EditingMode;
import com.selnenia.goodmanagement.controls.events.HoldingSchemaNetworkArchivedEvent;
import com.selnenia.goodmanagement.controls.events.HoldingSchemaNetworkCreatedEvent;
import com.selnenia.goodmanagement.controls.events.HoldingSchemaNetworkEditedEvent;
import com.selnenia.goodmanagement.controls.events.HoldingSchemaNetworkUnarchivedEvent;
import com.selnenia.goodmanagement.controls.fonts.IconCode;
import com.selnenia.goodmanagement.controls.fonts.MaterialIcon;
import com.selnenia.goodmanagement.controls.utils.MFXListViewBuilder;
import com.selnenia.goodmanagement.controls.utils.ShadowManager;
import com.selnenia.goodmanagement.controls.utils.Theme;

import io.github.palexdev.materialfx.beans.Alignment;
import io.github.palexdev.materialfx.controls.MFXButton;
import io.github.palexdev.materialfx.controls.MFXListView;
import io.github.palexdev.materialfx.controls.MFXPopup;
import io.github.palexdev.materialfx.enums.FloatMode;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.ObjectBinding;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.geometry.VPos;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.util.StringConverter;

/**
 * The constructor needs a non-null schema, because both bindings and every button binding read its
 * properties as soon as they are built.
 */
public class HoldingSchemaNetwork extends StackPane {

    /**
     * The owning schema, which supplies mode, editing permission, networks, root and parent view.
     * Binding dependencies are captured from the schema present when each binding is built, so a
     * later setParentSchema does not move them to the new schema's properties.
     */
    private final Property<HoldingSchema> parentSchema = new SimpleObjectProperty<>(null);

    public Property<HoldingSchema> parentSchemaProperty() {
        return parentSchema;
    }

    public HoldingSchema getParentSchema() {
        return parentSchema.getValue();
    }

    public void setParentSchema(HoldingSchema value) {
        parentSchema.setValue(value);
    }

    /**
     * Starts as an empty unmodifiable list; addMember and removeMember find no entry in it and
     * return early. A modifiable list is set once a network is selected.
     */
    private final Property<ObservableList<HoldingSchema.NetworkMember>> members = new SimpleObjectProperty<>(FXCollections.emptyObservableList());
    /**
     * Assigned in buildSelector; the popup's bindings and initializeEvents dereference it, so they
     * must run after createUserInterface.
     */
    private TagsField<NetworkViewModel> cmbNetworks;
    private MFXListView<HoldingSchema.NetworkMember> lvMembers;
    private final WeakListenerManager listenerManager = new WeakListenerManager();

    /**
     * Kept in fields so each action lambda can read the user's choice back from its dialog; every
     * click replaces the stored dialog with a fresh one.
     */
    private AddNetworkMemberDialog addDialog;
    private EditNetworkMemberDialog editDialog;
    private ConfirmationDialog removeDialog;
    /**
     * Created on the first click of the menu button and reused afterwards.
     */
    private MFXPopup menuPopup;

    /**
     * Depends only on the schema's networks property being replaced. In-place changes, such as a
     * rename or an archive flag, are not tracked, so updateNetworks invalidates it by hand. Each
     * recomputation yields a new list, which the items listener treats as a change.
     */
    private final ObjectBinding<ObservableList<NetworkViewModel>> networkListBinding;

    /**
     * Depends on the members property alone, so mutating the current list in place is not seen;
     * addMember and removeMember invalidate it explicitly.
     */
    private final ObjectBinding<ObservableList<HoldingSchema.NetworkMember>> memberListBinding;

    /**
     * createUserInterface binds controls to both bindings, and initializeEvents needs the selector
     * and list view it creates; this is why the three calls run in this order.
     */
    public HoldingSchemaNetwork(HoldingSchema parentSchema) {
        this.parentSchema.setValue(parentSchema);
        // привязки создаются после установки схемы, так как зависят от неё
        networkListBinding = Bindings.createObjectBinding(
                () -> FXCollections.observableArrayList(getParentSchema().getNetworks().stream().filter(x -> !x.isArchived()).collect(Collectors.toList())),
                getParentSchema().networksProperty());
        // Keeps only members that have a terminal, e.g. [A(t1), B(null), C(t3)] shows A and C in
        // the list view.
        memberListBinding = Bindings.createObjectBinding(
                () -> FXCollections.observableArrayList(members.getValue().stream().filter(x -> x.terminal() != null).collect(Collectors.toList())),
                members);
        initialize();
        createUserInterface();
        initializeEvents();
    }

    private void initialize() {
        // setAll drops any style classes already on the pane, leaving only "networks".
        this.getStyleClass().setAll("networks");
    }

    private void createUserInterface() {
        VBox content = createContent();
        this.getChildren().add(content);
    }

    private VBox createContent() {
        VBox result = new VBox(5);
        result.setFillWidth(true);
        result.setPadding(new Insets(5));
        result.getStyleClass().add("organization-schema-department");

        HBox header = buildHeader();
        VBox selector = buildSelector();
        VBox members = buildMembers();

        result.getChildren().addAll(header, selector, members);

        return result;
    }

    private HBox buildHeader() {
        HBox result = new HBox();
        result.setMinHeight(30);
        result.setAlignment(Pos.CENTER_LEFT);

        Label lblHeader = new Label("СЕТИ");
        lblHeader.getStyleClass().add("header-label");

        Pane freeSpace = new Pane();
        // The spacer grows so the archive and close buttons sit at the right, while the menu
        // button stays beside the label.
        HBox.setHgrow(freeSpace, Priority.ALWAYS);

        // КНОПКА МЕНЮ
        MaterialIcon moreIcon = new MaterialIcon(IconCode.MORE_VERT);
        moreIcon.setFill(Theme.TEXT_HIGH());
        moreIcon.setIconSize(18);

        MFXButton btnMore = new MFXButton();
        btnMore.setGraphic(moreIcon);
        btnMore.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        btnMore.setTooltip(new com.selnenia.goodmanagement.controls.Tooltip("Больше"));

        btnMore.setOnAction(event -> {
            if (menuPopup == null) {
                menuPopup = createMenuPopup();
            }
            // Opens the popup anchored below the clicked button's left edge.
            menuPopup.show((MFXButton) event.getSource(), new Alignment(HPos.LEFT, VPos.BOTTOM), 0, 0);
        });

        // Shown only in EDIT mode with network editing allowed; the binding re-evaluates whenever
        // either schema property changes.
        btnMore.visibleProperty().bind(
                Bindings.createBooleanBinding(
                        () -> getParentSchema().getMode() == EditingMode.EDIT && getParentSchema().isNetworkEditingAllowed(),
                        getParentSchema().modeProperty(),
                        getParentSchema().networkEditingAllowedProperty()));
        // Binding managed to visible keeps the hidden button from taking layout space.
        btnMore.managedProperty().bind(btnMore.visibleProperty());

        // КНОПКА АРХИВА
        MaterialIcon archiveIcon = new MaterialIcon(IconCode.INVENTORY_2);
        archiveIcon.setFill(Theme.TEXT_HIGH());
        archiveIcon.setIconSize(18);

        MFXButton btnArchive = new MFXButton();
        btnArchive.setGraphic(archiveIcon);
        btnArchive.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        btnArchive.setTooltip(new com.selnenia.goodmanagement.controls.Tooltip("Архив"));

        btnArchive.setOnAction(event -> {
            // The dialog receives a separate list holding the archived networks at click time, not
            // a live filtered view.
            NetworkArchiveDialog dialog = new NetworkArchiveDialog(getParentSchema().getParentView(),
                    FXCollections.observableArrayList(getParentSchema().getNetworks().filtered(NetworkViewModel::isArchived)));
            dialog.show();
            // Unarchiving is left to whoever handles the event; this control only reports the
            // network chosen in the dialog.
            dialog.setAction(e -> {
                fireEvent(new HoldingSchemaNetworkUnarchivedEvent(this, dialog.getNetwork()));
            });
        });

        btnArchive.visibleProperty().bind(
                Bindings.createBooleanBinding(
                        () -> getParentSchema().getMode() == EditingMode.EDIT && getParentSchema().isNetworkEditingAllowed(),
                        getParentSchema().modeProperty(),
                        getParentSchema().networkEditingAllowedProperty()));
        btnArchive.managedProperty().bind(btnArchive.visibleProperty());

        // КНОПКА ЗАКРЫТИЯ
        MaterialIcon iconClose = new MaterialIcon(IconCode.CLOSE);
        iconClose.setFill(Theme.TEXT_HIGH());
        iconClose.setIconSize(18);

        MFXButton btnClose = new MFXButton();
        btnClose.setGraphic(iconClose);
        btnClose.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        btnClose.setTooltip(new com.selnenia.goodmanagement.controls.Tooltip("Закрыть"));

        // The close button has no visibility binding and always appears; it turns networks off at
        // the schema level.
        btnClose.setOnAction(event -> getParentSchema().setNetworksEnabled(false));

        result.getChildren().addAll(lblHeader, btnMore, freeSpace, btnArchive, btnClose);
        return result;
    }

    private MFXPopup createMenuPopup() {
        MFXPopup result = new MFXPopup();

        VBox vbxPanel = createPopupControl();
        result.setContent(vbxPanel);

        return result;
    }

    private VBox createPopupControl() {
        VBox result = new VBox();
        result.setFillWidth(true);
        result.setPadding(new Insets(3, 3, 3, 3));
        result.setAlignment(Pos.CENTER_LEFT);
        result.getStyleClass().add("popup-pane");

        ShadowManager.pop(result);

        // СОЗДАНИЕ
        MaterialIcon iconCreate = new MaterialIcon(IconCode.ADD);
        iconCreate.setFill(Theme.TEXT_HIGH());
        iconCreate.setIconSize(22);

        MFXButton btnCreate = new MFXButton("Создать");
        btnCreate.getStyleClass().add("menu-button");
        btnCreate.setAlignment(Pos.CENTER_LEFT);
        btnCreate.setMaxWidth(Double.MAX_VALUE);
        btnCreate.setPadding(new Insets(2, 3, 3, 3));
        btnCreate.setGraphic(iconCreate);
        btnCreate.setContentDisplay(ContentDisplay.LEFT);
        btnCreate.setOnAction(event -> {
            // Hides the popup before the dialog opens so the two do not overlap.
            menuPopup.hide();
            AddNetworkDialog dialog = new AddNetworkDialog(getParentSchema().getParentView());
            dialog.setAction(e -> {
                // Only the entered name is carried; the handler is responsible for creating and
                // adding the network.
                fireEvent(new HoldingSchemaNetworkCreatedEvent(this, dialog.getName()));
            });
            dialog.show();
        });
        btnCreate.visibleProperty().bind(
                Bindings.createBooleanBinding(
                        () -> getParentSchema().getMode() == EditingMode.EDIT && getParentSchema().isNetworkEditingAllowed(),
                        getParentSchema().modeProperty(),
                        getParentSchema().networkEditingAllowedProperty()));
        btnCreate.managedProperty().bind(btnCreate.visibleProperty());

        // РЕДАКТИРОВАНИЕ
        MaterialIcon iconEdit = new MaterialIcon(IconCode.EDIT);
        iconEdit.setFill(Theme.TEXT_HIGH());
        iconEdit.setIconSize(22);

        MFXButton btnEdit = new MFXButton("Переименовать");
        btnEdit.getStyleClass().add("menu-button");
        btnEdit.setAlignment(Pos.CENTER_LEFT);
        btnEdit.setMaxWidth(Double.MAX_VALUE);
        btnEdit.setPadding(new Insets(2, 3, 3, 3));
        btnEdit.setGraphic(iconEdit);
        btnEdit.setContentDisplay(ContentDisplay.LEFT);
        btnEdit.setOnAction(event -> {
            menuPopup.hide();

            // Renames the current selection; does nothing when no network is selected.
            NetworkViewModel network = MapGetter.getFirstEntry(cmbNetworks.getSelectionModel().getSelection());
            if (network == null) return;

            ChangeTextFieldDialog dialog = new ChangeTextFieldDialog(this.getParentSchema().getParentView(), network.getName());
            dialog.setHeader("Изменить название сети");
            dialog.setFloatingText("Название");
            dialog.setAction(e -> {
                // updateNetworks clears and restores the selection, and the selection listener
                // then reloads members from the network's stored terminals. Saving the list first
                // lets unsaved member edits survive the rename.
                ObservableList<HoldingSchema.NetworkMember> pending = members.getValue();
                network.setName(dialog.getValue());
                updateNetworks();
                // The reference comparison restores the saved members only when the same network
                // object was reselected after the refresh.
                if (MapGetter.getFirstEntry(cmbNetworks.getSelectionModel().getSelection()) == network) {
                    members.setValue(pending);
                    // Re-runs the root's check on the restored ids, because reselection ran it on
                    // the stored ones.
                    getParentSchema().getRoot().checkNetwork(getMemberList());
                }
            });
            dialog.show();
        });
        // Also needs a selected network. Listing selectionProperty as a dependency makes the
        // binding re-check when the selection changes.
        btnEdit.visibleProperty().bind(
                Bindings.createBooleanBinding(
                        () -> getParentSchema().getMode() == EditingMode.EDIT
                                && getParentSchema().isNetworkEditingAllowed()
                                && MapGetter.getFirstEntry(cmbNetworks.getSelectionModel().getSelection()) != null,
                        cmbNetworks.getSelectionModel().selectionProperty(),
                        getParentSchema().modeProperty(),
                        getParentSchema().networkEditingAllowedProperty()));
        btnEdit.managedProperty().bind(btnEdit.visibleProperty());

        // СОХРАНЕНИЕ
        MaterialIcon iconSave = new MaterialIcon(IconCode.SAVE);
        iconSave.setFill(Theme.TEXT_HIGH());
        iconSave.setIconSize(22);

        MFXButton btnSave = new MFXButton("Сохранить");
        btnSave.getStyleClass().add("menu-button");
        btnSave.setAlignment(Pos.CENTER_LEFT);
        btnSave.setMaxWidth(Double.MAX_VALUE);
        btnSave.setPadding(new Insets(2, 3, 3, 3));
        btnSave.setGraphic(iconSave);
        btnSave.setContentDisplay(ContentDisplay.LEFT);
        btnSave.setOnAction(event -> {
            menuPopup.hide();
            // Sends the selected network to the event's handler; commit is not called here.
            fireEvent(new HoldingSchemaNetworkEditedEvent(this,
                    MapGetter.getFirstEntry(cmbNetworks.getSelectionModel().getSelection())));
        });
        btnSave.visibleProperty().bind(
                Bindings.createBooleanBinding(
                        () -> getParentSchema().getMode() == EditingMode.EDIT
                                && getParentSchema().isNetworkEditingAllowed()
                                && MapGetter.getFirstEntry(cmbNetworks.getSelectionModel().getSelection()) != null,
                        cmbNetworks.getSelectionModel().selectionProperty(),
                        getParentSchema().modeProperty(),
                        getParentSchema().networkEditingAllowedProperty()));
        btnSave.managedProperty().bind(btnSave.visibleProperty());

        // ОТПРАВИТЬ В АРХИВ
        MaterialIcon iconSendToArchive = new MaterialIcon(IconCode.ARCHIVE);
        iconSendToArchive.setFill(Theme.TEXT_HIGH());
        iconSendToArchive.setIconSize(22);

        MFXButton btnSendToArchive = new MFXButton("Отправить в архив");
        btnSendToArchive.getStyleClass().add("menu-button");
        btnSendToArchive.setAlignment(Pos.CENTER_LEFT);
        btnSendToArchive.setMaxWidth(Double.MAX_VALUE);
        btnSendToArchive.setPadding(new Insets(2, 3, 3, 3));
        btnSendToArchive.setGraphic(iconSendToArchive);
        btnSendToArchive.setContentDisplay(ContentDisplay.LEFT);
        btnSendToArchive.setOnAction(event -> {
            menuPopup.hide();

            ConfirmationDialog dialog = new ConfirmationDialog(this.getParentSchema().getParentView());
            dialog.setHeader("Отправка в архив");
            dialog.setDescription("Вы уверены, что хотите отправить текущую сеть в архив?");
            dialog.setConfirmationText("ПОДТВЕРДИТЬ");
            // The selection is read when the user confirms, not when the dialog opens.
            dialog.setAction(e -> fireEvent(new HoldingSchemaNetworkArchivedEvent(this,
                    MapGetter.getFirstEntry(cmbNetworks.getSelectionModel().getSelection()))));
            dialog.show();
        });
        btnSendToArchive.visibleProperty().bind(
                Bindings.createBooleanBinding(
                        () -> getParentSchema().getMode() == EditingMode.EDIT
                                && getParentSchema().isNetworkEditingAllowed()
                                && MapGetter.getFirstEntry(cmbNetworks.getSelectionModel().getSelection()) != null,
                        cmbNetworks.getSelectionModel().selectionProperty(),
                        getParentSchema().modeProperty(),
                        getParentSchema().networkEditingAllowedProperty()));
        btnSendToArchive.managedProperty().bind(btnSendToArchive.visibleProperty());

        result.getChildren().addAll(btnCreate, btnEdit, btnSave, btnSendToArchive);
        return result;
    }

    private VBox buildSelector() {
        VBox result = new VBox();
        VBox.setMargin(result, new Insets(5, 0, 0, 0));
        result.setFillWidth(true);

        cmbNetworks = new TagsField<>();
        cmbNetworks.setFloatingText("Сеть");
        cmbNetworks.setFloatMode(FloatMode.BORDER);
        // With a single selection, the first selection entry is the only selected network, which
        // every getFirstEntry call here relies on.
        cmbNetworks.getSelectionModel().setAllowsMultipleSelection(false);
        cmbNetworks.setTagFactory(t -> new NetworkTagFieldTagFactory(cmbNetworks, t));
        cmbNetworks.setConverter(new StringConverter<>() {
            @Override
            public String toString(NetworkViewModel object) {
                // Placeholder text shown for a null network.
                if (object == null) return "Неизвестная сеть";
                return object.getName();
            }

            @Override
            public NetworkViewModel fromString(String string) {
                // Typed text is never turned into a network; only listed items can be chosen.
                return null;
            }
        });
        cmbNetworks.setMaxWidth(Double.MAX_VALUE);
        // Items are bound, so they can only change through networkListBinding, never by setting
        // them directly.
        cmbNetworks.itemsProperty().bind(networkListBinding);
        // Selects the first network at startup. This runs before initializeEvents, so the
        // selection listener does not fire for it; initializeEvents loads its members instead.
        if (cmbNetworks.getItems().size() > 0) {
            cmbNetworks.getSelectionModel().selectIndex(0);
        }

        result.getChildren().add(cmbNetworks);
        return result;
    }

    private VBox buildMembers() {
        VBox result = new VBox();
        // Hidden while no network is selected. managed is not bound, so the box still keeps its
        // layout space.
        result.visibleProperty().bind(Bindings.createBooleanBinding(
                () -> MapGetter.getFirstEntry(cmbNetworks.getSelectionModel().getSelection()) != null,
                cmbNetworks.getSelectionModel().selectionProperty()));
        result.setFillWidth(true);
        VBox.setMargin(result, new Insets(10, 0, 0, 0));
        VBox.setVgrow(result, Priority.ALWAYS);

        lvMembers = MFXListViewBuilder.buildDefaultListView();
        lvMembers.setCellFactory(t -> new NetworkMemberCellFactory(lvMembers, t));
        lvMembers.itemsProperty().bind(memberListBinding);
        VBox.setVgrow(lvMembers, Priority.ALWAYS);

        HBox header = new HBox();
        header.setMinHeight(30);
        header.setAlignment(Pos.CENTER_LEFT);

        Label lblHeader = new Label("УЧАСТНИКИ");
        lblHeader.getStyleClass().add("header-label");

        Pane freeSpace = new Pane();
        HBox.setHgrow(freeSpace, Priority.ALWAYS);

        // КНОПКА ДОБАВИТЬ
        MaterialIcon addIcon = new MaterialIcon(IconCode.ADD);
        addIcon.setIconSize(18);
        addIcon.setFill(Theme.TEXT_HIGH());

        MFXButton btnAdd = new MFXButton();
        btnAdd.setGraphic(addIcon);
        btnAdd.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        btnAdd.setTooltip(new com.selnenia.goodmanagement.controls.Tooltip("Добавить участника"));
        btnAdd.visibleProperty().bind(Bindings.createBooleanBinding(
                () -> getParentSchema().getMode() == EditingMode.EDIT && getParentSchema().isNetworkEditingAllowed(),
                getParentSchema().modeProperty(),
                getParentSchema().networkEditingAllowedProperty()));
        btnAdd.managedProperty().bind(btnAdd.visibleProperty());
        btnAdd.setOnAction(event -> {
            // Offers the organizations whose entry has no terminal, e.g. B from [A(t1), B(null),
            // C(t3)]. Adding fills in an existing entry rather than appending one.
            List<OrganizationViewModel> available = members.getValue().stream()
                    .filter(x -> x.terminal() == null)
                    .map(HoldingSchema.NetworkMember::organization)
                    .collect(Collectors.toList());

            addDialog = new AddNetworkMemberDialog(getParentSchema().getParentView(), available);
            addDialog.setAction(e -> {
                // The chosen organization is matched by id in addMember; if it has no entry,
                // nothing changes.
                addMember(addDialog.getOrganization(), addDialog.getTerminal());
            });
            addDialog.show();
        });

        // КНОПКА УДАЛИТЬ
        MaterialIcon removeIcon = new MaterialIcon(IconCode.DELETE);
        removeIcon.setIconSize(18);
        removeIcon.setFill(Theme.TEXT_HIGH());

        MFXButton btnRemove = new MFXButton();
        btnRemove.setGraphic(removeIcon);
        btnRemove.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        btnRemove.setTooltip(new com.selnenia.goodmanagement.controls.Tooltip("Убрать участника"));
        btnRemove.visibleProperty().bind(Bindings.createBooleanBinding(
                () -> getParentSchema().getMode() == EditingMode.EDIT && getParentSchema().isNetworkEditingAllowed(),
                getParentSchema().modeProperty(),
                getParentSchema().networkEditingAllowedProperty()));
        btnRemove.managedProperty().bind(btnRemove.visibleProperty());
        // Disabled while no member row is selected.
        btnRemove.disableProperty().bind(Bindings.createBooleanBinding(
                () -> lvMembers.getSelectionModel().getSelection().size() == 0,
                lvMembers.getSelectionModel().selectionProperty()));
        btnRemove.setOnAction(event -> {
            // Repeats the disable check in case the action fires with an empty selection.
            if (lvMembers.getSelectionModel().getSelection().size() == 0) return;
            // The organization is captured now, so a later change in the list selection does not
            // alter which member the dialog removes.
            OrganizationViewModel organization = MapGetter.getFirstEntry(lvMembers.getSelectionModel().getSelection()).organization();

            removeDialog = new ConfirmationDialog(getParentSchema().getParentView());
            removeDialog.setHeader("Удаление участника");
            removeDialog.setDescription("Вы уверены, что хотите удалить текущего участника сети?");
            removeDialog.setConfirmationText("УДАЛИТЬ");
            removeDialog.setAction(e -> removeMember(organization));
            removeDialog.show();
        });

        // КНОПКА ИЗМЕНИТЬ УЧАСТНИКА
        MaterialIcon editIcon = new MaterialIcon(IconCode.EDIT);
        editIcon.setIconSize(18);
        editIcon.setFill(Theme.TEXT_HIGH());

        MFXButton btnEditMember = new MFXButton();
        btnEditMember.setGraphic(editIcon);
        btnEditMember.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        btnEditMember.setTooltip(new com.selnenia.goodmanagement.controls.Tooltip("Изменить участника"));
        btnEditMember.visibleProperty().bind(Bindings.createBooleanBinding(
                () -> getParentSchema().getMode() == EditingMode.EDIT && getParentSchema().isNetworkEditingAllowed(),
                getParentSchema().modeProperty(),
                getParentSchema().networkEditingAllowedProperty()));
        btnEditMember.managedProperty().bind(btnEditMember.visibleProperty());
        btnEditMember.disableProperty().bind(Bindings.createBooleanBinding(
                () -> lvMembers.getSelectionModel().getSelection().size() == 0,
                lvMembers.getSelectionModel().selectionProperty()));
        btnEditMember.setOnAction(event -> {
            HoldingSchema.NetworkMember record = MapGetter.getFirstEntry(lvMembers.getSelectionModel().getSelection());
            if (record == null) return;
            editDialog = new EditNetworkMemberDialog(getParentSchema().getParentView(), record.organization());
            // Editing reuses addMember, which replaces the same organization's entry with one
            // holding the new terminal.
            editDialog.setAction(e -> addMember(record.organization(), editDialog.getTerminal()));
            editDialog.show();
        });

        header.getChildren().addAll(lblHeader, freeSpace, btnAdd, btnEditMember, btnRemove);

        result.getChildren().addAll(header, lvMembers);
        return result;
    }

    /**
     * Finds the entry by organization id and replaces it at the same index. Example: with [A(t1),
     * B(null), C(t3)], adding B with t2 gives [A(t1), B(t2), C(t3)], and the ids sent on become
     * [1, 2, 3]. An organization with no entry is ignored.
     */
    private void addMember(OrganizationViewModel organization, TerminalViewModel terminal) {
        HoldingSchema.NetworkMember member = members.getValue().stream()
                .filter(x -> x.organization().getId() == organization.getId())
                .findFirst().orElse(null);
        if (member == null) return;
        int index = members.getValue().indexOf(member);
        // Writing to the same index keeps the list order, so list view rows stay in place.
        members.getValue().set(index, new HoldingSchema.NetworkMember(organization, terminal));
        memberListBinding.invalidate();
        // Runs the root's check on the updated terminal ids; its return value is not used here.
        getParentSchema().getRoot().checkNetwork(getMemberList());
    }

    /**
     * Drops the whole entry rather than clearing its terminal. The organization then leaves both
     * the list view and the add dialog's choices until members are reloaded by a selection change.
     */
    private void removeMember(OrganizationViewModel organization) {
        HoldingSchema.NetworkMember member = members.getValue().stream()
                .filter(x -> x.organization().getId() == organization.getId())
                .findFirst().orElse(null);
        if (member == null) return;
        members.getValue().remove(member);
        memberListBinding.invalidate();
        getParentSchema().getRoot().checkNetwork(getMemberList());
    }

    private void initializeEvents() {
        // изменение списка сетей
        listenerManager.addChangeListener(cmbNetworks.itemsProperty(), (obs, oldValue, newValue) -> {
            // A new network list makes the old selection meaningless, so it is cleared; the
            // selection listener then empties members.
            cmbNetworks.getSelectionModel().clearSelection();
        });

        // изменение выбора сети
        listenerManager.addChangeListener(cmbNetworks.getSelectionModel().selectionProperty(), (obs, oldValue, newValue) -> {
            NetworkViewModel network = MapGetter.getFirstEntry(cmbNetworks.getSelectionModel().getSelection());
            // Clearing the member selection disables the edit and remove buttons, so they never
            // act on a row of the previous network.
            lvMembers.getSelectionModel().clearSelection();
            // No selection gives an empty modifiable list. Otherwise the list is built from what
            // checkNetwork returns for the network's stored terminal ids, which drops any unsaved
            // edits.
            members.setValue(network == null ? FXCollections.observableArrayList() : FXCollections.observableArrayList(getParentSchema().getRoot().checkNetwork(network.getTerminals())));
        });

        // Loads members for the selection made in buildSelector, using the same checkNetwork path
        // as the listener.
        NetworkViewModel initial = MapGetter.getFirstEntry(cmbNetworks.getSelectionModel().getSelection());
        if (initial != null) {
            members.setValue(FXCollections.observableArrayList(getParentSchema().getRoot().checkNetwork(initial.getTerminals())));
        }
    }

    /**
     * Writes the current members' terminal ids into the selected network; does nothing when none
     * is selected. Unsaved edits stay only in memory until this is called.
     */
    public void commit() {
        NetworkViewModel network = MapGetter.getFirstEntry(cmbNetworks.getSelectionModel().getSelection());
        if (network == null) return;
        network.setTerminals(getMemberList());
    }

    /**
     * Collects terminal ids in list order, skipping entries without a terminal, e.g. [A(t1),
     * B(null), C(t3)] gives [1, 3].
     */
    private List<Integer> getMemberList() {
        Stream<HoldingSchema.NetworkMember> items = members.getValue().stream().filter(x -> x.terminal() != null);
        return items.map(x -> x.terminal().getId()).collect(Collectors.toList());
    }

    /**
     * Refreshes the selector after network models change in place and tries to reselect the same
     * network.
     */
    public void updateNetworks() {
        NetworkViewModel current = MapGetter.getFirstEntry(cmbNetworks.getSelectionModel().getSelection());
        // Clearing first fires the selection listener, which empties members; reselecting below
        // loads them again from the network's stored terminals.
        cmbNetworks.getSelectionModel().clearSelection();
        networkListBinding.invalidate();
        // indexOf matches by equals against the rebuilt list. If the network is gone, for example
        // after archiving, the index is -1 and nothing stays selected.
        int index = cmbNetworks.getItems().indexOf(current);
        if (index >= 0) {
            cmbNetworks.getSelectionModel().selectIndex(index);
        }
    }
}
