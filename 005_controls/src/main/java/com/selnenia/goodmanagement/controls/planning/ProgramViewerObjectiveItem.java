/*
 * A card for editing one program objective. It holds a type combo, a performer combo fed from the
 * terminals list, a deadline picker and a description text area, each with its own validation
 * label. Up and down buttons pass this item to the parent ProgramViewer for reordering. Assigning
 * a model to the value property fills the fields through a change listener, commit writes the
 * fields back into that same model, and validate checks all four fields. Set the terminals before
 * the value; otherwise the stored performer cannot be matched to an item and stays unselected.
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

/**
 * Контрол элемента списка задач Программы
 */
public class ProgramViewerObjectiveItem extends StackPane {
//region Properties
    /** Задача программы */
    private final Property<ObjectiveViewModel> value = new SimpleObjectProperty<>(null);
    /**
     * Replacing the model triggers loadValue. Setting an equal model again fires no change, so the
     * fields are not reloaded.
     */
    public Property<ObjectiveViewModel> valueProperty(){
        return this.value;
    }
    public ObjectiveViewModel getValue (){
        return this.valueProperty().getValue();
    }
    public void setValue(ObjectiveViewModel value){
        valueProperty().setValue(value);
    }

    /** Список подходящих исполнителей */
    private final Property<ObservableList<TerminalViewModel>> terminals =
            new SimpleObjectProperty<>(FXCollections.observableArrayList(new ArrayList<>()));
    public Property<ObservableList<TerminalViewModel>> terminalsProperty(){
        return terminals;
    }
    public ObservableList<TerminalViewModel> getTerminals(){
        return terminalsProperty().getValue();
    }
    public void setTerminals(ObservableList<TerminalViewModel> value){
        terminalsProperty().setValue(value);
    }
//endregion

//region Child controls
    private MFXComboBox<ProgramTaskType> type;
    private MFXComboBox<TerminalViewModel> performer;
    private MFXDatePicker deadline;
    private DynamicTextArea goal;

    /**
     * Receives moveUp and moveDown calls with this item as the argument; the parent decides the
     * new position.
     */
    private final ProgramViewer parentControl;
//endregion

//region Validators
    private Label performerValidationLabel;
    private Label typeValidationLabel;
    private Label deadlineValidationLabel;
    private Label goalValidationLabel;
//endregion

    private final WeakListenerManager listenerManager = new WeakListenerManager();

//region Constructor
    public ProgramViewerObjectiveItem(ProgramViewer parentControl) {
        this.parentControl = parentControl;
        // Order matters: the listener registered last calls loadValue, which uses the child
        // controls, so they must exist first.
        initialize();
        createControls();
        initializeEventListeners();
    }
//endregion

//region Initialize
    private void initialize() {
        // requireNonNull makes a missing stylesheet fail in the constructor with an exception
        // instead of leaving the card unstyled.
        this.getStylesheets().add(
                Objects.requireNonNull(getClass().getResource("ProgramViewer.css")).toExternalForm());
        this.getStyleClass().add("content-pane");
        this.setPadding(new Insets(10,10,10,10));
    }
//endregion

//region Create controls
    private void createControls(){
        VBox container = new VBox(15);
        container.setAlignment(Pos.TOP_LEFT);
        container.getStyleClass().add("editing-pane");

        IconNode typeIcon = new IconNode(GoogleMaterialDesignIcons.ASSIGNMENT);
        typeIcon.setIconSize(18);
        typeIcon.setFill(Theme.TEXT_HIGH());

        // Offers every ProgramTaskType constant, in declaration order.
        type = new MFXComboBox<ProgramTaskType>(FXCollections.observableArrayList(ProgramTaskType.values()));
        ControlsUtility.makeClickable(type);
        type.setConverter(new StringConverter<>() {
            @Override
            public String toString(ProgramTaskType programTaskType) {
                // Shows "Неизвестно" for an empty selection instead of throwing.
                if (programTaskType == null)
                    return "Неизвестно";
                // The switch has no default, so it compiles only while it covers every
                // ProgramTaskType constant; adding a constant means adding a label here.
                return switch (programTaskType){
                    case FirstPriority -> "Первоочередная задача";
                    case Vital -> "Жизненноважная задача";
                    case WorkingTask -> "Рабочая задача";
                    case Production -> "Производственная задача";
                };
            }

            @Override
            public ProgramTaskType fromString(String s) {
                // Typed text is never turned back into a type; only picking from the list sets a
                // value.
                return null;
            }
        });
        // Gives a fresh card a type before any model is loaded; loadValue later replaces it with
        // the model's type.
        type.selectItem(ProgramTaskType.Production);
        type.setFloatingText("Тип");
        type.setFloatMode(FloatMode.BORDER);
        type.setLeadingIcon(typeIcon);
        type.setGraphicTextGap(0);
        type.setPrefWidth(260);
        type.getValidator().constraint(
                ValidatorUtility.getNotNullValidator(
                        type.selectedItemProperty(), "Укажите тип задачи"));
        typeValidationLabel = ValidatorUtility.getValidationLabel();
        // The growing empty pane pushes the arrow buttons to the right edge of the row.
        Pane freeSpace = new Pane();
        HBox.setHgrow(freeSpace, Priority.ALWAYS);
        IconNode upIcon = new IconNode(GoogleMaterialDesignIcons.ARROW_UPWARD);
        upIcon.setFill(Theme.TEXT_HIGH());
        upIcon.setIconSize(18);
        MFXButton upButton = new MFXButton();
        upButton.setGraphic(upIcon);
        upButton.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        upButton.setOnAction(event -> parentControl.moveUp(this));

        IconNode downIcon = new IconNode(GoogleMaterialDesignIcons.ARROW_DOWNWARD);
        downIcon.setFill(Theme.TEXT_HIGH());
        downIcon.setIconSize(18);
        MFXButton downButton = new MFXButton();
        downButton.setGraphic(downIcon);
        downButton.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        downButton.setOnAction(event -> parentControl.moveDown(this));
        HBox typeBox = new HBox(new VBox(type, typeValidationLabel), freeSpace, upButton, downButton);
        typeBox.setAlignment(Pos.CENTER_LEFT);
        typeBox.setSpacing(5);

        IconNode responsibleIcon = new IconNode(GoogleMaterialDesignIcons.PERSON);
        responsibleIcon.setIconSize(18);
        responsibleIcon.setFill(Theme.TEXT_HIGH());
        performer = new MFXComboBox<>();
        ControlsUtility.makeClickable(performer);
        // Because the items are bound, they cannot be set directly later; changes must go through
        // the terminals property.
        performer.itemsProperty().bind(terminals);
        performer.setFloatingText("Ответственный");
        performer.setFloatMode(FloatMode.BORDER);
        performer.setLeadingIcon(responsibleIcon);
        performer.setGraphicTextGap(0);
        performer.getValidator().constraint(
                ValidatorUtility.getNotNullValidator(
                        performer.selectedItemProperty(), "Укажите ответственного"));
        performerValidationLabel = ValidatorUtility.getValidationLabel();
        VBox performerBox = new VBox(performer, performerValidationLabel);
        performerBox.setFillWidth(true);
        // Lets the performer column take the full row width.
        HBox.setHgrow(performerBox, Priority.ALWAYS);
        HBox responsibleBox = new HBox(performerBox);
        responsibleBox.setAlignment(Pos.CENTER_LEFT);
        responsibleBox.setSpacing(5);

        IconNode deadlineIcon = new IconNode(GoogleMaterialDesignIcons.ALARM_ON);
        deadlineIcon.setIconSize(18);
        deadlineIcon.setFill(Theme.TEXT_HIGH());
        deadline = new GMDatePicker();
        deadline.setGraphicTextGap(0);
        deadline.setFloatingText("Выполнить до");
        deadline.setFloatMode(FloatMode.BORDER);
        deadline.setLeadingIcon(deadlineIcon);
        deadline.setPrefWidth(200);
        // The validator checks the picker's value property, so an empty date fails validation.
        deadline.getValidator().constraint(
                ValidatorUtility.getNotNullValidator(
                        deadline.valueProperty(), "Укажите срок сдачи"));

        deadlineValidationLabel = ValidatorUtility.getValidationLabel();
        VBox deadlineBoxContent = new VBox(deadline, deadlineValidationLabel);
        HBox deadlineBox = new HBox(deadlineBoxContent);
        deadlineBox.setAlignment(Pos.CENTER_LEFT);
        deadlineBox.setSpacing(5);

        goal = new DynamicTextArea();
        // The text area changes height as text is added, so the card re-lays itself out to keep
        // the area fully visible.
        listenerManager.addInvalidationListener(goal.heightProperty(), obs -> this.requestLayout());
        goal.setPromptText("Описание задачи");
        // Keeps at least 100 pixels for the description even when it is empty.
        goal.setMinHeight(100);
        goal.getValidator().constraint(
                ValidatorUtility.getNotEmptyValidator(goal.textProperty(), "Укажите описание задачи")
        );
        goalValidationLabel = ValidatorUtility.getValidationLabel();

        container.getChildren().addAll(typeBox, responsibleBox, deadlineBox, new VBox(goal, goalValidationLabel));
        // Adds a drop shadow so each objective reads as a separate card in the list.
        JFXDepthManager.pop(container);
        this.getChildren().add(container);
    }
//endregion

//region Setup event listeners
    private void initializeEventListeners(){
        listenerManager.addChangeListener(value, (obs, oldValue, newValue) -> loadValue(newValue));
    }
//endregion

//region Load Value
    private void loadValue(ObjectiveViewModel nv){
        // A null model is ignored, so the fields keep whatever they showed before.
        if (nv == null)
            return;
        type.selectItem(nv.getType());
        goal.setText(nv.getGoal());
        deadline.setValue(nv.getDeadline());

        // The performer is matched by getId against the current items rather than by object
        // identity. If no item matches, the previous selection is left unchanged.
        if (nv.getPerformer() != null)
            performer.getItems().stream().filter(x -> x.getId() == nv.getPerformer().getId()).findFirst()
            .ifPresent(x -> performer.selectItem(x));
    }
//endregion

//region Commit
    public void commit(){
        // Without a model there is nothing to write into, so the call does nothing. The model is
        // changed in place, and this method does no validation itself.
        if (value.getValue() == null)
            return;
        value.getValue().setGoal(goal.getText());
        // A null selection is written through as a null performer.
        value.getValue().setPerformer(performer.getSelectionModel().getSelectedItem());
        value.getValue().setType(type.getSelectionModel().getSelectedItem());
        value.getValue().setDeadline(deadline.getValue());
    }
//endregion

//region Validate
    public boolean validate(){
        // Each field is validated into its own variable before the results are combined. Chaining
        // the calls with && would stop at the first failure and leave the later labels stale.
        boolean typeValidated = ValidatorUtility.validateField(type, typeValidationLabel);
        boolean performerValidated = ValidatorUtility.validateField(performer, performerValidationLabel);
        boolean deadlineValidated = ValidatorUtility.validateField(deadline, deadlineValidationLabel);
        boolean goalValidated = ValidatorUtility.validateField(goal, goalValidationLabel);

        return typeValidated && performerValidated && deadlineValidated && goalValidated;
    }
//endregion

    public void forceFocus(){
        // Puts the cursor in the description so the user can start typing straight away.
        goal.requestFocus();
    }
}
