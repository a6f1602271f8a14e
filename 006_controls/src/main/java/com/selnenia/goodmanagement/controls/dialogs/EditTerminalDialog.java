/*
 * Edits one terminal in a modal dialog. The constructor copies the given source terminal into a
 * separate target working copy, then builds two panes whose controls read from and write to that
 * copy, so the source is left alone while the user edits. The settings pane holds name, hierarchy,
 * level, colour, vacancy, metrics and statistics controls. The permissions pane shows a
 * PermissionsList over the target's permissions, and a header toggle switches between the two
 * panes. Confirm runs validate, then the optional action handler, then closes; commit, which
 * copies the target back into the source, is public and is never called inside this class.
 */
package com.selnenia.goodmanagement.controls.dialogs;

import com.jfoenix.controls.JFXDialog;
import com.selnenia.goodmanagement.api.enums.StatisticStatus;
import com.selnenia.goodmanagement.api.enums.SubjectsPosition;
import com.selnenia.goodmanagement.api.enums.TerminalState;
import com.selnenia.goodmanagement.classes.interfaces.IModel;
import com.selnenia.goodmanagement.classes.models.OrganizationViewModel;
import com.selnenia.goodmanagement.classes.models.TerminalLevelViewModel;
import com.selnenia.goodmanagement.classes.models.TerminalViewModel;
import com.selnenia.goodmanagement.classes.models.permissions.HoldingPermissionViewModel;
import com.selnenia.goodmanagement.classes.models.permissions.HoldingPermissionsViewModel;
import com.selnenia.goodmanagement.classes.models.permissions.PermissionsViewModel;
import com.selnenia.goodmanagement.classes.models.staff.UserViewModel;
import com.selnenia.goodmanagement.classes.models.statistics.StatisticViewModel;
import com.selnenia.goodmanagement.classes.tools.MapGetter;
import com.selnenia.goodmanagement.classes.tools.WeakListenerManager;
import com.selnenia.goodmanagement.controls.GMTextArea;
import com.selnenia.goodmanagement.controls.TagsField;
import com.selnenia.goodmanagement.controls.cells.ColorCell;
import com.selnenia.goodmanagement.controls.cells.TerminalTagFieldCellFactory;
import com.selnenia.goodmanagement.controls.cells.TerminalTagFieldTagFactory;
import com.selnenia.goodmanagement.controls.cells.UserTagFieldCellFactory;
import com.selnenia.goodmanagement.controls.cells.UserTagFieldTagFactory;
import com.selnenia.goodmanagement.controls.enums.EditingMode;
import com.selnenia.goodmanagement.controls.fonts.IconCode;
import com.selnenia.goodmanagement.controls.organizationstructure.PermissionsList;
import com.selnenia.goodmanagement.controls.utils.ColorUtility;
import com.selnenia.goodmanagement.controls.utils.ControlsUtility;
import com.selnenia.goodmanagement.controls.utils.IconButtonBuilder;
import com.selnenia.goodmanagement.controls.utils.TagsFieldUtility;
import com.selnenia.goodmanagement.controls.utils.Theme;
import com.selnenia.goodmanagement.controls.utils.ValidatorUtility;

import io.github.palexdev.materialfx.controls.MFXButton;
import io.github.palexdev.materialfx.controls.MFXCheckbox;
import io.github.palexdev.materialfx.controls.MFXComboBox;
import io.github.palexdev.materialfx.controls.MFXListView;
import io.github.palexdev.materialfx.controls.MFXScrollPane;
import io.github.palexdev.materialfx.controls.MFXTextField;
import io.github.palexdev.materialfx.enums.FloatMode;

import java.util.stream.Collectors;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleListProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.ToggleButton;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import javafx.util.StringConverter;

/**
 * Dialog whose whole content is built once in the constructor; no method rebuilds it afterwards.
 */
public class EditTerminalDialog extends JFXDialog {
    /**
     * Terminal being edited. It is read in fillTerminal, in the parent-candidate filter and in
     * validate, and written only by commit.
     */
    private final Property<TerminalViewModel> source = new SimpleObjectProperty<>();

    public Property<TerminalViewModel> sourceProperty() {
        return source;
    }

    public TerminalViewModel getSource() {
        return source.getValue();
    }

    /**
     * Working copy created fresh for each dialog. Controls bind to the properties of the object
     * held here at build time, so putting a different object into this property later would leave
     * every control bound to the old one.
     */
    private final Property<TerminalViewModel> target = new SimpleObjectProperty<>(new TerminalViewModel());

    public Property<TerminalViewModel> targetProperty() {
        return target;
    }

    public TerminalViewModel getTarget() {
        return target.getValue();
    }

    /**
     * Organisations shown by the permissions list. That list binds to this property, so a later
     * setOrganizations reaches it.
     */
    private final Property<ObservableList<OrganizationViewModel>> organizations = new SimpleObjectProperty<>(FXCollections.observableArrayList());

    public Property<ObservableList<OrganizationViewModel>> organizationsProperty() {
        return organizations;
    }

    public ObservableList<OrganizationViewModel> getOrganizations() {
        return organizations.getValue();
    }

    public void setOrganizations(ObservableList<OrganizationViewModel> organizations) {
        this.organizationsProperty().setValue(organizations);
    }

    /**
     * Lookup list used at build time to resolve the source's parent and to fill the parent field.
     * The field gets a filtered snapshot, so a later setTerminals does not change its items.
     */
    private final Property<ObservableList<TerminalViewModel>> terminals = new SimpleObjectProperty<>(FXCollections.observableArrayList());

    public Property<ObservableList<TerminalViewModel>> terminalsProperty() {
        return terminals;
    }

    public ObservableList<TerminalViewModel> getTerminals() {
        return terminals.getValue();
    }

    public void setTerminals(ObservableList<TerminalViewModel> terminals) {
        terminalsProperty().setValue(terminals);
    }

    /**
     * Lookup list used to resolve the source's user and given to the user field as its items at
     * build time; a later setUsers does not reach the field.
     */
    private final Property<ObservableList<UserViewModel>> users = new SimpleObjectProperty<>(FXCollections.observableArrayList());

    public Property<ObservableList<UserViewModel>> usersProperty() {
        return users;
    }

    public ObservableList<UserViewModel> getUsers() {
        return users.getValue();
    }

    public void setUsers(ObservableList<UserViewModel> users) {
        usersProperty().setValue(users);
    }

    /**
     * Lookup list used to resolve the source's level by order and given to the level combo at
     * build time; a later setLevels does not reach the combo.
     */
    private final Property<ObservableList<TerminalLevelViewModel>> levels = new SimpleObjectProperty<>(FXCollections.observableArrayList());

    public Property<ObservableList<TerminalLevelViewModel>> levelsProperty() {
        return levels;
    }

    public ObservableList<TerminalLevelViewModel> getLevels() {
        return levels.getValue();
    }

    public void setLevels(ObservableList<TerminalLevelViewModel> levels) {
        levelsProperty().setValue(levels);
    }

    /**
     * Optional handler run by confirm after validation passes and before the dialog closes. When
     * it is null, confirm only validates and closes.
     */
    private final ObjectProperty<EventHandler<ActionEvent>> action = new SimpleObjectProperty<>(null);

    public ObjectProperty<EventHandler<ActionEvent>> actionProperty() {
        return action;
    }

    public EventHandler<ActionEvent> getAction() {
        return action.getValue();
    }

    public void setAction(EventHandler<ActionEvent> value) {
        actionProperty().setValue(value);
    }

    /**
     * Optional handler fired by the add button in the statistics section with that button's
     * ActionEvent. The dialog creates no statistic itself; when this is null the button does
     * nothing.
     */
    private final ObjectProperty<EventHandler<ActionEvent>> statisticAdded = new SimpleObjectProperty<>(null);

    public ObjectProperty<EventHandler<ActionEvent>> statisticAddedProperty() {
        return statisticAdded;
    }

    public EventHandler<ActionEvent> getStatisticAdded() {
        return statisticAdded.getValue();
    }

    public void setStatisticAdded(EventHandler<ActionEvent> value) {
        statisticAddedProperty().setValue(value);
    }

    /**
     * Optional handler fired on a primary double click in the statistics list; getStatistic gives
     * the row that is then selected.
     */
    private final ObjectProperty<EventHandler<MouseEvent>> statisticOpened = new SimpleObjectProperty<>(null);

    public ObjectProperty<EventHandler<MouseEvent>> statisticOpenedProperty() {
        return statisticOpened;
    }

    public EventHandler<MouseEvent> getStatisticOpened() {
        return statisticOpened.getValue();
    }

    public void setStatisticOpened(EventHandler<MouseEvent> value) {
        statisticOpenedProperty().setValue(value);
    }

    /**
     * Palette offered by the colour combo. fillTerminal takes its first entry when the source has
     * no colour, so get(0) would throw on an empty palette.
     */
    private final Property<ObservableList<Color>> colors = new SimpleListProperty<>(ColorUtility.generateColors());
    private IModel model;
    private MFXScrollPane paneInfo;
    private Pane panePermissions;
    private TagsField<UserViewModel> user;
    private ToggleButton btnSwitch;
    private MFXButton btnConfirm;
    private MFXButton btnCancel;
    private MFXTextField txtName;
    private TagsField<TerminalViewModel> parent;
    private MFXComboBox<TerminalLevelViewModel> level;
    private MFXCheckbox vacant;
    private MFXListView<StatisticViewModel> statistics;
    private Label nameValidationLabel;
    private Label parentValidationLabel;
    private Label levelValidationLabel;
    /**
     * Every change listener in this class is registered through this manager rather than directly
     * on the observed property.
     */
    private final WeakListenerManager listenerManager = new WeakListenerManager();

    /**
     * Decides whether the parent field is shown and laid out. validate does not read it; it checks
     * the parent based on the source instead.
     */
    private boolean showParent;

    /**
     * Fields are assigned before initialize because fillTerminal and the section builders read
     * source, terminals, users and levels. initializeEvents must follow initialize because it
     * binds btnConfirm, btnSwitch and both panes, which buildDialog creates. The source must be
     * non-null, since fillTerminal reads from it straight away.
     */
    public EditTerminalDialog(StackPane parent, IModel model, TerminalViewModel source, ObservableList<OrganizationViewModel> organizations,
                              ObservableList<TerminalViewModel> terminals, ObservableList<UserViewModel> users, ObservableList<TerminalLevelViewModel> levels, boolean showParent) {
        this.source.setValue(source);
        this.organizations.setValue(organizations);
        this.terminals.setValue(terminals);
        this.users.setValue(users);
        this.levels.setValue(levels);
        this.model = model;
        this.showParent = showParent;

        initialize(parent);
        initializeEvents();

        // Clicking the overlay outside the content does not close the dialog, so it closes only
        // through cancel or a successful confirm.
        setOverlayClose(false);
    }

    /**
     * fillTerminal must run before buildDialog, because each control takes its initial text or
     * selection from the target while it is being built.
     */
    private void initialize(StackPane parent) {
        fillTerminal();

        setDialogContainer(parent);
        setTransitionType(DialogTransition.CENTER);

        setContent(buildDialog());
    }

    /**
     * Fixed 700 by 550 layout: a header row with the pane switch, both panes, and the action row.
     * Both panes stay in the tree; initializeEvents decides which one is visible.
     */
    private VBox buildDialog() {
        VBox result = new VBox(20);
        result.setMinSize(700, 550);
        result.setMaxSize(700, 550);
        result.getStyleClass().add("gm-dialog-pane");

        HBox hbxHeader = new HBox();
        hbxHeader.setAlignment(Pos.CENTER_LEFT);

        Label lblHeader = new Label("Редактирование поста");
        lblHeader.getStyleClass().add("title");

        btnSwitch = new ToggleButton();
        // The toggle is selected while the permissions pane is shown. The label always names the
        // pane the toggle would switch to, recomputed from selectedProperty.
        btnSwitch.textProperty().bind(Bindings.createStringBinding(
                () -> btnSwitch.isSelected() ? "К НАСТРОЙКАМ ПОСТА" : "К ПРАВАМ ДОСТУПА", btnSwitch.selectedProperty()));
        btnSwitch.getStyleClass().add("action");

        Pane freeSpace = new Pane();
        // Growing spacer that pushes the switch to the right end of the header.
        HBox.setHgrow(freeSpace, Priority.ALWAYS);

        hbxHeader.getChildren().addAll(lblHeader, freeSpace, btnSwitch);

        paneInfo = createInfoPane();
        VBox.setVgrow(paneInfo, Priority.ALWAYS);

        panePermissions = createPermissionPane();
        VBox.setVgrow(panePermissions, Priority.ALWAYS);

        // No handler is set here; initializeEvents binds the confirm behaviour once the whole
        // dialog exists.
        btnConfirm = new MFXButton("СОХРАНИТЬ");
        btnConfirm.getStyleClass().add("action");

        btnCancel = new MFXButton("ОТМЕНА");
        btnCancel.getStyleClass().add("action");
        // Cancel closes without commit, so the target's edits are dropped and the source keeps its
        // values.
        btnCancel.setOnAction(e -> close());

        HBox actions = new HBox(btnCancel, btnConfirm);
        actions.setSpacing(10);
        actions.setAlignment(Pos.CENTER_RIGHT);

        result.getChildren().addAll(hbxHeader, paneInfo, panePermissions, actions);

        return result;
    }

    /**
     * Stacks the four settings sections in one scroll pane. fitToWidth keeps them at the viewport
     * width, so only vertical scrolling happens.
     */
    private MFXScrollPane createInfoPane() {
        VBox result = new VBox(30);

        result.getChildren().add(createGeneralInfoTab());
        result.getChildren().add(createSchemaTab());
        result.getChildren().add(createMetricsTab());
        result.getChildren().add(createStatisticsTab());

        MFXScrollPane pane = new MFXScrollPane(result);
        pane.setFitToWidth(true);

        return pane;
    }

    /**
     * Name fields, sub-unit fields and the user picker. Each one writes straight into the target
     * as the user types or selects.
     */
    private VBox createGeneralInfoTab() {
        VBox result = new VBox(20);

        Label header = new Label("Основная информация");
        header.getStyleClass().add("title");

        txtName = createTextFieldProperty("Название поста");
        // bindBidirectional first copies the target's name into the field and then keeps both in
        // sync, so edits land in the target, not the source.
        txtName.textProperty().bindBidirectional(target.getValue().nameProperty());

        // The constraint only decides validity. The error label is shown by
        // ValidatorUtility.validateField when validate runs on confirm.
        txtName.getValidator().constraint(ValidatorUtility.getNotEmptyValidator(txtName.textProperty(), "Укажите название поста"));
        // Clears the error label and the invalid pseudo-class as soon as the field becomes valid
        // again. Setting them is left to validate.
        listenerManager.addChangeListener(txtName.getValidator().validProperty(), (observable, oldValue, newValue) -> {
            if (newValue) {
                nameValidationLabel.setVisible(false);

                txtName.pseudoClassStateChanged(ValidatorUtility.getInvalidPseudoClass(), false);
            }
        });
        // Assigned after the listener above but before it can fire, because the listener reads the
        // field only when validity changes.
        this.nameValidationLabel = ValidatorUtility.getValidationLabel();

        MFXTextField txtNameShort = createTextFieldProperty("Сокращенное название поста");
        txtNameShort.textProperty().bindBidirectional(target.getValue().shortNameProperty());

        MFXTextField txtSubName = createTextFieldProperty("Название подразделения");
        txtSubName.textProperty().bindBidirectional(target.getValue().subUnitNameProperty());

        MFXTextField txtSubNameShort = createTextFieldProperty("Сокращенное название подразделения");
        txtSubNameShort.textProperty().bindBidirectional(target.getValue().shortSubUnitNameProperty());

        user = new TagsField<>();
        user.setFloatingText("Сотрудник");
        user.setFloatMode(FloatMode.BORDER);
        user.setPrefWidth(660);
        user.setMaxWidth(660);
        user.setCellFactory(p -> new UserTagFieldCellFactory(user, p));
        user.setTagFactory(p -> new UserTagFieldTagFactory(user, p));
        // One user at most: the selection map holds zero or one entry.
        user.getSelectionModel().setAllowsMultipleSelection(false);
        user.setItems(users.getValue());
        user.setSuggestionPredicate(TagsFieldUtility.getDefaultUserPredicate());

        // Preselects only when the user is one of the field's items. fillTerminal has already
        // replaced the source's user with the matching instance from users, or with null.
        if (target.getValue().getUser() != null && user.getItems().contains(target.getValue().getUser())) {
            user.getSelectionModel().selectItem(target.getValue().getUser());
        }

        // A terminal without a user is vacant; the checkbox is locked while a user is assigned
        listenerManager.addChangeListener(user.getSelectionModel().selectionProperty(), (observable, oldValue, newValue) -> {
            // Returns null when the selection is cleared, which turns vacant on and enables it.
            // The preselection above runs before this listener is added, so the checkbox's initial
            // state comes from the terminal state in the schema tab.
            UserViewModel us = MapGetter.getFirstEntry(newValue);

            target.getValue().setUser(us);
            vacant.setSelected(us == null);
            vacant.setDisable(us != null);
        });

        HBox.setHgrow(user, Priority.ALWAYS);

        // The name field sits in a column with its validation label so the message appears under
        // it.
        HBox nameBox = new HBox(new VBox(txtName, nameValidationLabel), txtNameShort);
        nameBox.setSpacing(20);

        HBox subNameBox = new HBox(txtSubName, txtSubNameShort);
        VBox.setMargin(subNameBox, new Insets(0, 0, 17, 0));
        subNameBox.setSpacing(20);

        HBox userBox = new HBox(user);
        userBox.setSpacing(20);

        result.getChildren().addAll(header, nameBox, subNameBox, userBox);

        return result;
    }

    /**
     * Parent, subordinate layout, level, colour and vacancy. Each selection listener writes into
     * the target.
     */
    private VBox createSchemaTab() {
        VBox result = new VBox(20);

        Label header = new Label("Схема организации");
        header.getStyleClass().add("title");

        parent = new TagsField<>();
        parent.setFloatingText("Руководитель");
        parent.setFloatMode(FloatMode.BORDER);
        parent.setPrefWidth(660);
        parent.setMaxWidth(660);
        parent.setCellFactory(p -> new TerminalTagFieldCellFactory(parent, p));
        parent.setTagFactory(p -> new TerminalTagFieldTagFactory(parent, p));
        parent.getSelectionModel().setAllowsMultipleSelection(false);
        // Candidates are terminals with a non-null state that is not Archived and whose id differs
        // from the edited terminal's. For example, ids 1 Active, 2 Archived, 3 with no state and 5
        // being edited leave only 1. The list is a new snapshot.
        parent.setItems(FXCollections.observableArrayList(
                terminals.getValue().stream().filter(x ->
                        x.getState() != null && x.getState() != TerminalState.Archived && x.getId() != source.getValue().getId()).collect(Collectors.toList())));
        parent.setSuggestionPredicate(TagsFieldUtility.getDefaultTerminalPredicate());

        // The target's parent here is the instance fillTerminal found in terminals, or null if
        // none matched.
        if (target.getValue().getParent() != null) {
            parent.getSelectionModel().selectItem(target.getValue().getParent());
        }

        // The first entry of the selection map, or null when the selection is cleared, becomes the
        // target's parent.
        listenerManager.addChangeListener(parent.getSelectionModel().selectionProperty(), (observable, oldValue, newValue) ->
                target.getValue().setParent(MapGetter.getFirstEntry(newValue)));

        // Requires a selected parent. validate applies this only when the source already had a
        // parent.
        parent.getValidator().constraint(ValidatorUtility.getNotEmptyValidator(parent.getSelectionModel().selectionProperty(), "Укажите руководителя поста"));
        listenerManager.addChangeListener(parent.getValidator().validProperty(), (observable, oldValue, newValue) -> {
            if (newValue) {
                parentValidationLabel.setVisible(false);

                parent.pseudoClassStateChanged(ValidatorUtility.getInvalidPseudoClass(), false);
            }
        });
        parentValidationLabel = ValidatorUtility.getValidationLabel();

        MFXComboBox<SubjectsPosition> subjectPosition = new MFXComboBox<>();
        ControlsUtility.makeClickable(subjectPosition);

        subjectPosition.setItems(FXCollections.observableArrayList(SubjectsPosition.values()));
        // Display-only converter; fromString returns null, so only picked items count. The switch
        // must name every constant, so adding one to the enum stops this from compiling until a
        // case is added.
        subjectPosition.setConverter(new StringConverter<>() {
            @Override
            public String toString(SubjectsPosition o) {
                if (o == null) {
                    return "Неизвестное состояние";
                }

                return switch (o) {
                    case Horizontal -> "Горизонтально";
                    case Vertical -> "Вертикально";
                };
            }

            @Override
            public SubjectsPosition fromString(String s) {
                return null;
            }
        });
        subjectPosition.setFloatingText("Отображение подчинённых");
        subjectPosition.setFloatMode(FloatMode.BORDER);
        subjectPosition.setMaxWidth(660);
        // The initial selection comes from the target, which fillTerminal copied from the source.
        subjectPosition.getSelectionModel().selectItem(target.getValue().getSubjectPosition());
        listenerManager.addChangeListener(subjectPosition.getSelectionModel().selectedItemProperty(), (observable, oldValue, newValue) ->
                target.getValue().setSubjectPosition(newValue));

        HBox.setHgrow(subjectPosition, Priority.ALWAYS);

        level = new MFXComboBox<>();
        ControlsUtility.makeClickable(level);

        level.setItems(levels.getValue());
        level.setConverter(generateLevelsConverter());
        level.setFloatingText("Уровень");
        level.setFloatMode(FloatMode.BORDER);
        level.setMaxWidth(660);
        level.setPrefWidth(1000);
        // The preselection runs before the listener below is added, so it does not replace the
        // permissions fillTerminal copied from the source. Only a later user choice does.
        level.getSelectionModel().selectItem(target.getValue().getLevel());
        // Choosing a level replaces the terminal's permissions with the level's ones
        listenerManager.addChangeListener(level.getSelectionModel().selectedItemProperty(), (observable, oldValue, newValue) -> {
            target.getValue().setLevel(newValue);
            // Copies rather than shares the level's permission objects, so editing this terminal
            // leaves the level unchanged. The permissions list follows because it is bound to the
            // target's permission properties.
            target.getValue().setPermissions(copyPermissions(newValue.getPermissions()));
            target.getValue().setHoldingPermissions(copyHoldingPermissions(newValue.getHoldingPermissions()));
        });

        // Requires a chosen level, which validate checks on every confirm.
        level.getValidator().constraint(ValidatorUtility.getNotNullValidator(level.selectedItemProperty(), "Укажите уровень поста"));
        listenerManager.addChangeListener(level.getValidator().validProperty(), (observable, oldValue, newValue) -> {
            if (newValue) {
                levelValidationLabel.setVisible(false);

                level.pseudoClassStateChanged(ValidatorUtility.getInvalidPseudoClass(), false);
            }
        });
        levelValidationLabel = ValidatorUtility.getValidationLabel();

        // Small swatch used as the combo's leading icon. Its fill is bound below to the selected
        // colour.
        Circle colorIcon = new Circle(8, 8, 8);

        MFXComboBox<Color> color = new MFXComboBox<>();
        ControlsUtility.makeClickable(color);

        color.setItems(colors.getValue());
        color.setCellFactory(p -> new ColorCell(color));
        color.setLeadingIcon(colorIcon);
        color.setFloatingText("Цвет");
        color.setConverter(ColorUtility.getTerminalColorsConverter());
        color.setFloatMode(FloatMode.BORDER);
        color.setMaxWidth(660);
        // The preselected colour is the palette instance fillTerminal matched by hex string, or
        // the first palette entry, or null when nothing matched.
        color.getSelectionModel().selectItem(target.getValue().getColor());
        listenerManager.addChangeListener(color.getSelectionModel().selectedItemProperty(), (observable, oldValue, newValue) ->
                target.getValue().setColor(newValue));

        HBox.setHgrow(color, Priority.ALWAYS);

        colorIcon.fillProperty().bind(color.valueProperty());

        vacant = new MFXCheckbox();
        vacant.setText("Вакантный");
        vacant.setContentDisplay(ContentDisplay.LEFT);
        // Checked only when the state is Vacant. Toggling writes Vacant or Active, so any other
        // state, such as Archived, becomes Active after the box is cleared.
        vacant.setSelected(target.getValue().getState() == TerminalState.Vacant);
        listenerManager.addChangeListener(vacant.selectedProperty(), (observable, oldValue, newValue) ->
                target.getValue().setState(newValue ? TerminalState.Vacant : TerminalState.Active));

        HBox.setHgrow(vacant, Priority.ALWAYS);

        HBox parentBox = new HBox(new VBox(parent, parentValidationLabel));
        parentBox.setSpacing(20);
        // When showParent is false, the parent box is both hidden and unmanaged, so it takes no
        // space.
        parentBox.setVisible(showParent);
        parentBox.setManaged(showParent);

        HBox stateBox = new HBox(subjectPosition);
        stateBox.setSpacing(20);
        VBox.setMargin(stateBox, new Insets(0, 0, 17, 0));

        HBox levelBox = new HBox(new VBox(level, levelValidationLabel));
        levelBox.setSpacing(20);

        HBox colorBox = new HBox(color);
        colorBox.setSpacing(20);
        VBox.setMargin(colorBox, new Insets(0, 0, 17, 0));

        HBox vacantBox = new HBox(vacant);
        vacantBox.setSpacing(20);

        result.getChildren().addAll(header, parentBox, stateBox, levelBox, colorBox, vacantBox);

        return result;
    }

    /**
     * Two text areas bound both ways to the target's end-product and ideal-state texts.
     */
    private VBox createMetricsTab() {
        VBox result = new VBox(30);

        Label header = new Label("Показатели");
        header.getStyleClass().add("title");

        GMTextArea valuableEndProduct = new GMTextArea();
        valuableEndProduct.setFloatingText("Конечный продукт");
        valuableEndProduct.setFloatMode(FloatMode.BORDER);
        valuableEndProduct.setMaxWidth(660);
        valuableEndProduct.setMaxHeight(100);
        valuableEndProduct.textProperty().bindBidirectional(targetProperty().getValue().valuableEndProductProperty());

        HBox.setHgrow(valuableEndProduct, Priority.ALWAYS);

        GMTextArea perfectPicture = new GMTextArea();
        perfectPicture.setFloatingText("Образцовое положение дел");
        perfectPicture.setFloatMode(FloatMode.BORDER);
        perfectPicture.setMaxWidth(660);
        perfectPicture.setMaxHeight(100);
        perfectPicture.textProperty().bindBidirectional(targetProperty().getValue().perfectPictureProperty());

        HBox.setHgrow(perfectPicture, Priority.ALWAYS);

        HBox valuableEndProductBox = new HBox(valuableEndProduct);
        valuableEndProductBox.setSpacing(20);

        HBox perfectPictureBox = new HBox(perfectPicture);
        perfectPictureBox.setSpacing(20);

        result.getChildren().addAll(header, valuableEndProductBox, perfectPictureBox);

        return result;
    }

    /**
     * Lists the target's Active statistics by name. The list recomputes from the target's
     * statistics property through an object binding, and other statuses are left out; for example,
     * three statistics with one not Active show two rows.
     */
    private VBox createStatisticsTab() {
        VBox result = new VBox(0);
        result.setFillWidth(true);

        MFXButton create = IconButtonBuilder.Builder()
                .withColor(Theme.PRIMARY_DEFAULT())
                .withSize(18)
                .withIcon(IconCode.ADD)
                .withTooltip("Создать статистику")
                .build();
        // Forwards to the optional handler; nothing happens when none is set.
        create.setOnAction(e -> {
            if (getStatisticAdded() != null) {
                getStatisticAdded().handle(e);
            }
        });

        Label header = new Label("Статистики");
        header.getStyleClass().add("title");
        header.setMaxWidth(Double.MAX_VALUE);
        HBox.setHgrow(header, Priority.ALWAYS);

        statistics = new MFXListView<>();
        statistics.getSelectionModel().setAllowsMultipleSelection(false);
        statistics.features().enableSmoothScrolling(0.5);

        // Display-only converter showing each statistic's name, with an empty string for null.
        statistics.setConverter(new StringConverter<>() {
            @Override
            public String toString(StatisticViewModel object) {
                if (object == null) return "";

                return object.getName();
            }

            @Override
            public StatisticViewModel fromString(String string) {
                return null;
            }
        });
        // Only active statistics are listed
        statistics.itemsProperty().bind(Bindings.createObjectBinding(() -> FXCollections.observableArrayList(getTarget().getStatistics()
                .stream()
                .filter(x -> x.getStatus() == StatisticStatus.Active)
                .collect(Collectors.toList())), target.getValue().statisticsProperty()));
        // Min, pref and max are all 100, so the list keeps a fixed height inside the scrolling
        // pane.
        statistics.setMinHeight(100);
        statistics.setPrefHeight(100);
        statistics.setMaxHeight(100);
        // Fires only for a primary-button double click and only when a handler is set; single
        // clicks just select.
        statistics.setOnMouseClicked(e -> {
            if (e.getButton() == MouseButton.PRIMARY && e.getClickCount() == 2 && getStatisticOpened() != null) {
                getStatisticOpened().handle(e);
            }
        });

        HBox.setHgrow(statistics, Priority.ALWAYS);

        HBox headerBox = new HBox(header, create);
        headerBox.setAlignment(Pos.CENTER_LEFT);

        HBox statisticsBox = new HBox(statistics);
        statisticsBox.setSpacing(20);

        result.getChildren().addAll(headerBox, statisticsBox);

        return result;
    }

    /**
     * Shared factory for the fixed 320-wide text fields. Two of them with 20 spacing fill the 660
     * width that the other controls use.
     */
    private MFXTextField createTextFieldProperty(String prompt) {
        MFXTextField result = new MFXTextField();
        result.setFloatingText(prompt);
        result.setFloatMode(FloatMode.BORDER);
        result.setMinWidth(320);
        result.setMaxWidth(320);

        return result;
    }

    /**
     * Starts hidden and unmanaged. initializeEvents then binds both flags to the switch.
     */
    private VBox createPermissionPane() {
        VBox result = new VBox();
        result.setVisible(false);
        result.setManaged(false);

        var list = new PermissionsList();
        list.organizationsProperty().bind(organizations);
        list.setMode(EditingMode.EDIT);
        VBox.setVgrow(list, Priority.ALWAYS);

        // One-way bindings: the list follows whatever permission objects the target holds,
        // including new copies set when a level is chosen.
        list.permissionsProperty().bind(targetProperty().getValue().permissionsProperty());
        list.holdingPermissionsProperty().bind(targetProperty().getValue().holdingPermissionsProperty());

        result.getChildren().add(list);

        return result;
    }

    /**
     * Copies plain fields from the source, then replaces parent, user, level and colour with the
     * matching instances from the lookup lists, so the pickers can select them. Parent and user
     * are matched by id, level by order and colour by hex string. A reference with no match
     * becomes null, except that a missing colour takes the first palette entry. Permissions get
     * fresh copies.
     */
    private void fillTerminal() {
        TerminalViewModel targetTerminal = target.getValue();
        TerminalViewModel sourceTerminal = source.getValue();

        targetTerminal.setId(sourceTerminal.getId());
        targetTerminal.setName(sourceTerminal.getName());
        targetTerminal.setShortName(sourceTerminal.getShortName());
        targetTerminal.setSubUnitName(sourceTerminal.getSubUnitName());
        targetTerminal.setShortSubUnitName(sourceTerminal.getShortSubUnitName());
        targetTerminal.setParent(sourceTerminal.getParent());
        targetTerminal.setUser(sourceTerminal.getUser());
        targetTerminal.setLevel(sourceTerminal.getLevel());
        targetTerminal.setDisplayRelationships(sourceTerminal.getDisplayRelationships());
        targetTerminal.setSubjectPosition(sourceTerminal.getSubjectPosition());
        targetTerminal.setState(sourceTerminal.getState());
        targetTerminal.setStatistics(sourceTerminal.getStatistics());
        targetTerminal.setValuableEndProduct(sourceTerminal.getValuableEndProduct());
        targetTerminal.setPerfectPicture(sourceTerminal.getPerfectPicture());

        if (sourceTerminal.getParent() != null) {
            // For example, a source parent with id 7 becomes the terminals entry with id 7, or
            // null when there is none.
            TerminalViewModel parent = terminals.getValue().stream().filter(x -> x.getId() == sourceTerminal.getParent().getId()).findFirst().orElse(null);
            targetTerminal.setParent(parent);
        }

        if (sourceTerminal.getUser() != null) {
            UserViewModel user = users.getValue().stream().filter(x -> x.getId() == sourceTerminal.getUser().getId()).findFirst().orElse(null);
            targetTerminal.setUser(user);
        }

        if (sourceTerminal.getLevel() != null) {
            // Levels are matched by order, not by identity, so a level object from another list
            // with the same order still resolves.
            TerminalLevelViewModel level = levels.getValue().stream().filter(x -> x.getOrder() == sourceTerminal.getLevel().getOrder()).findFirst().orElse(null);
            targetTerminal.setLevel(level);
        }

        // Comparing hex strings maps the source colour onto the palette's own instance; a colour
        // outside the palette becomes null.
        if (sourceTerminal.getColor() != null) {
            Color color = colors.getValue()
                    .stream()
                    .filter(x -> ColorUtility.toHexString(x).equals(ColorUtility.toHexString(sourceTerminal.getColor()))).findFirst().orElse(null);
            targetTerminal.setColor(color);
        } else {
            targetTerminal.setColor(colors.getValue().get(0));
        }

        // Fresh copies keep edits made in the permissions pane away from the source until commit
        // hands them over.
        if (sourceTerminal.getPermissions() != null) {
            targetTerminal.setPermissions(copyPermissions(sourceTerminal.getPermissions()));
        }

        if (sourceTerminal.getHoldingPermissions() != null) {
            targetTerminal.setHoldingPermissions(copyHoldingPermissions(sourceTerminal.getHoldingPermissions()));
        }
    }

    /**
     * Builds a new model and copies the current value of each hierarchy, boolean and
     * confidentiality entry by key through the setters, instead of sharing the original entries. A
     * null original gives null.
     */
    private PermissionsViewModel copyPermissions(PermissionsViewModel original) {
        if (original == null) return null;

        PermissionsViewModel copy = new PermissionsViewModel();

        for (var permission : original.getHierarchyPermissions().entrySet()) {
            copy.setHierarchyPermission(permission.getKey(), permission.getValue().getValue());
        }

        for (var permission : original.getBooleanPermissions().entrySet()) {
            copy.setBooleanPermission(permission.getKey(), permission.getValue().getValue());
        }

        for (var permission : original.getConfidentialityPermissions().entrySet()) {
            copy.setConfidentialityPermission(permission.getKey(), permission.getValue().getValue());
        }

        return copy;
    }

    /**
     * Builds a new record for each key with the original's permission and value. The original's
     * organisations are passed to the setter only when they are non-null. A null original gives
     * null.
     */
    private HoldingPermissionsViewModel copyHoldingPermissions(HoldingPermissionsViewModel original) {
        if (original == null) return null;

        HoldingPermissionsViewModel copy = new HoldingPermissionsViewModel();

        for (var permission : original.getPermissions().entrySet()) {
            var record = new HoldingPermissionViewModel();
            record.setPermission(permission.getValue().getPermission());
            record.setValue(permission.getValue().getValue());

            if (permission.getValue().getOrganizations() != null) {
                record.setOrganizations(permission.getValue().getOrganizations());
            }

            copy.getPermissions().put(permission.getKey(), record);
        }

        return copy;
    }

    /**
     * Shows a level's name and a placeholder text for null. fromString returns null, so only
     * picked items count.
     */
    private StringConverter<TerminalLevelViewModel> generateLevelsConverter() {
        return new StringConverter<>() {
            @Override
            public String toString(TerminalLevelViewModel o) {
                if (o == null) {
                    return "Уровень отсутствует";
                }

                return o.getName();
            }

            @Override
            public TerminalLevelViewModel fromString(String s) {
                return null;
            }
        };
    }

    /**
     * Wires confirm and pane switching. This has to run after buildDialog because every control it
     * touches is created there.
     */
    private void initializeEvents() {
        // The binding rebuilds the handler when action changes. Failed validation returns early
        // and leaves the dialog open with its labels showing. Otherwise action runs while the
        // dialog is still open, so it can read the target and getStatistic, and the dialog then
        // closes even when action is null.
        btnConfirm.onActionProperty().bind(Bindings.createObjectBinding(() -> (EventHandler<ActionEvent>) e -> {
            if (!validate()) return;

            if (action.get() != null) {
                action.get().handle(e);
            }

            close();
        }, action));

        // Exactly one pane is visible at a time. Binding managed to visible stops the hidden pane
        // from taking layout space.
        paneInfo.visibleProperty().bind(btnSwitch.selectedProperty().not());
        paneInfo.managedProperty().bind(paneInfo.visibleProperty());

        panePermissions.visibleProperty().bind(btnSwitch.selectedProperty());
        panePermissions.managedProperty().bind(panePermissions.visibleProperty());
    }

    /**
     * Copies the edited fields back into the source. The id, statistics and display relationships
     * are not written here. The target's permission objects are handed over as they are, not
     * copied again.
     */
    public void commit() {
        TerminalViewModel sourceTerminal = source.getValue();
        TerminalViewModel targetTerminal = target.getValue();

        sourceTerminal.setName(targetTerminal.getName());
        sourceTerminal.setShortName(targetTerminal.getShortName());
        sourceTerminal.setSubUnitName(targetTerminal.getSubUnitName());
        sourceTerminal.setShortSubUnitName(targetTerminal.getShortSubUnitName());
        sourceTerminal.setParent(targetTerminal.getParent());
        sourceTerminal.setUser(targetTerminal.getUser());
        sourceTerminal.setColor(targetTerminal.getColor());
        sourceTerminal.setLevel(targetTerminal.getLevel());
        sourceTerminal.setState(targetTerminal.getState());
        sourceTerminal.setSubjectPosition(targetTerminal.getSubjectPosition());
        sourceTerminal.setValuableEndProduct(targetTerminal.getValuableEndProduct());
        sourceTerminal.setPerfectPicture(targetTerminal.getPerfectPicture());
        sourceTerminal.setPermissions(targetTerminal.getPermissions());
        sourceTerminal.setHoldingPermissions(targetTerminal.getHoldingPermissions());
    }

    /**
     * The single selected statistic, or null when nothing is selected.
     */
    public StatisticViewModel getStatistic() {
        return MapGetter.getFirstEntry(statistics.getSelectionModel().getSelection());
    }

    /**
     * All three checks run before the results are combined, so every invalid field shows its label
     * at once. The parent is checked only when the source had one; a source with no parent passes
     * without a check.
     */
    private boolean validate() {
        boolean nameValidated = ValidatorUtility.validateField(txtName, nameValidationLabel);
        boolean parentValidated = source.getValue().getParent() == null || ValidatorUtility.validateField(parent, parentValidationLabel);
        boolean levelValidated = ValidatorUtility.validateField(level, levelValidationLabel);

        return nameValidated && parentValidated && levelValidated;
    }
}
