/*
 * Shows a dialog for editing the lower and upper bounds of a statistics scale, with the two fields
 * prefilled from the constructor's min and max. There are three exits: cancel just closes, reset
 * calls the reset callback and closes, and confirm calls the action callback and closes. Neither
 * field has a validator; the action reads the new bounds through getMinimum and getMaximum, which
 * parse the field text on each call. Both callbacks are held in properties that the button
 * handlers are bound to, so they can be replaced after construction.
 */
package com.selnenia.goodmanagement.controls.dialogs;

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
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

public class ChangeStatisticScaleDialog extends JFXDialog {
    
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
    
    /**
     * Callback for the reset button. Like action, it must be set before that button is pressed,
     * because the reset handler invokes it directly.
     */
    private final ObjectProperty<EventHandler<ActionEvent>> reset = new SimpleObjectProperty<>(null);
    public ObjectProperty<EventHandler<ActionEvent>> resetProperty() {
        return reset;
    }
    public EventHandler<ActionEvent> getReset() {
        return reset.getValue();
    }
    public void setReset(EventHandler<ActionEvent> value) {
        resetProperty().setValue(value);
    }
    
    private final Property<StackPane> parent = new SimpleObjectProperty<>(null);
    /**
     * These only seed the initial field text; edits made in the dialog are never written back to
     * them.
     */
    private double min = 0.0;
    private double max = 0.0;
    
    private MFXTextField txtMinimum;
    private MFXTextField txtMaximum;
    
    private MFXButton btnConfirm;
    private MFXButton btnCancel;
    private MFXButton btnReset;
    
    public ChangeStatisticScaleDialog(
        StackPane parent,
        double min,
        double max
    ) {
        this.parent.setValue(parent);
        this.min = min;
        this.max = max;
        this.initialize();
        this.initializeEvents();
    }
    
    private void initialize() {
        setDialogContainer(this.parent.getValue());
        setTransitionType(DialogTransition.CENTER);
        // Unlike the other dialogs, no focus is requested on open, so neither field is focused
        // automatically.
        setContent(buildDialog());
    }
    
    private VBox buildDialog() {
        VBox result = new VBox(20.0);
        result.setMinWidth(500.0);
        result.setMaxWidth(500.0);
        result.getStyleClass().add("gm-dialog-pane");
        
        Label lblHeader = new Label("Изменение масштаба статистики");
        lblHeader.getStyleClass().add("title");
        
        Label lblDescription = new Label("Укажите новый масштаб.");
        lblDescription.setWrapText(true);
        lblDescription.getStyleClass().add("supporting-text");
        
        txtMinimum = new MFXTextField();
        txtMinimum.setFloatingText("Минимум");
        txtMinimum.setFloatMode(FloatMode.BORDER);
        // String.valueOf on a double always gives a decimal form. For example, 10 becomes "10.0"
        // and 1e7 becomes "1.0E7", and parseDouble reads both back to the same value.
        txtMinimum.setText(String.valueOf(min));
        
        txtMaximum = new MFXTextField();
        txtMaximum.setFloatingText("Максимум");
        txtMaximum.setFloatMode(FloatMode.BORDER);
        txtMaximum.setText(String.valueOf(max));
        
        btnReset = new MFXButton("ВОССТАНОВИТЬ");
        btnReset.getStyleClass().add("action");
        
        // Pushes the reset button to the left, the other actions to the right
        Pane freeSpace = new Pane();
        HBox.setHgrow(freeSpace, Priority.ALWAYS);
        
        btnConfirm = new MFXButton("ИЗМЕНИТЬ");
        btnConfirm.getStyleClass().add("action");
        
        btnCancel = new MFXButton("ОТМЕНА");
        btnCancel.getStyleClass().add("action");
        btnCancel.setOnAction(event -> close());
        
        // Child order puts reset at the far left, then the growing spacer, then cancel followed by
        // confirm on the right.
        HBox actions = new HBox(btnReset, freeSpace, btnCancel, btnConfirm);
        actions.setSpacing(10.0);
        actions.setAlignment(Pos.CENTER_RIGHT);
        
        result.getChildren().addAll(
            lblHeader,
            lblDescription,
            txtMinimum,
            txtMaximum,
            actions
        );
        
        return result;
    }
    
    private void initializeEvents() {
        // Both handlers are bound to their callback properties, so swapping a callback after
        // construction takes effect, and calling setOnAction on these buttons would throw. Reset
        // closes the dialog without touching the field text.
        btnReset.onActionProperty().bind(Bindings.createObjectBinding(
            () -> (EventHandler<ActionEvent>) event -> {
                reset.get().handle(event);
                close();
            },
            reset
        ));
        
        btnConfirm.onActionProperty().bind(Bindings.createObjectBinding(
            () -> (EventHandler<ActionEvent>) event -> {
                // The action runs before close(). If reading the bounds throws inside it, close is
                // skipped and the dialog stays open.
                action.get().handle(event);
                close();
            },
            action
        ));
    }
    
    public double getMinimum() {
        // Parses the live text on every call. For example, " 2.5 " gives 2.5 because parseDouble
        // trims surrounding whitespace, while "2,5" or an empty field throws
        // NumberFormatException.
        return Double.parseDouble(txtMinimum.getText());
    }
    
    public double getMaximum() {
        return Double.parseDouble(txtMaximum.getText());
    }
}
