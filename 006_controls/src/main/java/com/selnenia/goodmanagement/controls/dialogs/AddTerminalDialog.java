/*
 * Builds a modal dialog that walks a user through creating one terminal with a six-step wizard: a
 * welcome page, the name, an optional sub-unit name, a parent chosen from the non-archived
 * terminals, a level chosen from the supplied levels, and a summary. Each input control is bound
 * into the single TerminalViewModel held by the terminal property, so the summary labels and the
 * permissions preview update as the user types or picks. The name and parent steps validate
 * through inner WizardPane subclasses that read controls stored in fields while the steps are
 * built. When the wizard finishes, the optional action handler runs and the dialog closes; the
 * caller then reads the filled model through getTerminal().
 */
package com.selnenia.goodmanagement.controls.dialogs;

import com.jfoenix.controls.JFXDialog;
import com.selnenia.goodmanagement.api.enums.TerminalState;
import com.selnenia.goodmanagement.classes.models.TerminalLevelViewModel;
import com.selnenia.goodmanagement.classes.models.TerminalViewModel;
import com.selnenia.goodmanagement.classes.tools.MapGetter;
import com.selnenia.goodmanagement.classes.tools.WeakBindManager;
import com.selnenia.goodmanagement.classes.tools.WeakListenerManager;
import com.selnenia.goodmanagement.controls.TagsField;
import com.selnenia.goodmanagement.controls.Wizard;
import com.selnenia.goodmanagement.controls.WizardPane;
import com.selnenia.goodmanagement.controls.cells.TerminalTagFieldCellFactory;
import com.selnenia.goodmanagement.controls.cells.TerminalTagFieldTagFactory;
import com.selnenia.goodmanagement.controls.enums.EditingMode;
import com.selnenia.goodmanagement.controls.organizationstructure.PermissionsList;
import com.selnenia.goodmanagement.controls.utils.ControlsUtility;
import com.selnenia.goodmanagement.controls.utils.TagsFieldUtility;
import com.selnenia.goodmanagement.controls.utils.ValidatorUtility;

import io.github.palexdev.materialfx.controls.MFXComboBox;
import io.github.palexdev.materialfx.controls.MFXTextField;
import io.github.palexdev.materialfx.enums.FloatMode;
import io.github.palexdev.materialfx.validation.Constraint;

import java.util.stream.Collectors;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.util.StringConverter;

/**
 * The dialog creates the model itself rather than receiving one, and exposes it afterwards through
 * terminalProperty() and getTerminal().
 */
public class AddTerminalDialog extends JFXDialog {

    /**
     * Holds the model being filled, created once in the constructor. Every binding targets the
     * object present at build time, so setting a new value through terminalProperty() would leave
     * the wizard editing the old object.
     */
    private final Property<TerminalViewModel> terminal;
    public Property<TerminalViewModel> terminalProperty() {
        return terminal;
    }
    public TerminalViewModel getTerminal() {
        return terminal.getValue();
    }
    /**
     * Parent candidates bound to the parent field's items. The constructor drops archived
     * terminals, but a list passed to setTerminals later is shown as given, without that filter.
     */
    private final Property<ObservableList<TerminalViewModel>> terminals;
    public Property<ObservableList<TerminalViewModel>> terminalsProperty() {
        return terminals;
    }
    public ObservableList<TerminalViewModel> getTerminals() {
        return terminals.getValue();
    }
    public void setTerminals(ObservableList<TerminalViewModel> value) {
        terminalsProperty().setValue(value);
    }
    /**
     * Levels offered in the level combo; its items are bound to this property, so replacing the
     * list through setLevels changes the choices. The default selection is made only once, at
     * build time.
     */
    private final Property<ObservableList<TerminalLevelViewModel>> levels;
    public Property<ObservableList<TerminalLevelViewModel>> levelsProperty() {
        return levels;
    }
    public ObservableList<TerminalLevelViewModel> getLevels() {
        return levels.getValue();
    }
    public void setLevels(ObservableList<TerminalLevelViewModel> value) {
        levelsProperty().setValue(value);
    }

    /**
     * Optional callback for the end of the wizard; a null value is skipped and the dialog still
     * closes.
     */
    private final ObjectProperty<EventHandler<ActionEvent>> action;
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
     * Kept as fields because the NameStep and ParentStep validators and the validity listeners
     * read them after the steps are built.
     */
    private MFXTextField txtName;
    private TagsField<TerminalViewModel> cmbParent;
    private MFXComboBox<TerminalLevelViewModel> cmbTerminalLevel;
    private Label nameValidationLabel;
    private Label parentValidationLabel;
    private Label levelValidationLabel;
    /**
     * Collects the listeners and bindings registered while the steps are built.
     */
    private final WeakListenerManager listenerManager;
    private final WeakBindManager bindManager;

    /**
     * The properties and managers must be assigned before initialize(parent), because the step
     * builders bind to terminal, terminals, levels, listenerManager and bindManager.
     */
    public AddTerminalDialog(StackPane parent, ObservableList<TerminalViewModel> terminals, ObservableList<TerminalLevelViewModel> levels) {
        terminal = new SimpleObjectProperty<>(new TerminalViewModel());
        this.terminals = new SimpleObjectProperty<>(FXCollections.observableArrayList());
        // Archived terminals are not offered as parents
        this.terminals.setValue(FXCollections.observableArrayList(terminals.stream().filter(x -> x.getState() != TerminalState.Archived).collect(Collectors.toList())));
        this.levels = new SimpleObjectProperty<>(FXCollections.observableArrayList());
        // Stores the caller's list instance itself, so items the caller adds or removes later show
        // up in the level combo.
        this.levels.setValue(levels);
        action = new SimpleObjectProperty<>(null);
        listenerManager = new WeakListenerManager();
        bindManager = new WeakBindManager();
        initialize(parent);
        initializeEvents();
    }

    /**
     * Attaches the dialog to the given StackPane as its container, with a centred transition, and
     * builds the whole content at once.
     */
    private void initialize(StackPane parent) {
        setDialogContainer(parent);
        setTransitionType(DialogTransition.CENTER);
        setContent(buildDialog());
    }

    /**
     * The box is fixed at 700 pixels wide, and the wizard below the header takes any extra
     * vertical space.
     */
    private VBox buildDialog() {
        VBox result = new VBox(20);
        result.setMinWidth(700);
        result.setMaxWidth(700);
        result.getStyleClass().add("gm-dialog-pane");
        Label lblHeader = new Label("Создание поста");
        lblHeader.getStyleClass().add("title");
        Wizard wzrTerminal = createWizard();
        VBox.setVgrow(wzrTerminal, Priority.ALWAYS);
        result.getChildren().addAll(
                lblHeader,
                wzrTerminal
        );
        return result;
    }

    /**
     * The order of the step list is the order the wizard shows the pages, and the later steps only
     * read what the earlier ones bound.
     */
    private Wizard createWizard() {
        Wizard result = new Wizard();
        // Runs the optional action before close(), so the handler sees the dialog still open and
        // the model fully bound.
        result.setOnWizardFinished(e -> {
            if (action.get() != null) {
                action.get().handle(new ActionEvent());
            }
            close();
        });
        ObservableList<WizardPane> nodes = FXCollections.observableArrayList();
        nodes.addAll(
                createWelcomeStep(),
                createNameStep(),
                createSubUnitStep(),
                createParentStep(),
                createTerminalLevelStep(),
                createConfirmationStep()
        );
        result.setSteps(nodes);
        return result;
    }

    private WizardPane createWelcomeStep() {
        WizardPane result = new WelcomeStep();
        result.setSpacing(10);
        result.setAlignment(Pos.TOP_LEFT);
        result.getChildren().add(addText("Добро пожаловать в мастер создания поста. Он поможет пользователям, не имеющим опыта работы в Good Management, создать схему организации."));
        return result;
    }

    /**
     * The name field's validator gets a not-empty constraint. The listener only clears the error
     * label and the invalid pseudo-class once the field becomes valid again; showing the error is
     * left to ValidatorUtility.validateField, which NameStep calls.
     */
    private WizardPane createNameStep() {
        WizardPane result = new NameStep();
        result.setSpacing(10);
        result.setAlignment(Pos.TOP_LEFT);
        txtName = new MFXTextField();
        txtName.setMaxWidth(500);
        txtName.setFloatingText("Название поста");
        txtName.setFloatMode(FloatMode.BORDER);
        listenerManager.addChangeListener(txtName.getValidator().validProperty(), (observable, oldValue, newValue) -> {
            if (newValue) {
                nameValidationLabel.setVisible(false);
                txtName.pseudoClassStateChanged(ValidatorUtility.getInvalidPseudoClass(), false);
            }
        });
        Constraint nameNotEmptyConstraint = ValidatorUtility.getNotEmptyValidator(txtName.textProperty(), "Укажите название поста");
        txtName.getValidator().constraint(nameNotEmptyConstraint);
        nameValidationLabel = ValidatorUtility.getValidationLabel();
        result.getChildren().add(addText("Первый шаг для создания поста - это указание его названия. Название используется во всех разделах Good Management и служит основным идентификатором для пользователей."));
        result.getChildren().addAll(
                new VBox(
                        txtName,
                        nameValidationLabel
                )
        );
        result.getChildren().add(addText("Совет. Используйте осмысленные названия постов и не используйте сокращения. Не начинайте название поста со знаков препинания или пробелов."));
        // The model's name follows the typed text on every keystroke, which also feeds the summary
        // label.
        bindManager.bind(terminal.getValue().nameProperty(), txtName.textProperty());
        return result;
    }

    private WizardPane createSubUnitStep() {
        WizardPane result = new SubUnitStep();
        result.setSpacing(10);
        result.setAlignment(Pos.TOP_LEFT);
        // This local field hides the txtName field, so the field NameStep checks stays the name
        // field from the previous step.
        MFXTextField txtName = new MFXTextField();
        txtName.setFloatingText("Название подразделения (опционально)");
        txtName.setFloatMode(FloatMode.BORDER);
        result.getChildren().add(addText("В Good Management пост и подразделение составляют одно целое"));
        result.getChildren().add(txtName);
        result.getChildren().add(addText("Совет. Используйте осмысленные названия подразделений и не используйте сокращения. Не начинайте название поста со знаков препинания или пробелов."));
        // The sub-unit name has no constraint and its step always passes, so an empty value is
        // accepted.
        bindManager.bind(terminal.getValue().subUnitNameProperty(), txtName.textProperty());

        return result;
    }

    /**
     * Builds the parent picker over the terminals property, limited to one selection and
     * preselected with the first candidate.
     */
    private WizardPane createParentStep() {
        WizardPane result = new ParentStep();
        result.setSpacing(10);
        result.setAlignment(Pos.TOP_LEFT);
        cmbParent = new TagsField<>();
        cmbParent.setFloatingText("Руководитель");
        cmbParent.setFloatMode(FloatMode.BORDER);
        cmbParent.setMaxWidth(Double.MAX_VALUE);
        cmbParent.setCellFactory(t -> new TerminalTagFieldCellFactory(cmbParent, t));
        cmbParent.setTagFactory(t -> new TerminalTagFieldTagFactory(cmbParent, t));
        // Only one parent can be picked, which matters because the model's parent is taken from
        // the first entry of the selection.
        cmbParent.getSelectionModel().setAllowsMultipleSelection(false);
        // Bound to the property rather than to its current list, so a later setTerminals swaps the
        // suggestions shown.
        cmbParent.itemsProperty().bind(terminalsProperty());
        cmbParent.setSuggestionPredicate(TagsFieldUtility.getDefaultTerminalPredicate());
        // Preselects the first candidate, which is the first non-archived terminal in the list
        // passed to the constructor.
        cmbParent.getSelectionModel().selectIndex(0);
        listenerManager.addChangeListener(cmbParent.getValidator().validProperty(), (observable, oldValue, newValue) -> {
            if (newValue) {
                parentValidationLabel.setVisible(false);
                cmbParent.pseudoClassStateChanged(ValidatorUtility.getInvalidPseudoClass(), false);
            }
        });
        // The parent step is valid only while the selection is not empty.
        Constraint nameNotEmptyConstraint = ValidatorUtility.getNotEmptyValidator(cmbParent.getSelectionModel().selectionProperty(), "Укажите руководителя поста");
        cmbParent.getValidator().constraint(nameNotEmptyConstraint);
        parentValidationLabel = ValidatorUtility.getValidationLabel();
        result.getChildren().add(addText("У каждого поста (кроме собственника) есть руководитель. Выберите, кто является руководителем создаваемого поста."));
        result.getChildren().add(
                new VBox(
                        cmbParent,
                        parentValidationLabel
                )
        );
        // The model's parent is recomputed from the first entry of the selection each time the
        // selection property changes.
        bindManager.bind(
                terminal.getValue().parentProperty(),
                Bindings.createObjectBinding(
                        () -> MapGetter.getFirstEntry(cmbParent.getSelectionModel().getSelection()),
                        cmbParent.getSelectionModel().selectionProperty()
                )
        );
        return result;
    }

    /**
     * Builds the level combo over the levels property, preselects the last level, and shows the
     * chosen level's permissions read-only below it.
     */
    private WizardPane createTerminalLevelStep() {
        WizardPane result = new LevelStep();
        result.setSpacing(10);
        result.setAlignment(Pos.TOP_LEFT);
        cmbTerminalLevel = new MFXComboBox<>();
        ControlsUtility.makeClickable(cmbTerminalLevel);
        cmbTerminalLevel.itemsProperty().bind(levels);
        // The converter is used only to display levels; fromString returns null, so typed text
        // never becomes a level.
        cmbTerminalLevel.setConverter(new StringConverter<TerminalLevelViewModel>() {
            @Override
            public String toString(TerminalLevelViewModel object) {
                // Shown when no level is selected.
                if (object == null) {
                    return "Неизвестный уровень";
                }
                return object.getName();
            }

            @Override
            public TerminalLevelViewModel fromString(String string) {
                return null;
            }
        });
        cmbTerminalLevel.setFloatingText("Уровень поста");
        cmbTerminalLevel.setFloatMode(FloatMode.BORDER);
        listenerManager.addChangeListener(cmbTerminalLevel.getValidator().validProperty(), (observable, oldValue, newValue) -> {
            if (newValue) {
                levelValidationLabel.setVisible(false);
                cmbTerminalLevel.pseudoClassStateChanged(ValidatorUtility.getInvalidPseudoClass(), false);
            }
        });
        // Marks the combo invalid while no level is selected.
        Constraint nameNotEmptyConstraint = ValidatorUtility.getNotNullValidator(cmbTerminalLevel.selectedItemProperty(), "Укажите уровень поста");
        cmbTerminalLevel.getValidator().constraint(nameNotEmptyConstraint);
        levelValidationLabel = ValidatorUtility.getValidationLabel();
        // Preselects the last level in the list; for the levels [A, B, C], C is chosen. An empty
        // list leaves the combo, and so the model's level, unset.
        if (cmbTerminalLevel.getItems().size() > 0) {
            cmbTerminalLevel.getSelectionModel().selectItem(cmbTerminalLevel.getItems().get(cmbTerminalLevel.getItems().size() - 1));
        }
        // A direct bind rather than one through bindManager; while it holds, the model's level can
        // only change through the combo.
        terminal.getValue().levelProperty().bind(cmbTerminalLevel.valueProperty());
        PermissionsList permissionsList = new PermissionsList();
        permissionsList.setMode(EditingMode.VIEW);
        permissionsList.setMinHeight(300);
        permissionsList.setMaxHeight(300);
        // Both permission bindings yield null while no level is chosen and are recomputed whenever
        // the model's level changes.
        permissionsList.permissionsProperty().bind(Bindings.createObjectBinding(
                () -> terminal.getValue().getLevel() == null ? null : terminal.getValue().getLevel().getPermissions(),
                terminal.getValue().levelProperty()
        ));
        permissionsList.holdingPermissionsProperty().bind(Bindings.createObjectBinding(
                () -> terminal.getValue().getLevel() == null ? null : terminal.getValue().getLevel().getHoldingPermissions(),
                terminal.getValue().levelProperty()
        ));
        result.getChildren().add(addText("У каждого поста должен быть назначен его уровень. Уровни постов позволяют упростить работу с правами доступа."));
        result.getChildren().add(
                new VBox(
                        cmbTerminalLevel,
                        levelValidationLabel
                )
        );
        result.getChildren().add(addText("Ниже приведены права доступа для выбранного уровня поста."));
        result.getChildren().add(permissionsList);
        return result;
    }

    /**
     * Each summary label is bound to one model property, so going back and editing an earlier step
     * updates the summary without rebuilding it.
     */
    private WizardPane createConfirmationStep() {
        WizardPane result = new ConfirmationStep();
        result.setSpacing(10);
        result.setAlignment(Pos.TOP_LEFT);
        Label name = new Label();
        name.getStyleClass().add("description-label");
        name.textProperty().bind(Bindings.createStringBinding(() -> String.format("Название: %s", terminal.getValue().getName()), terminal.getValue().nameProperty()));

        Label subUnitName = new Label();
        subUnitName.getStyleClass().add("description-label");
        subUnitName.textProperty().bind(Bindings.createStringBinding(() -> String.format("Название подразделения: %s", terminal.getValue().getSubUnitName()), terminal.getValue().subUnitNameProperty()));

        Label parent = new Label();
        parent.getStyleClass().add("description-label");
        // With no parent, the label shows the prefix alone rather than a null name.
        parent.textProperty().bind(Bindings.createStringBinding(
                () -> terminal.getValue().getParent() == null ? "Руководитель: " : String.format("Руководитель: %s", terminal.getValue().getParent().getName()),
                terminal.getValue().parentProperty()
        ));

        Label level = new Label();
        level.getStyleClass().add("description-label");
        // Same rule as the parent label: no level gives the prefix alone.
        level.textProperty().bind(Bindings.createStringBinding(
                () -> terminal.getValue().getLevel() == null ? "Уровень: " : String.format("Уровень: %s", terminal.getValue().getLevel().getName()),
                terminal.getValue().levelProperty()
        ));
        VBox data = new VBox(10);
        data.setPadding(new Insets(5, 5, 5, 10));
        data.getChildren().addAll(
                name,
                subUnitName,
                parent,
                level
        );
        result.getChildren().add(addText("Будет создан следующий пост:"));
        result.getChildren().add(data);

        result.getChildren().add(addText("Продолжить?"));
        return result;
    }

    /**
     * Only creates the wrapped, styled label; the caller adds it to a step.
     */
    private Label addText(String text){
        Label result = new Label(text);
        result.setWrapText(true);
        result.getStyleClass().add("supporting-text");
        return result;
    }

    private void initializeEvents() {

    }

    /**
     * The welcome page has no input, so it always passes.
     */
    private static class WelcomeStep extends WizardPane {

        @Override
        public boolean validate() {
            return true;
        }

    }

    /**
     * Non-static so it can reach the outer txtName and nameValidationLabel; validateField decides
     * the result and handles the error display.
     */
    private class NameStep extends WizardPane {

        @Override
        public boolean validate() {
            return ValidatorUtility.validateField(txtName, nameValidationLabel);
        }

    }

    /**
     * Always passes, because the sub-unit name is optional.
     */
    private static class SubUnitStep extends WizardPane {

        @Override
        public boolean validate() {
            return true;
        }

    }

    /**
     * Checks the parent picker against its not-empty selection constraint and shows the parent
     * error label when it fails.
     */
    private class ParentStep extends WizardPane {

        @Override
        public boolean validate() {
            return ValidatorUtility.validateField(cmbParent, parentValidationLabel);
        }

    }

    /**
     * Returns true without consulting the level combo's validator.
     */
    private static class LevelStep extends WizardPane {

        @Override
        public boolean validate() {
            return true;
        }

    }

    /**
     * Always passes, so accepting the summary finishes the wizard and fires the finish handler.
     */
    private static class ConfirmationStep extends WizardPane {

        @Override
        public boolean validate() {
            return true;
        }

    }
}
