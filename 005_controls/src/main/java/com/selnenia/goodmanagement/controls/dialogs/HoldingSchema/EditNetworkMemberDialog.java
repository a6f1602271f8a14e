/*
 * JFoenix dialog for choosing a different terminal within one fixed organization that is given to
 * the constructor. It has a single terminal combo box with a not-null constraint, an error label
 * that is hidden again once the value becomes valid, and a confirm button that runs the action
 * handler and closes the dialog only after validation passes. The constructor stores the parent
 * and the organization before building the content, because buildDialog() reads that
 * organization's terminals.
 */
package com.selnenia.goodmanagement.controls.dialogs.HoldingSchema;

import com.jfoenix.controls.JFXDialog;
import com.selnenia.goodmanagement.classes.models.OrganizationViewModel;
import com.selnenia.goodmanagement.classes.models.TerminalViewModel;
import com.selnenia.goodmanagement.classes.tools.WeakListenerManager;
import com.selnenia.goodmanagement.controls.utils.ControlsUtility;
import com.selnenia.goodmanagement.controls.utils.ValidatorUtility;

import io.github.palexdev.materialfx.controls.MFXButton;
import io.github.palexdev.materialfx.controls.MFXComboBox;
import io.github.palexdev.materialfx.enums.FloatMode;
import io.github.palexdev.materialfx.validation.Constraint;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleObjectProperty;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

/**
 * Диалог изменения участника сети в пределах организации
 */
public class EditNetworkMemberDialog extends JFXDialog {
    /**
     * Событие при нажатии кнопки изменения
     */
    private final ObjectProperty<EventHandler<ActionEvent>> action = new SimpleObjectProperty<EventHandler<ActionEvent>>(null);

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
     * Организация, участники которой доступны для выбора
     */
    private final Property<OrganizationViewModel> organization =
            new SimpleObjectProperty<OrganizationViewModel>(null);

    private final Property<StackPane> parent = new SimpleObjectProperty<StackPane>(null);

    private MFXButton btnConfirm;
    private MFXButton btnCancel;

    private MFXComboBox<TerminalViewModel> cmbTerminal;

    private Label terminalValidationLabel;

    private final WeakListenerManager listenerManager = new WeakListenerManager();

    public EditNetworkMemberDialog(StackPane parent, OrganizationViewModel organization){
        this.parent.setValue(parent);
        this.organization.setValue(organization);
        initialize();
        initializeEvents();
    }

    private void initialize(){
        setDialogContainer(parent.getValue());
        setTransitionType(DialogTransition.CENTER);
        setContent(buildDialog());
    }

    private VBox buildDialog(){
        VBox result = new VBox(20);
        result.setMinWidth(700);
        result.setMaxWidth(700);
        result.getStyleClass().add("gm-dialog-pane");

        Label lblHeader = new Label("Изменение участника сети");
        lblHeader.getStyleClass().add("title");

        cmbTerminal = new MFXComboBox<>();
        cmbTerminal.setFloatingText("Участник");
        cmbTerminal.setFloatMode(FloatMode.BORDER);
        // The organization's terminal list is handed to the combo box directly rather than copied,
        // and the organization passed to the constructor must be non-null at this point.
        cmbTerminal.setItems(organization.getValue().getTerminals());
        // делаем весь комбобокс кликабельным, а не только треугольник
        ControlsUtility.makeClickable(cmbTerminal);
        //Добавляем слушатель на валидность данных в комбобоксе
        listenerManager.addChangeListener(cmbTerminal.getValidator().validProperty(), (observable, oldValue, newValue) -> {
            // Only the return to validity is handled: the label is hidden and the invalid
            // pseudo-class cleared; showing the error is done in validate() through
            // ValidatorUtility.validateField.
            if(newValue){
                terminalValidationLabel.setVisible(false);
                cmbTerminal.pseudoClassStateChanged(ValidatorUtility.getInvalidPseudoClass(), false);
            }
        });
        //Валидация
        Constraint terminalNotEmptyConstraint = ValidatorUtility.getNotNullValidator(cmbTerminal.valueProperty(), "Укажите участника");
        cmbTerminal.getValidator().constraint(terminalNotEmptyConstraint);
        // Assigned after the listener that uses it is registered, which works because the listener
        // only runs on a later validity change.
        terminalValidationLabel =  ValidatorUtility.getValidationLabel();

        btnConfirm = new MFXButton("ИЗМЕНИТЬ");
        btnConfirm.getStyleClass().add("action");

        btnCancel = new MFXButton("ОТМЕНА");
        btnCancel.getStyleClass().add("action");
        // Cancel closes the dialog without running the action handler.
        btnCancel.setOnAction(event -> close());

        HBox actions = new HBox(btnCancel, btnConfirm);
        actions.setSpacing(10);
        actions.setAlignment(Pos.CENTER_RIGHT);

        result.getChildren().addAll(lblHeader, new VBox(cmbTerminal, terminalValidationLabel), actions);

        return result;
    }

    /**
     * Binding onAction to a binding over action means that a handler set with setAction() after
     * construction is still picked up; a failed validation returns early and keeps the dialog
     * open.
     */
    private void initializeEvents(){
        // устанавливаем события для кнопок
        btnConfirm.onActionProperty().bind(Bindings.createObjectBinding(() -> (EventHandler<ActionEvent>) event -> {
            // валидация
            if(!validate())
                return;

            // The handler runs before close(), so it can read getTerminal() while the selection is
            // still present; an action must be set before the user confirms.
            action.get().handle(event);
            // закрываем диалог
            close();
        }, action));
    }

    /**
     * Валидация всех полей формы с выводом
     * сообщений об ошибке
     * @return success валидация прошла успешно
     */
    private boolean validate(){
        // Validates the terminal combo box and shows its error label on failure; its result is the
        // whole form's result because this is the only field.
        boolean terminalValidated = ValidatorUtility.validateField(cmbTerminal, terminalValidationLabel);

        return terminalValidated;
    }

    /**
     * Read from the action handler; after a passing validate() the value is non-null.
     */
    public TerminalViewModel getTerminal(){
        return cmbTerminal.getValue();
    }
}
