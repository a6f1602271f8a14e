/*
 * Shows a modal dialog where the user picks an organization and then one of its terminals, and
 * lets confirmation through only when both are chosen. The organization list is copied into a
 * property that feeds the first combo box. The second combo box's items are recomputed from
 * whichever organization is selected. Each combo box carries a not-null constraint, and validate
 * checks both before the caller's action runs and the dialog closes; the caller then reads the
 * choices with getOrganization and getTerminal.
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

public class AddNetworkMemberDialog extends JFXDialog {
    private final ObjectProperty<EventHandler<ActionEvent>> action = new SimpleObjectProperty<>(null);
    /**
     * Starts as an empty list and is replaced in the constructor before buildDialog binds the
     * combo box items to it.
     */
    private final Property<ObservableList<OrganizationViewModel>> organizations = new SimpleObjectProperty<>(FXCollections.emptyObservableList());
    private final Property<StackPane> parent = new SimpleObjectProperty<>(null);
    private MFXButton btnConfirm;
    private MFXButton btnCancel;
    private MFXComboBox<OrganizationViewModel> cmbOrganizations;
    private MFXComboBox<TerminalViewModel> cmbTerminal;
    private Label organizationValidationLabel;
    private Label terminalValidationLabel;

    private final WeakListenerManager listenerManager = new WeakListenerManager();

    public ObjectProperty<EventHandler<ActionEvent>> actionProperty() {
        return this.action;
    }

    public EventHandler<ActionEvent> getAction() {
        return this.actionProperty().getValue();
    }

    public void setAction(final EventHandler<ActionEvent> value) {
        this.actionProperty().setValue(value);
    }

    public AddNetworkMemberDialog(StackPane parent, List<OrganizationViewModel> organizations) {
        this.parent.setValue(parent);
        // Builds a new observable list from the caller's list, so later additions to the caller's
        // list do not appear in the combo box.
        this.organizations.setValue(FXCollections.observableArrayList(organizations));
        initialize();
        initializeEvents();
    }

    private void initialize() {
        setDialogContainer(parent.getValue());
        setTransitionType(DialogTransition.CENTER);
        setContent(buildDialog());
    }

    private VBox buildDialog() {
        VBox result = new VBox(20);
        result.setMinWidth(700);
        result.setMaxWidth(700);
        result.getStyleClass().add("gm-dialog-pane");
        
        Label lblHeader = new Label("Добавление участника сети");
        lblHeader.getStyleClass().add("title");

        cmbOrganizations = new MFXComboBox<>();
        cmbOrganizations.setFloatingText("Организация");
        cmbOrganizations.setFloatMode(FloatMode.BORDER);
        cmbOrganizations.itemsProperty().bind(organizations);
        ControlsUtility.makeClickable(cmbOrganizations);
        // Handles only the change to valid: it hides the error label and clears the invalid
        // pseudo-class, while showing errors is left to validateField on confirm. The label field
        // is assigned further down, which works because the listener reads it only when it fires.
        listenerManager.addChangeListener(cmbOrganizations.getValidator().validProperty(), (observable, oldValue, newValue) -> {
            if (newValue) {
                organizationValidationLabel.setVisible(false);
                cmbOrganizations.pseudoClassStateChanged(ValidatorUtility.getInvalidPseudoClass(), false);
            }
        });
        Constraint organizationNotEmptyConstraint = ValidatorUtility.getNotNullValidator(cmbOrganizations.valueProperty(), "Укажите организацию");
        cmbOrganizations.getValidator().constraint(organizationNotEmptyConstraint);
        organizationValidationLabel = ValidatorUtility.getValidationLabel();
        
        cmbTerminal = new MFXComboBox<>();
        cmbTerminal.setFloatingText("Участник");
        cmbTerminal.setFloatMode(FloatMode.BORDER);
        // Recomputed each time the selected organization changes. The terminal selection is
        // cleared first, so a terminal from the previous organization cannot stay chosen. The
        // items then become a new list of the new organization's terminals, or an empty list when
        // no organization is selected. For example, picking organization A and terminal T and then
        // switching to B leaves the terminal box empty, with B's terminals listed.
        cmbTerminal.itemsProperty().bind(Bindings.createObjectBinding(() -> {
            cmbTerminal.getSelectionModel().clearSelection();
            return FXCollections.observableArrayList(cmbOrganizations.getValue() == null ? new ArrayList<TerminalViewModel>() : cmbOrganizations.getValue().getTerminals());
        }, cmbOrganizations.valueProperty()));
        ControlsUtility.makeClickable(cmbTerminal);
        listenerManager.addChangeListener(cmbTerminal.getValidator().validProperty(), (observable, oldValue, newValue) -> {
            if (newValue) {
                terminalValidationLabel.setVisible(false);
                cmbTerminal.pseudoClassStateChanged(ValidatorUtility.getInvalidPseudoClass(), false);
            }
        });
        Constraint terminalNotEmptyConstraint = ValidatorUtility.getNotNullValidator(cmbTerminal.valueProperty(), "Укажите участника");
        cmbTerminal.getValidator().constraint(terminalNotEmptyConstraint);
        terminalValidationLabel = ValidatorUtility.getValidationLabel();

        btnConfirm = new MFXButton("ДОБАВИТЬ");
        btnConfirm.getStyleClass().add("action");

        btnCancel = new MFXButton("ОТМЕНА");
        btnCancel.getStyleClass().add("action");
        btnCancel.setOnAction(event -> close());

        HBox actions = new HBox(btnCancel, btnConfirm);
        actions.setSpacing(10);
        actions.setAlignment(Pos.CENTER_RIGHT);

        // Each combo box is stacked with its validation label so the message appears directly
        // beneath the field.
        result.getChildren().addAll(lblHeader, new VBox(cmbOrganizations, organizationValidationLabel), new VBox(cmbTerminal, terminalValidationLabel), actions);

        return result;
    }

    private void initializeEvents() {
        btnConfirm.onActionProperty().bind(Bindings.createObjectBinding(() -> {
            return event -> {
                // A failed validation returns early, which keeps the dialog open and skips the
                // caller's action.
                if (!validate()) return;
                // The action must be set beforehand, since it is called without a null check.
                action.get().handle(event);
                close();
            };
        }, action));
    }

    private boolean validate() {
        // Both fields are validated into separate variables before they are combined, so each
        // field's label is updated even when the first check fails; a short-circuit && would skip
        // the terminal check.
        boolean organizationValidated = ValidatorUtility.validateField(cmbOrganizations, organizationValidationLabel);
        boolean terminalValidated = ValidatorUtility.validateField(cmbTerminal, terminalValidationLabel);

        return organizationValidated && terminalValidated;
    }

    /**
     * Returns the current selection, which is non-null once validate has passed.
     */
    public OrganizationViewModel getOrganization() {
        return cmbOrganizations.getValue();
    }

    public TerminalViewModel getTerminal() {
        return cmbTerminal.getValue();
    }

}
