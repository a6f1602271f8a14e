/*
 * JFoenix dialog in which the user picks an organization and then one of its terminals; the
 * terminal list is rebuilt from whichever organization is selected. Both combo boxes carry a
 * not-null constraint. Pressing the confirm button validates both fields, and only if both pass
 * does it run the handler held in action and close the dialog, so the caller reads
 * getOrganization() and getTerminal() inside that handler. The constructor must build the content
 * before initializeEvents(), which binds the button that buildDialog() creates.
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

import java.util.ArrayList;
import java.util.List;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

/**
 * Диалог добавления участника сети: выбор организации и её участника
 */
public class AddNetworkMemberDialog extends JFXDialog {
    /**
     * Событие при нажатии кнопки добавления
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
     * Список доступных для добавления организаций
     */
    private final Property<ObservableList<OrganizationViewModel>> organizations =
            new SimpleObjectProperty<ObservableList<OrganizationViewModel>>(FXCollections.emptyObservableList());

    private final Property<StackPane> parent = new SimpleObjectProperty<StackPane>(null);

    private MFXButton btnConfirm;
    private MFXButton btnCancel;

    private MFXComboBox<OrganizationViewModel> cmbOrganizations;
    private MFXComboBox<TerminalViewModel> cmbTerminal;

    private Label organizationValidationLabel;
    private Label terminalValidationLabel;

    private final WeakListenerManager listenerManager = new WeakListenerManager();

    public AddNetworkMemberDialog(StackPane parent, List<OrganizationViewModel> organizations){
        this.parent.setValue(parent);
        // observableArrayList copies the given list, so later changes to the caller's list do not
        // appear in the organization combo box.
        this.organizations.setValue(FXCollections.observableArrayList(organizations));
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

        Label lblHeader = new Label("Добавление участника сети");
        lblHeader.getStyleClass().add("title");

        cmbOrganizations = new MFXComboBox<>();
        cmbOrganizations.setFloatingText("Организация");
        cmbOrganizations.setFloatMode(FloatMode.BORDER);
        // Items follow the organizations property, which is only set in the constructor, so they
        // stay the copied list.
        cmbOrganizations.itemsProperty().bind(organizations);
        // делаем весь комбобокс кликабельным, а не только треугольник
        ControlsUtility.makeClickable(cmbOrganizations);
        //Добавляем слушатель на валидность данных в комбобоксе
        listenerManager.addChangeListener(cmbOrganizations.getValidator().validProperty(), (observable, oldValue, newValue) -> {
            // Only the return to a valid state is handled here: the error label is hidden and the
            // invalid pseudo-class cleared; errors are shown through validate(), which passes the
            // same label to ValidatorUtility.validateField.
            if(newValue){
                organizationValidationLabel.setVisible(false);
                cmbOrganizations.pseudoClassStateChanged(ValidatorUtility.getInvalidPseudoClass(), false);
            }
        });
        //Валидация - значение не null
        Constraint organizationNotEmptyConstraint = ValidatorUtility.getNotNullValidator(cmbOrganizations.valueProperty(), "Укажите организацию");
        cmbOrganizations.getValidator().constraint(organizationNotEmptyConstraint);
        // The label is created after the listener that uses it is registered; this works because
        // the listener only runs on a later validity change.
        organizationValidationLabel =  ValidatorUtility.getValidationLabel();


        cmbTerminal = new MFXComboBox<>();
        cmbTerminal.setFloatingText("Участник");
        cmbTerminal.setFloatMode(FloatMode.BORDER);
        // Recomputed whenever the selected organization changes: the terminal selection is cleared
        // first, then a fresh list of that organization's terminals is returned, or an empty list
        // when none is selected. For example, switching from an organization with three terminals
        // to another one drops the chosen terminal, so the terminal constraint fails until a new
        // terminal is picked.
        cmbTerminal.itemsProperty().bind(Bindings.createObjectBinding(() -> {
            cmbTerminal.getSelectionModel().clearSelection();
            return FXCollections.observableArrayList(
                    cmbOrganizations.getValue() == null ? new ArrayList<TerminalViewModel>() : cmbOrganizations.getValue().getTerminals()
            );
        }, cmbOrganizations.valueProperty()));
        // делаем весь комбобокс кликабельным, а не только треугольник
        ControlsUtility.makeClickable(cmbTerminal);
        //Добавляем слушатель на валидность данных в комбобоксе
        listenerManager.addChangeListener(cmbTerminal.getValidator().validProperty(), (observable, oldValue, newValue) -> {
            if(newValue){
                terminalValidationLabel.setVisible(false);
                cmbTerminal.pseudoClassStateChanged(ValidatorUtility.getInvalidPseudoClass(), false);
            }
        });
        //Валидация
        Constraint terminalNotEmptyConstraint = ValidatorUtility.getNotNullValidator(cmbTerminal.valueProperty(), "Укажите участника");
        cmbTerminal.getValidator().constraint(terminalNotEmptyConstraint);
        terminalValidationLabel =  ValidatorUtility.getValidationLabel();

        btnConfirm = new MFXButton("ДОБАВИТЬ");
        btnConfirm.getStyleClass().add("action");

        btnCancel = new MFXButton("ОТМЕНА");
        btnCancel.getStyleClass().add("action");
        // Cancel closes the dialog without running the action handler.
        btnCancel.setOnAction(event -> close());

        HBox actions = new HBox(btnCancel, btnConfirm);
        actions.setSpacing(10);
        actions.setAlignment(Pos.CENTER_RIGHT);

        result.getChildren().addAll(lblHeader, new VBox(cmbOrganizations, organizationValidationLabel),
                new VBox(cmbTerminal, terminalValidationLabel), actions);

        return result;
    }

    /**
     * onAction is bound rather than set, so each setAction() call rebuilds the wrapper handler
     * around the new action; if validation fails the wrapper returns early and the dialog stays
     * open.
     */
    private void initializeEvents(){
        // устанавливаем события для кнопок
        btnConfirm.onActionProperty().bind(Bindings.createObjectBinding(() -> (EventHandler<ActionEvent>) event -> {
            // валидация
            if(!validate())
                return;

            // The caller's handler runs before close(), while both selections are still in the
            // combo boxes; setAction() must have been called before the user confirms.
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
        // Both fields are validated in separate statements rather than with a short-circuit &&, so
        // both error labels are updated in one press even when the first field already fails.
        boolean organizationValidated = ValidatorUtility.validateField(cmbOrganizations, organizationValidationLabel);
        boolean terminalValidated = ValidatorUtility.validateField(cmbTerminal, terminalValidationLabel);

        return organizationValidated && terminalValidated;
    }

    /**
     * Meant to be read from the action handler, where a passing validate() has ensured a non-null
     * value.
     */
    public OrganizationViewModel getOrganization(){
        return cmbOrganizations.getValue();
    }

    public TerminalViewModel getTerminal(){
        return cmbTerminal.getValue();
    }
}
