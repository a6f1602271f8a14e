/*
 * Builds a dialog with a header, a description and one button, reporting that the subscription has
 * expired. The caller supplies the button's behaviour through the `action` property. When the
 * button is pressed, the current handler runs and then the dialog closes.
 */
package com.selnenia.goodmanagement.controls.dialogs;

import com.jfoenix.controls.JFXDialog;

import io.github.palexdev.materialfx.controls.MFXButton;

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

public class PaymentDialog extends JFXDialog {
    /**
     * Receives the button's event. A handler must be set before the button is pressed, because the
     * bound lambda calls it without a null check.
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

    private final Property<StackPane> parent = new SimpleObjectProperty<>(null);

    private MFXButton btnConfirm;

    public PaymentDialog(StackPane parent) {
        this.parent.setValue(parent);

        initialize();
        // Must follow `initialize`, because it binds `btnConfirm`, which `buildDialog` creates.
        initializeEvents();
    }

    private void initialize() {
        setDialogContainer(parent.getValue());
        setTransitionType(DialogTransition.CENTER);
        setContent(buildDialog());
    }

    private VBox buildDialog() {
        var result = new VBox(20d);
        result.setMinWidth(700);
        result.setMaxWidth(700);
        result.getStyleClass().add("gm-dialog-pane");

        var lblHeader = new Label("Подписка истекла");
        lblHeader.getStyleClass().add("title");

        var description = new Label("Для продолжения работы в GM продлите подписку.");
        description.getStyleClass().add("description-label");

        btnConfirm = new MFXButton("ВЫХОД");
        btnConfirm.getStyleClass().add("action");

        var actions = new HBox(btnConfirm);
        actions.setSpacing(10d);
        actions.setAlignment(Pos.CENTER_RIGHT);

        result.getChildren().addAll(
                lblHeader,
                description,
                actions
        );

        return result;
    }

    private void initializeEvents() {
        // Because the button's `onAction` is bound, calling `setOnAction` on it directly would
        // throw. The binding is recomputed whenever `action` changes, and the lambda reads
        // `action` again at press time.
        btnConfirm.onActionProperty().bind(Bindings.createObjectBinding(
                () -> (EventHandler<ActionEvent>) event -> {
                    action.get().handle(event);
                    // Runs only after the handler returns normally; if the handler throws, the
                    // dialog stays open.
                    close();
                },
                action));
    }
}
