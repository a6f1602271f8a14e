/*
 * Builds a fixed-width modal dialog that asks for one name and then hands control back to the
 * caller. The constructor stores the host pane, builds the content, and only then wires the
 * confirm button, because that button is created inside buildDialog. Confirm runs the caller's
 * action handler and then closes the dialog. The caller reads the typed text through getName,
 * typically from inside that handler.
 */
package com.selnenia.goodmanagement.controls.dialogs.HoldingSchema;

import com.jfoenix.controls.JFXDialog;

import io.github.palexdev.materialfx.controls.MFXButton;
import io.github.palexdev.materialfx.controls.MFXTextField;
import io.github.palexdev.materialfx.enums.FloatMode;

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

public class AddNetworkDialog extends JFXDialog {
    /**
     * Handler the confirm button runs before the dialog closes; it must be set before the user
     * confirms, since it is called without a null check.
     */
    private final ObjectProperty<EventHandler<ActionEvent>> action = new SimpleObjectProperty<>(null);
    private final Property<StackPane> parent = new SimpleObjectProperty<>(null);
    private MFXButton btnConfirm;
    private MFXButton btnCancel;
    private MFXTextField txtName;

    public ObjectProperty<EventHandler<ActionEvent>> actionProperty() {
        return this.action;
    }

    public EventHandler<ActionEvent> getAction() {
        return this.actionProperty().getValue();
    }

    public void setAction(final EventHandler<ActionEvent> value) {
        this.actionProperty().setValue(value);
    }

    public AddNetworkDialog(StackPane parent) {
        this.parent.setValue(parent);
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
        
        Label lblHeader = new Label("Добавление сети");
        lblHeader.getStyleClass().add("title");

        txtName = new MFXTextField();
        txtName.setFloatingText("Название");
        txtName.setFloatMode(FloatMode.BORDER);

        btnConfirm = new MFXButton("СОЗДАТЬ");
        btnConfirm.getStyleClass().add("action");

        btnCancel = new MFXButton("ОТМЕНА");
        btnCancel.getStyleClass().add("action");
        // Cancel only closes the dialog; the action handler is not run.
        btnCancel.setOnAction(event -> close());

        HBox actions = new HBox(btnCancel, btnConfirm);
        actions.setSpacing(10);
        actions.setAlignment(Pos.CENTER_RIGHT);

        result.getChildren().addAll(lblHeader, txtName, actions);

        return result;
    }

    private void initializeEvents() {
        // The button's handler is bound rather than set, so it is rebuilt whenever action changes,
        // and calling setOnAction on the confirm button would fail while this binding holds.
        btnConfirm.onActionProperty().bind(Bindings.createObjectBinding(() -> {
            return event -> {
                action.get().handle(event);
                close();
            };
        }, action));
    }

    /**
     * Returns the field's live text at the moment of the call, which may be empty.
     */
    public String getName() {
        return txtName.getText();
    }
}
