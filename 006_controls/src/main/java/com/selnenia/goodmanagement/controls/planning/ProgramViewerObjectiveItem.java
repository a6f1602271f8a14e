/*
 * A single editable card in a program viewer that edits one ObjectiveViewModel through a type
 * combo box, a performer combo box, a deadline picker and a goal text area, each with its own
 * validation label. The constructor runs initialize, createControls and then
 * initializeEventListeners, because the value listener calls loadValue, which needs the controls
 * to exist. Assigning value copies the model's fields into the controls. Edits stay in the
 * controls until commit writes them back into that same model. The up and down buttons hand
 * reordering to the owning ProgramViewer.
 */
package com.selnenia.goodmanagement.controls.planning;

import com.jfoenix.effects.JFXDepthManager;
import com.selnenia.goodmanagement.api.enums.ProgramTaskType;
import com.selnenia.goodmanagement.classes.models.TerminalViewModel;
import com.selnenia.goodmanagement.classes.models.planning.ObjectiveViewModel;
import com.selnenia.goodmanagement.classes.tools.WeakListenerManager;
import com.selnenia.goodmanagement.controls.DynamicTextArea;
import com.selnenia.goodmanagement.controls.GMDatePicker;
import com.selnenia.goodmanagement.controls.utils.ControlsUtility;
import com.selnenia.goodmanagement.controls.utils.Theme;
import com.selnenia.goodmanagement.controls.utils.ValidatorUtility;

import io.github.palexdev.materialfx.controls.MFXButton;
import io.github.palexdev.materialfx.controls.MFXComboBox;
import io.github.palexdev.materialfx.controls.MFXDatePicker;
import io.github.palexdev.materialfx.enums.FloatMode;

import java.util.ArrayList;
import java.util.Objects;

import javafx.beans.property.Property;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.util.StringConverter;

import jiconfont.icons.google_material_design_icons.GoogleMaterialDesignIcons;
import jiconfont.javafx.IconNode;

public class ProgramViewerObjectiveItem extends StackPane {


    /**
     * Starts as null. A change to null leaves the controls showing whatever they held before.
     */
    private final Property<ObjectiveViewModel> value = new SimpleObjectProperty<>(null);

    public Property<ObjectiveViewModel> valueProperty() {
        return this.value;
    }

    public ObjectiveViewModel getValue() {
        return this.valueProperty().getValue();
    }

    public void setValue(ObjectiveViewModel value) {
        this.valueProperty().setValue(value);
    }

    /**
     * The performer combo's items are bound to this property, so setTerminals replaces the
     * choices. Set it before value, because loadValue can only select a performer that is already
     * in this list.
     */
    private final Property<ObservableList<TerminalViewModel>> terminals =
            new SimpleObjectProperty<>(FXCollections.observableArrayList(new ArrayList<>()));

    public Property<ObservableList<TerminalViewModel>> terminalsProperty() {
        return this.terminals;
    }

    public ObservableList<TerminalViewModel> getTerminals() {
        return this.terminalsProperty().getValue();
    }

    public void setTerminals(ObservableList<TerminalViewModel> value) {
        this.terminalsProperty().setValue(value);
    }

    private MFXComboBox<ProgramTaskType> type;
    private MFXComboBox<TerminalViewModel> performer;
    private MFXDatePicker deadline;
    private DynamicTextArea goal;
    /**
     * Receives moveUp and moveDown requests with this item as the argument.
     */
    private final ProgramViewer parentControl;

    private Label performerValidationLabel;
    private Label typeValidationLabel;
    private Label deadlineValidationLabel;
    private Label goalValidationLabel;

    private final WeakListenerManager listenerManager = new WeakListenerManager();


    public ProgramViewerObjectiveItem(ProgramViewer parentControl) {
        this.parentControl = parentControl;
        initialize();
        createControls();
        initializeEventListeners();
    }

    /**
     * Метод настраивает отступы области и общие стили.
     */
    private void initialize() {
        // Throws NullPointerException during construction if ProgramViewer.css cannot be found
        // beside this class.
        this.getStylesheets().add(Objects.requireNonNull(getClass().getResource("ProgramViewer.css")).toExternalForm());
        this.getStyleClass().add("content-pane");
        this.setPadding(new Insets(10, 10, 10, 10));
    }

    private void createControls() {
        var container = new VBox(15);
        container.setAlignment(Pos.TOP_LEFT);
        container.getStyleClass().add("editing-pane");

        IconNode typeIcon = new IconNode(GoogleMaterialDesignIcons.ASSIGNMENT);
        typeIcon.setIconSize(18);
        typeIcon.setFill(Theme.TEXT_HIGH());
        type = new MFXComboBox<>(FXCollections.observableArrayList(ProgramTaskType.values()));
        ControlsUtility.makeClickable(type);
        // Display-only converter: fromString always returns null, and a null type gets a fallback
        // label instead of an exception.
        type.setConverter(new StringConverter<>() {
            @Override
            public String toString(ProgramTaskType programTaskType) {
                if (programTaskType == null) {
                    return "Неизвестно";
                }
                // A switch expression over an enum must be exhaustive, so adding a ProgramTaskType
                // constant will not compile until a case is added here.
                return switch (programTaskType) {
                    case FirstPriority -> "Первоочередная задача";
                    case Vital -> "Жизненноважная задача";
                    case WorkingTask -> "Рабочая задача";
                    case Production -> "Производственная задача";
                };
            }

            @Override
            public ProgramTaskType fromString(String s) {
                return null;
            }
        });
        // Production is preselected, so a card shows a type even before any value is loaded.
        type.selectItem(ProgramTaskType.Production);
        type.setFloatingText("Тип");
        type.setFloatMode(FloatMode.BORDER);
        type.setLeadingIcon(typeIcon);
        type.setGraphicTextGap(0.0D);
        type.setPrefWidth(260);
        // Rejects a null selection. The message appears in typeValidationLabel only when validate
        // runs.
        type.getValidator().constraint(ValidatorUtility.getNotNullValidator(type.selectedItemProperty(), "Укажите тип задачи"));
        typeValidationLabel = ValidatorUtility.getValidationLabel();

        // The spacer grows to take all spare width, which pushes the arrow buttons to the right
        // edge of the row.
        Pane freeSpace = new Pane();
        HBox.setHgrow(freeSpace, Priority.ALWAYS);

        IconNode upIcon = new IconNode(GoogleMaterialDesignIcons.ARROW_UPWARD);
        upIcon.setFill(Theme.TEXT_HIGH());
        upIcon.setIconSize(18);

        MFXButton upButton = new MFXButton();
        upButton.setGraphic(upIcon);
        upButton.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        upButton.setOnAction(actionEvent -> parentControl.moveUp(this));

        IconNode downIcon = new IconNode(GoogleMaterialDesignIcons.ARROW_DOWNWARD);
        downIcon.setFill(Theme.TEXT_HIGH());
        downIcon.setIconSize(18);

        MFXButton downButton = new MFXButton();
        downButton.setGraphic(downIcon);
        downButton.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        downButton.setOnAction(actionEvent -> parentControl.moveDown(this));

        HBox typeBox = new HBox(new VBox(type, typeValidationLabel), freeSpace, upButton, downButton);
        typeBox.setAlignment(Pos.CENTER_LEFT);
        typeBox.setSpacing(5.0);

        IconNode responsibleIcon = new IconNode(GoogleMaterialDesignIcons.PERSON);
        responsibleIcon.setIconSize(18);
        responsibleIcon.setFill(Theme.TEXT_HIGH());
        performer = new MFXComboBox<>();
        ControlsUtility.makeClickable(performer);
        // While this binding holds, performer items cannot be set directly; they always mirror the
        // list held in terminals.
        performer.itemsProperty().bind(terminals);
        performer.setFloatingText("Ответственный");
        performer.setFloatMode(FloatMode.BORDER);
        performer.setLeadingIcon(responsibleIcon);
        performer.setGraphicTextGap(0.0D);
        performer.getValidator().constraint(ValidatorUtility.getNotNullValidator(performer.selectedItemProperty(), "Укажите ответственного"));
        performerValidationLabel = ValidatorUtility.getValidationLabel();
        VBox performerBox = new VBox(performer, performerValidationLabel);
        performerBox.setFillWidth(true);
        HBox.setHgrow(performerBox, Priority.ALWAYS);
        HBox responsibleBox = new HBox(performerBox);
        responsibleBox.setAlignment(Pos.CENTER_LEFT);
        responsibleBox.setSpacing(5.0);

        IconNode deadlineIcon = new IconNode(GoogleMaterialDesignIcons.ALARM_ON);
        deadlineIcon.setIconSize(18);
        deadlineIcon.setFill(Theme.TEXT_HIGH());
        deadline = new GMDatePicker();
        deadline.setGraphicTextGap(0.0D);
        deadline.setFloatingText("Выполнить до");
        deadline.setFloatMode(FloatMode.BORDER);
        deadline.setLeadingIcon(deadlineIcon);
        deadline.setPrefWidth(200);
        deadline.getValidator().constraint(ValidatorUtility.getNotNullValidator(deadline.valueProperty(), "Укажите срок сдачи"));
        deadlineValidationLabel = ValidatorUtility.getValidationLabel();

        VBox deadlineBoxContent = new VBox(deadline, deadlineValidationLabel);
        HBox deadlineBox = new HBox(deadlineBoxContent);
        deadlineBox.setAlignment(Pos.CENTER_LEFT);
        deadlineBox.setSpacing(5.0);

        goal = new DynamicTextArea();
        // When the text area's height changes, this card requests a new layout so it resizes along
        // with the text.
        listenerManager.addInvalidationListener(goal.heightProperty(), it -> requestLayout());
        goal.setPromptText("Описание задачи");
        goal.setMinHeight(100);
        goal.getValidator().constraint(ValidatorUtility.getNotEmptyValidator(goal.textProperty(), "Укажите описание задачи"));
        goalValidationLabel = ValidatorUtility.getValidationLabel();

        container.getChildren().addAll(typeBox, responsibleBox, deadlineBox, new VBox(goal, goalValidationLabel));
        JFXDepthManager.pop(container);
        this.getChildren().add(container);
    }

    /**
     * Метод производит установку слушателей изменения данных.
     */
    private void initializeEventListeners() {
        // The listener fires only when value actually changes. Setting an equal model again does
        // not reload the controls from it.
        listenerManager.addChangeListener(value, (obs, oldValue, newValue) -> loadValue(newValue));
    }

    /**
     * A null model is ignored. Type, goal and deadline are copied directly. The performer is
     * searched for by id among the combo's current items, and the first match is selected. If the
     * model's performer is null, or no item has that id, the previous performer selection stays as
     * it was.
     */
    private void loadValue(ObjectiveViewModel nv) {
        if (nv == null) {
            return;
        }
        type.selectItem(nv.getType());
        goal.setText(nv.getGoal());
        deadline.setValue(nv.getDeadline());

        if (nv.getPerformer() != null) {
            performer.getItems().stream()
                    .filter(x -> x.getId() == nv.getPerformer().getId())
                    .findFirst()
                    .ifPresent(x -> performer.selectItem(x));
        }
    }

    /**
     * Does nothing when no model is assigned. No validation happens here, so any empty selection
     * or date is written into the model as null.
     */
    public void commit() {
        if (value.getValue() == null) {
            return;
        }
        value.getValue().setGoal(goal.getText());
        value.getValue().setPerformer(performer.getSelectionModel().getSelectedItem());
        value.getValue().setType(type.getSelectionModel().getSelectedItem());
        value.getValue().setDeadline(deadline.getValue());
    }

    /**
     * Each validator runs into its own variable before the results are combined, so every invalid
     * field shows its message in the same pass. For example, with type and goal both empty, both
     * labels appear and the method returns false.
     */
    public boolean validate() {
        boolean typeValidated = ValidatorUtility.validateField(type, typeValidationLabel);
        boolean performerValidated = ValidatorUtility.validateField(performer, performerValidationLabel);
        boolean deadlineValidated = ValidatorUtility.validateField(deadline, deadlineValidationLabel);
        boolean goalValidated = ValidatorUtility.validateField(goal, goalValidationLabel);

        return typeValidated && performerValidated && deadlineValidated && goalValidated;
    }

    /**
     * Focus goes to the goal text area, the field a user is expected to fill in.
     */
    public void forceFocus() {
        goal.requestFocus();
    }
}
