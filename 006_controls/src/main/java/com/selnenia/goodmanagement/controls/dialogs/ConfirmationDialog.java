/*
 * Shows a confirmation dialog with a header, a wrapping description, and cancel and confirm
 * buttons inside a fixed-width 500 px pane placed in a given StackPane. Callers configure it
 * through JavaFX properties for the texts, the two click handlers, header visibility and the mode.
 * The constructor first builds the controls and then binds them to those properties, so changing a
 * property later still updates the dialog on screen. Each button runs its handler, if one is set,
 * and then closes the dialog.
 */
package com.selnenia.goodmanagement.controls.dialogs;

import com.jfoenix.controls.JFXDialog;
import com.selnenia.goodmanagement.controls.enums.ConfirmationDialogMode;

import io.github.palexdev.materialfx.controls.MFXButton;

import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.Property;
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

public class ConfirmationDialog extends JFXDialog {

    //region Fields

    private final StringProperty header = new SimpleStringProperty("Подтверждение");
    /**
     * Drives both the visible and the managed flag of the header label, so false also removes the
     * header's space from the layout.
     */
    private final BooleanProperty showHeader = new SimpleBooleanProperty(true);
    private final StringProperty description = new SimpleStringProperty("Подтвердить действие");
    private final StringProperty confirmationText = new SimpleStringProperty("ОК");
    private final StringProperty cancellationText = new SimpleStringProperty("ОТМЕНА");
    /**
     * When null, the confirm button only closes the dialog.
     */
    private final ObjectProperty<EventHandler<ActionEvent>> action = new SimpleObjectProperty<>(null);
    private final ObjectProperty<EventHandler<ActionEvent>> cancelAction = new SimpleObjectProperty<>(null);
    /**
     * Read only by the cancel button's visibility binding: DIALOG shows the cancel button, and any
     * other value hides it.
     */
    private final Property<ConfirmationDialogMode> mode = new SimpleObjectProperty<ConfirmationDialogMode>(ConfirmationDialogMode.DIALOG);

    /**
     * These stay null until buildDialog runs from the constructor, and initializeEvents
     * dereferences them.
     */
    private Label lblHeader;
    private Label lblDescription;
    private MFXButton btnConfirm;
    private MFXButton btnCancel;

    //endregion

    //region Properties

    public StringProperty headerProperty() {
        return header;
    }

    public String getHeader() {
        return this.header.get();
    }

    public void setHeader(String value) {
        headerProperty().set(value);
    }

    public BooleanProperty showHeaderProperty() {
        return showHeader;
    }

    public boolean isShowHeader() {
        return showHeader.get();
    }

    public void setShowHeader(boolean value) {
        showHeaderProperty().set(value);
    }

    public StringProperty descriptionProperty() {
        return description;
    }

    public String getDescription() {
        return this.description.get();
    }

    public void setDescription(String value) {
        descriptionProperty().set(value);
    }

    public StringProperty confirmationTextProperty() {
        return confirmationText;
    }

    public String getConfirmationText() {
        return this.confirmationText.get();
    }

    public void setConfirmationText(String value) {
        this.confirmationText.set(value);
    }

    public StringProperty cancellationTextProperty() {
        return cancellationText;
    }

    public String getCancellationText() {
        return this.cancellationText.get();
    }

    public void setCancellationText(String value) {
        this.cancellationText.set(value);
    }

    public ObjectProperty<EventHandler<ActionEvent>> actionProperty() {
        return this.action;
    }

    public EventHandler<ActionEvent> getAction() {
        return this.actionProperty().getValue();
    }

    public void setAction(EventHandler<ActionEvent> value) {
        this.actionProperty().setValue(value);
    }

    public ObjectProperty<EventHandler<ActionEvent>> cancelActionProperty() {
        return this.cancelAction;
    }

    public EventHandler<ActionEvent> getCancelAction() {
        return this.cancelActionProperty().getValue();
    }

    public void setCancelAction(EventHandler<ActionEvent> value) {
        this.cancelActionProperty().setValue(value);
    }

    public Property<ConfirmationDialogMode> modeProperty() {
        return mode;
    }

    public ConfirmationDialogMode getMode() {
        return modeProperty().getValue();
    }

    public void setMode(ConfirmationDialogMode value) {
        modeProperty().setValue(value);
    }

    //endregion

    //region Constructors

    public ConfirmationDialog(StackPane parent) {
        // The order is required: initialize creates the labels and buttons that initializeEvents
        // binds, and the reverse order would throw a NullPointerException.
        initialize(parent);
        initializeEvents();
    }

    //endregion

    //region Infrastructure

    private void initialize(StackPane parent) {
        // The dialog is displayed on top of this StackPane.
        setDialogContainer(parent);
        setTransitionType(DialogTransition.CENTER);
        setContent(buildDialog());
    }

    private VBox buildDialog() {
        // The 20 px spacing applies between the header, the description and the button row.
        VBox result = new VBox(20);
        // Equal minimum and maximum widths fix the pane at 500 px, so the wrapped description
        // breaks lines within that width.
        result.setMinWidth(500);
        result.setMaxWidth(500);
        result.getStyleClass().add("gm-dialog-pane");

        lblHeader = new Label();
        lblHeader.getStyleClass().add("title");
        lblHeader.visibleProperty().bind(showHeader);
        lblHeader.managedProperty().bind(showHeader);

        lblDescription = new Label();
        lblDescription.setWrapText(true);
        lblDescription.getStyleClass().add("supporting-text");
        // The unbounded max height plus ALWAYS vgrow lets the description take any extra vertical
        // space.
        lblDescription.setMaxHeight(Double.MAX_VALUE);
        VBox.setVgrow(lblDescription, Priority.ALWAYS);

        btnConfirm = new MFXButton();
        btnConfirm.getStyleClass().add("action");

        btnCancel = new MFXButton();
        btnCancel.getStyleClass().add("action");

        // The row is right-aligned with cancel on the left, so the confirm button sits at the
        // right edge.
        HBox actions = new HBox(btnCancel, btnConfirm);
        actions.setSpacing(10);
        actions.setAlignment(Pos.CENTER_RIGHT);

        result.getChildren().addAll(lblHeader, lblDescription, actions);
        return result;
    }

    private void initializeEvents() {
        // Bound rather than set once, so setters called after construction still reach the labels
        // and buttons.
        lblHeader.textProperty().bind(header);
        lblDescription.textProperty().bind(description);
        btnCancel.textProperty().bind(cancellationText);
        btnConfirm.textProperty().bind(confirmationText);
        // Listing mode as a dependency makes the binding re-evaluate whenever setMode is called.
        btnCancel.visibleProperty().bind(Bindings.createBooleanBinding(() -> mode.getValue() == ConfirmationDialogMode.DIALOG, mode));
        // Managed follows visible, so a hidden cancel button leaves no gap before the confirm
        // button.
        btnCancel.managedProperty().bind(btnCancel.visibleProperty());
        // A new handler is produced whenever cancelAction changes. A null cancelAction just closes
        // the dialog. An exception thrown by the handler propagates before close, so the dialog
        // stays open.
        btnCancel.onActionProperty().bind(Bindings.createObjectBinding(() -> {
            return (e) -> {
                if (cancelAction.get() != null) {
                    cancelAction.get().handle(e);
                }
                close();
            };
        }, cancelAction));
        // Same pattern for confirm: the caller's action runs first and close follows. A null
        // action simply closes.
        btnConfirm.onActionProperty().bind(Bindings.createObjectBinding(() -> {
            return (e) -> {
                if (action.get() != null) {
                    action.get().handle(e);
                }
                close();
            };
        }, action));
    }

    //endregion
}
