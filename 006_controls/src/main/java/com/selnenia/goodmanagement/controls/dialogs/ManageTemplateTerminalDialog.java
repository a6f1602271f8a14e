/*
 * Shows a JFoenix dialog for creating or editing a post (a TerminalViewModel) and edits a working
 * copy rather than the post itself. The constructors store the inputs, then fillTerminal copies
 * the source post into target. buildDialog then binds text fields and combo boxes to target.
 * initializeEvents wires the confirm button to run the caller's action and close the dialog.
 * commit() writes target back into source. Cancel only closes the dialog, so the source stays as
 * it was unless commit is called.
 */
package com.selnenia.goodmanagement.controls.dialogs;

import com.jfoenix.controls.JFXDialog;
import com.selnenia.goodmanagement.api.enums.ConfidentialityLevel;
import com.selnenia.goodmanagement.api.enums.HierarchyAccess;
import com.selnenia.goodmanagement.api.enums.HoldingPermission;
import com.selnenia.goodmanagement.api.enums.Permission;
import com.selnenia.goodmanagement.api.enums.SubjectsPosition;
import com.selnenia.goodmanagement.classes.models.TerminalLevelViewModel;
import com.selnenia.goodmanagement.classes.models.TerminalViewModel;
import com.selnenia.goodmanagement.classes.models.permissions.HoldingPermissionViewModel;
import com.selnenia.goodmanagement.classes.models.permissions.HoldingPermissionsViewModel;
import com.selnenia.goodmanagement.classes.models.permissions.PermissionViewModel;
import com.selnenia.goodmanagement.classes.models.permissions.PermissionsViewModel;
import com.selnenia.goodmanagement.classes.tools.WeakListenerManager;
import com.selnenia.goodmanagement.controls.cells.ColorCell;
import com.selnenia.goodmanagement.controls.utils.ColorUtility;
import com.selnenia.goodmanagement.controls.utils.ControlsUtility;

import io.github.palexdev.materialfx.controls.MFXButton;
import io.github.palexdev.materialfx.controls.MFXComboBox;
import io.github.palexdev.materialfx.controls.MFXScrollPane;
import io.github.palexdev.materialfx.controls.MFXTextField;
import io.github.palexdev.materialfx.enums.FloatMode;

import java.util.Map;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleListProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import javafx.util.StringConverter;

public class ManageTemplateTerminalDialog extends JFXDialog {
    /**
     * Post being edited. In create mode it keeps this blank default, so fillTerminal copies a
     * blank post into target.
     */
    private final Property<TerminalViewModel> source = new SimpleObjectProperty<>(new TerminalViewModel());

    public Property<TerminalViewModel> sourceProperty() {
        return this.source;
    }

    public TerminalViewModel getSource() {
        return this.sourceProperty().getValue();
    }

    /**
     * Working copy that every control edits. Controls are wired to the object held here when the
     * dialog is built, so setting a new value on this property afterwards would not reach them.
     */
    private final Property<TerminalViewModel> target = new SimpleObjectProperty<>(new TerminalViewModel());

    public Property<TerminalViewModel> targetProperty() {
        return this.target;
    }

    public TerminalViewModel getTarget() {
        return this.targetProperty().getValue();
    }

    /**
     * Candidate parent posts, used as the items of the "Руководитель" combo box.
     */
    private final Property<ObservableList<TerminalViewModel>> terminals = new SimpleObjectProperty<>(FXCollections.observableArrayList());

    public Property<ObservableList<TerminalViewModel>> terminalsProperty() {
        return this.terminals;
    }

    public ObservableList<TerminalViewModel> getTerminals() {
        return this.terminalsProperty().getValue();
    }

    public void setTerminals(ObservableList<TerminalViewModel> value) {
        this.terminalsProperty().setValue(value);
    }

    /**
     * When non-null, fillTerminal uses it as the parent instead of the source post's own parent.
     */
    private final Property<TerminalViewModel> parentTerminal = new SimpleObjectProperty<>(null);

    public Property<TerminalViewModel> parentTerminalProperty() {
        return this.parentTerminal;
    }

    public TerminalViewModel getParentTerminal() {
        return this.parentTerminalProperty().getValue();
    }

    public void setParentTerminal(TerminalViewModel value) {
        this.parentTerminalProperty().setValue(value);
    }

    /**
     * Level choices. fillTerminal matches the source post's level against this list by order so
     * the combo box can select one of its own items.
     */
    private final Property<ObservableList<TerminalLevelViewModel>> levels = new SimpleObjectProperty<>(FXCollections.observableArrayList());

    public Property<ObservableList<TerminalLevelViewModel>> levelsProperty() {
        return this.levels;
    }

    public ObservableList<TerminalLevelViewModel> getLevels() {
        return this.levelsProperty().getValue();
    }

    public void setLevels(ObservableList<TerminalLevelViewModel> value) {
        this.levelsProperty().setValue(value);
    }

    /**
     * Handler run by the confirm button just before the dialog closes. It may be null, in which
     * case confirm only closes the dialog.
     */
    private final ObjectProperty<EventHandler<ActionEvent>> action = new SimpleObjectProperty<>(null);

    public ObjectProperty<EventHandler<ActionEvent>> actionProperty() {
        return this.action;
    }

    public EventHandler<ActionEvent> getAction() {
        return this.actionProperty().getValue();
    }

    public void setAction(EventHandler<ActionEvent> value) {
        this.actionProperty().setValue(value);
    }

    /**
     * Palette offered in the colour combo box. fillTerminal maps the source colour onto an
     * instance from this list.
     */
    private final Property<ObservableList<Color>> colors = new SimpleListProperty<>(ColorUtility.generateColors());

    /**
     * Chooses the header and confirm-button text. The constructors set it before building, because
     * buildDialog reads it.
     */
    private boolean createMode = true;
    private Label lblHeader;
    private MFXScrollPane paneInfo;
    private MFXButton btnConfirm;
    private MFXButton btnCancel;
    private final WeakListenerManager listenerManager = new WeakListenerManager();

    /**
     * Create mode: source and parentTerminal keep their defaults, so the form starts from a blank
     * post.
     */
    public ManageTemplateTerminalDialog(StackPane parent, ObservableList<TerminalViewModel> terminals, ObservableList<TerminalLevelViewModel> levels) {
        this.createMode = true;

        this.terminals.setValue(terminals);
        this.levels.setValue(levels);

        // initialize must run before initializeEvents, because btnConfirm is only created inside
        // buildDialog and initializeEvents binds its action.
        this.initialize(parent);
        this.initializeEvents();
    }

    /**
     * Edit mode: source is the existing post, and parentTerminal, when non-null, replaces its
     * parent in the copy.
     */
    public ManageTemplateTerminalDialog(StackPane parent, TerminalViewModel source, TerminalViewModel parentTerminal, ObservableList<TerminalViewModel> terminals, ObservableList<TerminalLevelViewModel> levels) {
        this.createMode = false;

        this.source.setValue(source);
        this.parentTerminal.setValue(parentTerminal);
        this.terminals.setValue(terminals);
        this.levels.setValue(levels);

        this.initialize(parent);
        this.initializeEvents();
    }

    private void initialize(StackPane parent) {
        // Copying into target before building the controls matters. The bidirectional bindings and
        // initial selections read target's values, so the form opens showing the copied post.
        this.fillTerminal();

        this.setDialogContainer(parent);
        this.setTransitionType(DialogTransition.CENTER);
        this.setContent(this.buildDialog());
    }

    private VBox buildDialog() {
        VBox result = new VBox(20);
        // Min and max are equal, which fixes the dialog at 700 by 550; the info pane absorbs the
        // remaining height.
        result.setMinSize(700, 550);
        result.setMaxSize(700, 550);
        result.getStyleClass().add("gm-dialog-pane");

        HBox hbxHeader = new HBox();
        this.lblHeader = new Label(this.createMode ? "Создание поста" : "Редактирование поста");
        this.lblHeader.getStyleClass().add("title");
        Pane freeSpace = new Pane();
        HBox.setHgrow(freeSpace, Priority.ALWAYS);
        hbxHeader.getChildren().addAll(this.lblHeader, freeSpace);

        this.paneInfo = this.createInfoPane();
        VBox.setVgrow(this.paneInfo, Priority.ALWAYS);

        this.btnConfirm = new MFXButton(this.createMode ? "СОЗДАТЬ" : "РЕДАКТИРОВАТЬ");
        this.btnConfirm.getStyleClass().add("action");

        this.btnCancel = new MFXButton("ОТМЕНА");
        this.btnCancel.getStyleClass().add("action");
        // Cancel closes without calling action or commit, so the source post is left unchanged.
        this.btnCancel.setOnAction(e -> this.close());

        HBox actions = new HBox(this.btnCancel, this.btnConfirm);
        actions.setSpacing(10);
        actions.setAlignment(Pos.CENTER_RIGHT);

        result.getChildren().addAll(hbxHeader, this.paneInfo, actions);
        return result;
    }

    /**
     * Stacks the general-info and schema sections in one vertically scrolling pane fitted to the
     * dialog width.
     */
    private MFXScrollPane createInfoPane() {
        VBox result = new VBox(30);

        result.getChildren().add(this.createGeneralInfoTab());
        result.getChildren().add(this.createSchemaTab());

        MFXScrollPane pane = new MFXScrollPane(result);
        pane.setFitToWidth(true);

        return pane;
    }

    private VBox createGeneralInfoTab() {
        VBox result = new VBox(20);

        Label header = new Label("Основная информация");
        header.getStyleClass().add("title");

        MFXTextField txtName = this.createTextFieldProperty("Название поста");
        // Overrides the 320 max width from createTextFieldProperty so the field can stretch; its
        // min width stays 320.
        txtName.setMaxWidth(Double.MAX_VALUE);
        // bindBidirectional first copies the property value into the field, so the field starts
        // with the name that fillTerminal placed in target.
        txtName.textProperty().bindBidirectional(this.target.getValue().nameProperty());
        HBox.setHgrow(txtName, Priority.ALWAYS);

        MFXTextField txtSubName = this.createTextFieldProperty("Название подразделения");
        txtSubName.setMaxWidth(Double.MAX_VALUE);
        txtSubName.textProperty().bindBidirectional(this.target.getValue().subUnitNameProperty());

        result.getChildren().addAll(header, txtName, txtSubName);
        return result;
    }

    private VBox createSchemaTab() {
        VBox result = new VBox(20);

        Label header = new Label("Схема организации");
        header.getStyleClass().add("title");

        MFXComboBox<TerminalViewModel> parent = new MFXComboBox<>();
        ControlsUtility.makeClickable(parent);
        parent.setItems(this.terminals.getValue());
        parent.setFloatingText("Руководитель");
        parent.setFloatMode(FloatMode.BORDER);
        parent.setMaxWidth(660);
        // The listener is registered before the initial selection below. That selection therefore
        // also writes into target; in create mode with no parent, selectFirst makes the first
        // terminal the parent whenever the list has items.
        this.listenerManager.addChangeListener(parent.getSelectionModel().selectedItemProperty(),
                (obs, ov, nv) -> this.target.getValue().setParent(nv));
        if (this.target.getValue().getParent() != null)
            parent.getSelectionModel().selectItem(this.target.getValue().getParent());
        else
            parent.getSelectionModel().selectFirst();
        HBox.setHgrow(parent, Priority.ALWAYS);

        MFXComboBox<SubjectsPosition> subjectsPosition = new MFXComboBox<>();
        ControlsUtility.makeClickable(subjectsPosition);
        // Offers every SubjectsPosition constant.
        subjectsPosition.setItems(FXCollections.observableArrayList(SubjectsPosition.values()));
        subjectsPosition.setConverter(new StringConverter<SubjectsPosition>() {
            @Override
            public String toString(SubjectsPosition o) {
                if (o == null) {
                    return "Неизвестное состояние";
                }

                // The switch expression has no default, so adding a SubjectsPosition constant
                // without a case here stops compilation.
                return switch (o) {
                    case Horizontal -> "Горизонтальный";
                    case Vertical -> "Вертикальный";
                };
            }

            @Override
            public SubjectsPosition fromString(String s) {
                // Typed text is never parsed; values only come from the selection model.
                return null;
            }
        });
        subjectsPosition.setFloatingText("Отображение подчинённых");
        subjectsPosition.setFloatMode(FloatMode.BORDER);
        subjectsPosition.setMaxWidth(660);
        // Registered before the initial selection, so the default selectFirst also stores a
        // position in target.
        this.listenerManager.addChangeListener(subjectsPosition.getSelectionModel().selectedItemProperty(),
                (obs, ov, nv) -> this.target.getValue().setSubjectPosition(nv));
        if (this.target.getValue().getSubjectPosition() != null)
            subjectsPosition.getSelectionModel().selectItem(this.target.getValue().getSubjectPosition());
        else
            subjectsPosition.getSelectionModel().selectFirst();
        HBox.setHgrow(subjectsPosition, Priority.ALWAYS);

        MFXComboBox<TerminalLevelViewModel> level = new MFXComboBox<>();
        ControlsUtility.makeClickable(level);
        level.setItems(this.levels.getValue());
        level.setConverter(this.generateLevelsConverter());
        level.setFloatingText("Уровень");
        level.setFloatMode(FloatMode.BORDER);
        level.setMaxWidth(660);
        this.listenerManager.addChangeListener(level.getSelectionModel().selectedItemProperty(),
                (obs, ov, nv) -> this.target.getValue().setLevel(nv));
        // Unlike the other combo boxes, a missing level defaults to the last item in the list
        // rather than the first.
        if (this.target.getValue().getLevel() != null)
            level.getSelectionModel().selectItem(this.target.getValue().getLevel());
        else
            level.getSelectionModel().selectLast();
        HBox.setHgrow(level, Priority.ALWAYS);

        // Radius 8 centred at (8, 8), giving a 16-pixel swatch that shows the chosen colour.
        Circle colorIcon = new Circle(8, 8, 8);
        MFXComboBox<Color> color = new MFXComboBox<>();
        ControlsUtility.makeClickable(color);
        color.setItems(this.colors.getValue());
        // Cells are built per item by ColorCell, which receives the combo box itself.
        color.setCellFactory(t -> new ColorCell(color));
        color.setLeadingIcon(colorIcon);
        color.setFloatingText("Цвет");
        color.setConverter(ColorUtility.getTerminalColorsConverter());
        color.setFloatMode(FloatMode.BORDER);
        color.setMaxWidth(660);
        // Registered before the initial selection, so the default selectFirst also stores a colour
        // in target.
        this.listenerManager.addChangeListener(color.getSelectionModel().selectedItemProperty(),
                (obs, ov, nv) -> this.target.getValue().setColor(nv));
        // Keeps the leading swatch filled with whatever colour the combo box currently holds.
        colorIcon.fillProperty().bind(color.valueProperty());
        if (this.target.getValue().getColor() != null)
            color.getSelectionModel().selectItem(this.target.getValue().getColor());
        else
            color.getSelectionModel().selectFirst();
        HBox.setHgrow(color, Priority.ALWAYS);

        // Each combo box sits in its own HBox, so its Hgrow setting applies within that row.
        HBox parentBox = new HBox(parent);
        parentBox.setSpacing(20);
        HBox stateBox = new HBox(subjectsPosition);
        stateBox.setSpacing(20);
        HBox levelBox = new HBox(level);
        levelBox.setSpacing(20);
        HBox colorBox = new HBox(color);
        colorBox.setSpacing(20);

        result.getChildren().addAll(header, parentBox, stateBox, levelBox, colorBox);
        return result;
    }

    /**
     * Builds a border-style floating-label field fixed at 320 pixels; callers may widen the
     * maximum afterwards.
     */
    private MFXTextField createTextFieldProperty(String prompt) {
        MFXTextField result = new MFXTextField();
        result.setMinWidth(320);
        result.setMaxWidth(320);
        result.setFloatingText(prompt);
        result.setFloatMode(FloatMode.BORDER);

        return result;
    }

    // Копирует данные исходного поста в редактируемую копию
    private void fillTerminal() {
        // Copies field by field in place, since the controls built afterwards bind to this same
        // target object. Parent, level, colour and permissions are then adjusted below.
        TerminalViewModel targetTerminal = this.target.getValue();
        TerminalViewModel sourceTerminal = this.source.getValue();

        targetTerminal.setId(sourceTerminal.getId());
        targetTerminal.setName(sourceTerminal.getName());
        targetTerminal.setShortName(sourceTerminal.getShortName());
        targetTerminal.setSubUnitName(sourceTerminal.getSubUnitName());
        targetTerminal.setShortSubUnitName(sourceTerminal.getShortSubUnitName());
        targetTerminal.setParent(sourceTerminal.getParent());
        targetTerminal.setUser(sourceTerminal.getUser());
        targetTerminal.setColor(sourceTerminal.getColor());
        targetTerminal.setLevel(sourceTerminal.getLevel());
        targetTerminal.setDisplayRelationships(sourceTerminal.getDisplayRelationships());
        targetTerminal.setSubjectPosition(sourceTerminal.getSubjectPosition());
        targetTerminal.setState(sourceTerminal.getState());
        targetTerminal.setValuableEndProduct(sourceTerminal.getValuableEndProduct());
        targetTerminal.setPerfectPicture(sourceTerminal.getPerfectPicture());

        // Applied after the plain copy so that a parent supplied by the caller wins over the
        // source's own parent.
        if (this.parentTerminal.getValue() != null)
            targetTerminal.setParent(this.parentTerminal.getValue());

        if (sourceTerminal.getLevel() != null) {
            // Swaps the source's level for the entry in levels with the same order. For example, a
            // source level with order 2 becomes the order-2 entry of the list. If no entry
            // matches, level becomes null and the level combo falls back to selecting the last
            // item.
            TerminalLevelViewModel level = this.levels.getValue().stream().filter(x -> x.getOrder() == sourceTerminal.getLevel().getOrder()).findFirst().orElse(null);
            targetTerminal.setLevel(level);
        }

        if (sourceTerminal.getColor() != null) {
            // Matches the source colour to a palette entry by hex string, so the combo box can
            // select an instance from its own list. A colour outside the palette becomes null, and
            // the colour combo then selects the first entry.
            Color color = this.colors.getValue().stream().filter(x -> ColorUtility.toHexString(x).equals(ColorUtility.toHexString(sourceTerminal.getColor()))).findFirst().orElse(null);
            targetTerminal.setColor(color);
        }

        // Builds a new PermissionsViewModel and copies each value through the setters. Editing
        // target's permissions therefore does not touch the source's entry objects. When the
        // source has none, target's permissions are left as the fresh copy created them.
        if (sourceTerminal.getPermissions() != null) {
            targetTerminal.setPermissions(new PermissionsViewModel());

            for (Map.Entry<Permission, PermissionViewModel<HierarchyAccess>> permission : sourceTerminal.getPermissions().getHierarchyPermissions().entrySet()) {
                targetTerminal.getPermissions().setHierarchyPermission(permission.getKey(), permission.getValue().getValue());
            }

            for (Map.Entry<Permission, PermissionViewModel<Boolean>> permission : sourceTerminal.getPermissions().getBooleanPermissions().entrySet()) {
                targetTerminal.getPermissions().setBooleanPermission(permission.getKey(), permission.getValue().getValue());
            }

            for (Map.Entry<Permission, PermissionViewModel<ConfidentialityLevel>> permission : sourceTerminal.getPermissions().getConfidentialityPermissions().entrySet()) {
                targetTerminal.getPermissions().setConfidentialityPermission(permission.getKey(), permission.getValue().getValue());
            }
        }
        if (sourceTerminal.getHoldingPermissions() != null) {
            targetTerminal.setHoldingPermissions(new HoldingPermissionsViewModel());

            // Each holding permission is rebuilt as a new record under the same key. Organizations
            // are only set when the source record has them, otherwise the new record keeps its own
            // default.
            for (Map.Entry<HoldingPermission, HoldingPermissionViewModel> permission : sourceTerminal.getHoldingPermissions().getPermissions().entrySet()) {
                HoldingPermissionViewModel record = new HoldingPermissionViewModel();
                record.setPermission(permission.getValue().getPermission());
                record.setValue(permission.getValue().getValue());

                if (permission.getValue().getOrganizations() != null)
                    record.setOrganizations(permission.getValue().getOrganizations());

                targetTerminal.getHoldingPermissions().getPermissions().put(permission.getKey(), record);
            }
        }
    }

    /**
     * Shows a level's name, or the placeholder text when nothing is selected. fromString always
     * returns null because values come only from the list.
     */
    private StringConverter<TerminalLevelViewModel> generateLevelsConverter() {
        return new StringConverter<>() {
            @Override
            public String toString(TerminalLevelViewModel o) {
                if (o == null) return "Уровень отсутствует";
                return o.getName();
            }

            @Override
            public TerminalLevelViewModel fromString(String s) {
                return null;
            }
        };
    }

    private void initializeEvents() {
        // onAction is bound, not set, so it can't be set directly while bound. The binding
        // rebuilds the handler whenever action changes. The handler reads action at click time,
        // runs it if present, and then closes the dialog.
        this.btnConfirm.onActionProperty().bind(Bindings.createObjectBinding(() -> (ActionEvent event) -> {
            if (this.action.get() != null) this.action.get().handle(event);
            this.close();
        }, this.action));
    }

    // Переносит изменения из копии обратно в исходный пост
    public void commit() {
        // Copies the edited values back onto the source post. id, display relationships and state
        // are not written back. The permission objects are assigned by reference, so afterwards
        // source and target share them.
        TerminalViewModel sourceTerminal = this.source.getValue();
        TerminalViewModel targetTerminal = this.target.getValue();

        sourceTerminal.setName(targetTerminal.getName());
        sourceTerminal.setShortName(targetTerminal.getShortName());
        sourceTerminal.setSubUnitName(targetTerminal.getSubUnitName());
        sourceTerminal.setShortSubUnitName(targetTerminal.getShortSubUnitName());
        sourceTerminal.setParent(targetTerminal.getParent());
        sourceTerminal.setUser(targetTerminal.getUser());
        sourceTerminal.setColor(targetTerminal.getColor());
        sourceTerminal.setLevel(targetTerminal.getLevel());
        sourceTerminal.setSubjectPosition(targetTerminal.getSubjectPosition());
        sourceTerminal.setValuableEndProduct(targetTerminal.getValuableEndProduct());
        sourceTerminal.setPerfectPicture(targetTerminal.getPerfectPicture());
        // After this, source holds the same PermissionsViewModel that the dialog built, not
        // another copy.
        sourceTerminal.setPermissions(targetTerminal.getPermissions());
        sourceTerminal.setHoldingPermissions(targetTerminal.getHoldingPermissions());
    }
}
