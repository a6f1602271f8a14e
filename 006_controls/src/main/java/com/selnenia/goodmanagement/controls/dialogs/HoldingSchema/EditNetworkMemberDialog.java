/*
 * Shows a modal dialog for choosing a terminal within one organization that is fixed at
 * construction. The terminal combo box is filled from that organization's terminal list, guarded
 * by a not-null constraint, and validated when the user confirms. On a valid choice the caller's
 * action handler runs and the dialog closes, and the caller then reads the choice through
 * getTerminal. Content is built before events are wired because the confirm button is created
 * during buildDialog.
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

public class EditNetworkMemberDialog extends JFXDialog {
    private final ObjectProperty<EventHandler<ActionEvent>> action = new SimpleObjectProperty<>(null);
    /**
     * Set once in the constructor before buildDialog reads it, so the organization passed in must
     * be non-null.
     */
    private final Property<OrganizationViewModel> organization = new SimpleObjectProperty<>(null);
    private final Property<StackPane> parent = new SimpleObjectProperty<>(null);
    private MFXButton btnConfirm;
    private MFXButton btnCancel;
    private MFXComboBox<TerminalViewModel> cmbTerminal;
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

    public EditNetworkMemberDialog(StackPane parent, OrganizationViewModel organization) {
        this.parent.setValue(parent);
        this.organization.setValue(organization);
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
        
        Label lblHeader = new Label("Изменение участника сети");
        lblHeader.getStyleClass().add("title");

        cmbTerminal = new MFXComboBox<>();
        cmbTerminal.setFloatingText("Участник");
        cmbTerminal.setFloatMode(FloatMode.BORDER);
        // Passes the organization's terminal list straight in as the items, with no terminal
        // preselected, so the user must pick one before confirm succeeds.
        cmbTerminal.setItems(organization.getValue().getTerminals());
        ControlsUtility.makeClickable(cmbTerminal);
        // Hides the error label and clears the invalid pseudo-class once the selection becomes
        // valid; errors are shown only through validateField when confirm is pressed.
        listenerManager.addChangeListener(cmbTerminal.getValidator().validProperty(), (observable, oldValue, newValue) -> {
            if (newValue) {
                terminalValidationLabel.setVisible(false);
                cmbTerminal.pseudoClassStateChanged(ValidatorUtility.getInvalidPseudoClass(), false);
            }
        });
        Constraint terminalNotEmptyConstraint = ValidatorUtility.getNotNullValidator(cmbTerminal.valueProperty(), "Укажите участника");
        cmbTerminal.getValidator().constraint(terminalNotEmptyConstraint);
        terminalValidationLabel = ValidatorUtility.getValidationLabel();

        btnConfirm = new MFXButton("ИЗМЕНИТЬ");
        btnConfirm.getStyleClass().add("action");

        btnCancel = new MFXButton("ОТМЕНА");
        btnCancel.getStyleClass().add("action");
        btnCancel.setOnAction(event -> close());

        HBox actions = new HBox(btnCancel, btnConfirm);
        actions.setSpacing(10);
        actions.setAlignment(Pos.CENTER_RIGHT);

        result.getChildren().addAll(lblHeader, new VBox(cmbTerminal, terminalValidationLabel), actions);

        return result;
    }

    private void initializeEvents() {
        // The confirm handler is bound to a binding over action, so it is recreated whenever the
        // action changes. The action must be set before confirming, since the handler calls it
        // without a null check.
        btnConfirm.onActionProperty().bind(Bindings.createObjectBinding(() -> {
            return event -> {
                // An empty selection stops here, leaving the dialog open and the action unrun.
                if (!validate()) return;
                action.get().handle(event);
                close();
            };
        }, action));
    }

    /**
     * Passes the validation label along with the combo box; the boolean result decides whether the
     * confirm handler proceeds.
     */
    private boolean validate() {
        boolean terminalValidated = ValidatorUtility.validateField(cmbTerminal, terminalValidationLabel);

        return terminalValidated;
    }

    /**
     * Returns null until a terminal is picked; after a successful confirm it holds the chosen
     * terminal.
     */
    public TerminalViewModel getTerminal() {
        return cmbTerminal.getValue();
    }
}
