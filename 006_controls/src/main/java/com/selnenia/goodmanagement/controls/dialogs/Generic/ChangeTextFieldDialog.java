/*
 * Builds a fixed-width modal dialog that edits one text value inside a given StackPane, with a
 * header, an optional description, a text field and cancel/confirm buttons. Construction runs in a
 * set order: an optional starting value is stored first, then the content is built, then bindings
 * wire the components to the dialog's properties. After that, valueProperty follows the text field
 * live. Each button runs its optional handler and then closes the dialog. Every label, the
 * floating hint and both button captions come from properties, so callers can change them after
 * construction.
 */
package com.selnenia.goodmanagement.controls.dialogs.Generic;

import com.jfoenix.controls.JFXDialog;

import io.github.palexdev.materialfx.controls.MFXButton;
import io.github.palexdev.materialfx.controls.MFXTextField;
import io.github.palexdev.materialfx.enums.FloatMode;

import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

/**
 * Each visible text is bound, not copied, so setting a property after construction updates the
 * matching control at once.
 */
public class ChangeTextFieldDialog extends JFXDialog {

    private final StringProperty header = new SimpleStringProperty("Изменить значение");
    /**
     * Drives both visibility and layout participation of the header label.
     */
    private final BooleanProperty showHeader = new SimpleBooleanProperty(true);
    /**
     * Starts null, which isNotEmpty treats as empty, so the description stays hidden until
     * non-empty text is set.
     */
    private final StringProperty description = new SimpleStringProperty();
    private final StringProperty floatingText = new SimpleStringProperty("Значение");
    private final StringProperty confirmationText = new SimpleStringProperty("ИЗМЕНИТЬ");
    private final StringProperty cancellationText = new SimpleStringProperty("ОТМЕНА");

    /**
     * With the default null, pressing confirm only closes the dialog.
     */
    private final ObjectProperty<EventHandler<ActionEvent>> action = new SimpleObjectProperty<>(null);
    /**
     * With the default null, pressing cancel only closes the dialog.
     */
    private final ObjectProperty<EventHandler<ActionEvent>> cancelAction = new SimpleObjectProperty<>(null);

    /**
     * Becomes bound to the text field's text in initializeEvents, so after construction it changes
     * only when the field's text does.
     */
    private final StringProperty value = new SimpleStringProperty();

    // region Components

    // Internal components
    private Label lblHeader;
    /**
     * These components are created in buildDialog and stay null until initialize runs;
     * initializeEvents depends on them.
     */
    private Label lblDescription;
    private MFXTextField txtValue;

    private MFXButton btnConfirm;
    private MFXButton btnCancel;

    // endregion

    /**
     * Initializes a new instance of ChangeTextFieldDialog
     * @param parent Stack pane host.
     */
    public ChangeTextFieldDialog(StackPane parent) {
        // initialize must run before initializeEvents, because the bindings there use components
        // that buildDialog creates; the other order throws a NullPointerException.
        initialize(parent);
        initializeEvents();
    }

    /**
     * Initializes a new instance of ChangeTextFieldDialog
     * @param parent Stack pane host.
     * @param value Current value
     */
    public ChangeTextFieldDialog(StackPane parent, String value) {
        // Must come before initialize: buildDialog copies this value into the text field, and once
        // initializeEvents binds the property it can no longer be set directly.
        valueProperty().set(value);

        initialize(parent);
        initializeEvents();
    }

    /**
     * Initializes all components and the view object of the dialog.
     */
    private void initialize(StackPane parent) {
        // Base dialog settings
        setDialogContainer(parent);
        setTransitionType(DialogTransition.CENTER);

        // Build content
        setContent(buildDialog());
    }

    /**
     * Builds a view object of the dialog and sets the properties of all components.
     * @return View object of the dialog.
     */
    private VBox buildDialog() {
        // Dialog
        VBox result = new VBox(20);
        // Equal minimum and maximum widths pin the dialog at 500 pixels wide, whatever its
        // content.
        result.setMinWidth(500);
        result.setMaxWidth(500);
        result.getStyleClass().add("gm-dialog-pane");

        // Header
        lblHeader = new Label();
        lblHeader.getStyleClass().add("title");
        lblHeader.visibleProperty().bind(showHeaderProperty());
        // Binding managed as well as visible lets a hidden header drop out of the layout, so no
        // empty row and 20-pixel gap are left above the description.
        lblHeader.managedProperty().bind(showHeaderProperty());

        // Description
        lblDescription = new Label();
        lblDescription.setWrapText(true);
        lblDescription.getStyleClass().add("supporting-text");
        // The unbounded maximum height plus ALWAYS grow lets wrapped description text take any
        // spare vertical space.
        lblDescription.setMaxHeight(Double.MAX_VALUE);
        VBox.setVgrow(lblDescription, Priority.ALWAYS);

        // Text field
        txtValue = new MFXTextField();
        txtValue.setFloatMode(FloatMode.BORDER);
        txtValue.floatingTextProperty().bind(floatingTextProperty());
        // One-time copy of the starting value; after this, text flows only from the field into the
        // value property.
        txtValue.setText(valueProperty().get());

        // Confirmation button
        btnConfirm = new MFXButton();
        btnConfirm.getStyleClass().add("action");

        // Cancellation button
        btnCancel = new MFXButton();
        btnCancel.getStyleClass().add("action");

        // Actions
        HBox actions = new HBox(btnCancel, btnConfirm);
        actions.setSpacing(10);
        // Cancel is added first, so right alignment puts confirm at the right edge.
        actions.setAlignment(Pos.CENTER_RIGHT);

        // Collect dialog elements
        result.getChildren().addAll(lblHeader, lblDescription, txtValue, actions);

        return result;
    }

    /**
     * Initializes all events of all components.
     */
    private void initializeEvents() {
        // Bind text property
        valueProperty().bind(txtValue.textProperty());

        // Header
        lblHeader.textProperty().bind(headerProperty());

        // Description
        lblDescription.textProperty().bind(descriptionProperty());
        // isNotEmpty counts null as empty, so setDescription(null) or setDescription("") hides the
        // label and setDescription("x") shows it.
        lblDescription.visibleProperty().bind(description.isNotEmpty());
        // A hidden description leaves the layout as well, so it takes up no VBox spacing.
        lblDescription.managedProperty().bind(lblDescription.visibleProperty());

        // Cancellation button
        btnCancel.textProperty().bind(cancellationTextProperty());

        // Confirmation button
        btnConfirm.textProperty().bind(confirmationTextProperty());

        // Cancel button
        btnCancel.onActionProperty().bind(Bindings.createObjectBinding(
                () -> (ActionEvent e) -> {
                    // The handler is read at click time, so a later setCancelAction takes effect
                    // without rebuilding the button.
                    if (cancelAction.get() != null) {
                        cancelAction.get().handle(e);
                    }
                    // Closing after the handler lets the handler still act on the open dialog; if
                    // the handler throws, this line is not reached and the dialog stays open.
                    close();
                },
                cancelAction
        ));

        // Confirm button
        btnConfirm.onActionProperty().bind(Bindings.createObjectBinding(
            () -> (ActionEvent e) -> {
                // Because value is bound live, a handler here can read getValue() to get the text
                // as typed at the moment of the click.
                if (action.get() != null) {
                    action.get().handle(e);
                }
                // Same order as cancel: the handler runs first, and the dialog closes only if the
                // handler returns normally.
                close();
            },
            action
        ));
    }

    // region Properties

    public String getHeader() {
        return header.get();
    }

    public StringProperty headerProperty() {
        return header;
    }

    public void setHeader(String value) {
        headerProperty().set(value);
    }

    public boolean isShowHeader() {return showHeader.get();}

    public BooleanProperty showHeaderProperty() {return showHeader;}

    public void setShowHeader(boolean value) {showHeaderProperty().set(value);}

    public String getDescription() {
        return description.get();
    }

    public StringProperty descriptionProperty() {
        return description;
    }

    public void setDescription(String value) {
        descriptionProperty().set(value);
    }

    public String getConfirmationText() { return confirmationText.get(); }

    public String getFloatingText() { return floatingText.get(); }

    public StringProperty floatingTextProperty() { return floatingText; }

    public void setFloatingText(String floatingText) { floatingTextProperty().set(floatingText); }

    public StringProperty confirmationTextProperty() { return confirmationText; }

    public void setConfirmationText(String value) {
        confirmationText.set(value);
    }

    public String getCancellationText() { return cancellationText.get(); }

    public StringProperty cancellationTextProperty() { return cancellationText; }

    public void setCancellationText(String value) {
        cancellationText.set(value);
    }

    public EventHandler<ActionEvent> getAction() {return actionProperty().getValue();}

    public ObjectProperty<EventHandler<ActionEvent>> actionProperty() {return action;}

    public void setAction(EventHandler<ActionEvent> value) {actionProperty().setValue(value);}

    public EventHandler<ActionEvent> getCancelAction() {return cancelActionProperty().getValue();}

    public ObjectProperty<EventHandler<ActionEvent>> cancelActionProperty() {return cancelAction;}

    public void setCancelAction(EventHandler<ActionEvent> value) {cancelActionProperty().setValue(value);}

    public String getValue() {
        return value.get();
    }

    public StringProperty valueProperty() {
        return value;
    }

    /**
     * Sets the text field's text; value follows it through the binding made in initializeEvents.
     */
    public void setValue(String value) {
        txtValue.setText(value);
    }

    // endregion
}
