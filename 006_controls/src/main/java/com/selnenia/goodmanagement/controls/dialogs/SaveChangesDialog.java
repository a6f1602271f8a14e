/*
 * Builds a modal save-changes dialog with a header, a wrapping description and a right-aligned row
 * of confirm, cancel and close buttons. Public JavaFX properties hold the texts, the two handlers
 * and the mode. The constructor first builds the controls, then binds them to those properties, so
 * later property changes update the shown dialog live. Confirm and cancel each run their stored
 * handler if one is set and then close the dialog. When the mode is not DIALOG the cancel button
 * is hidden and takes no layout space.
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

public class SaveChangesDialog extends JFXDialog {
    private final StringProperty header = new SimpleStringProperty("Сохранить изменения");
    private final BooleanProperty showHeader = new SimpleBooleanProperty(true);
    private final StringProperty description = new SimpleStringProperty("Сохранить изменения?");
    private final StringProperty confirmationText = new SimpleStringProperty("ДА");
    private final StringProperty cancellationText = new SimpleStringProperty("НЕТ");
    private final StringProperty closeText = new SimpleStringProperty("ОТМЕНА");
    /**
     * Handler the confirm button runs before closing; the null default means confirm only closes
     * the dialog.
     */
    private final ObjectProperty<EventHandler<ActionEvent>> action = new SimpleObjectProperty<>(null);
    /**
     * Handler the cancel button runs before closing; while null, cancel just closes.
     */
    private final ObjectProperty<EventHandler<ActionEvent>> cancelAction = new SimpleObjectProperty<>(null);
    /**
     * DIALOG, the default, shows all three buttons; any other value hides the cancel button
     * through the binding set up in initializeEvents.
     */
    private final Property<ConfirmationDialogMode> mode = new SimpleObjectProperty<>(ConfirmationDialogMode.DIALOG);
    private Label lblHeader;
    private Label lblDescription;
    private MFXButton btnConfirm;
    private MFXButton btnCancel;
    private MFXButton btnClose;

    public StringProperty headerProperty() {
        return header;
    }

    public String getHeader() {
        return header.get();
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
        return description.get();
    }

    public void setDescription(String value) {
        descriptionProperty().set(value);
    }

    public StringProperty confirmationTextProperty() {
        return confirmationText;
    }

    public String getConfirmationText() {
        return confirmationText.get();
    }

    public void setConfirmationText(String value) {
        confirmationText.set(value);
    }

    public StringProperty cancellationTextProperty() {
        return cancellationText;
    }

    public String getCancellationText() {
        return cancellationText.get();
    }

    public void setCancellationText(String value) {
        cancellationText.set(value);
    }

    public StringProperty closeTextProperty() {
        return closeText;
    }

    public String getCloseText() {
        return closeText.get();
    }

    public void setCloseText(String value) {
        closeText.set(value);
    }

    public ObjectProperty<EventHandler<ActionEvent>> actionProperty() {
        return action;
    }

    public EventHandler<ActionEvent> getAction() {
        return action.getValue();
    }

    public void setAction(EventHandler<ActionEvent> value) {
        actionProperty().setValue(value);
    }

    public ObjectProperty<EventHandler<ActionEvent>> cancelActionProperty() {
        return cancelAction;
    }

    public EventHandler<ActionEvent> getCancelAction() {
        return cancelAction.getValue();
    }

    public void setCancelAction(EventHandler<ActionEvent> value) {
        cancelActionProperty().setValue(value);
    }

    public Property<ConfirmationDialogMode> modeProperty() {
        return mode;
    }

    public ConfirmationDialogMode getMode() {
        return mode.getValue();
    }

    public void setMode(ConfirmationDialogMode value) {
        modeProperty().setValue(value);
    }

    /**
     * Order matters: initializeEvents binds the label and button fields that buildDialog assigns,
     * so calling it first would hit null fields and throw NullPointerException.
     */
    public SaveChangesDialog(StackPane parent) {
        initialize(parent);
        initializeEvents();
    }

    private void initialize(StackPane parent) {
        // The dialog is shown over this StackPane, which must be supplied by the caller.
        setDialogContainer(parent);
        setTransitionType(DialogTransition.CENTER);

        setContent(buildDialog());
    }

    private VBox buildDialog() {

        // Spacing of 20 separates header, description and button row; equal min and max widths pin
        // the pane at 500 pixels.
        VBox result = new VBox(20);
        result.setMinWidth(500);
        result.setMaxWidth(500);
        result.getStyleClass().add("gm-dialog-pane");

        lblHeader = new Label();
        lblHeader.getStyleClass().add("title");
        lblHeader.visibleProperty().bind(showHeader);
        // Binding managed as well as visible means a hidden header also leaves no gap at the top
        // of the pane.
        lblHeader.managedProperty().bind(showHeader);

        lblDescription = new Label();
        lblDescription.setWrapText(true);
        lblDescription.getStyleClass().add("supporting-text");
        // Unbounded max height together with Vgrow ALWAYS lets the description absorb spare
        // height, keeping the button row at the bottom.
        lblDescription.setMaxHeight(Double.MAX_VALUE);
        VBox.setVgrow(lblDescription, Priority.ALWAYS);

        btnConfirm = new MFXButton();
        btnConfirm.getStyleClass().add("action");

        btnCancel = new MFXButton();
        btnCancel.getStyleClass().add("action");

        btnClose = new MFXButton();
        btnClose.getStyleClass().add("action");

        HBox actions = new HBox(btnConfirm, btnCancel, btnClose);
        actions.setSpacing(10);
        actions.setAlignment(Pos.CENTER_RIGHT);

        result.getChildren().addAll(lblHeader, lblDescription, actions);

        return result;
    }

    private void initializeEvents() {
        // These are one-way bindings, so texts must be changed through the properties; setting a
        // label's or button's text directly afterwards would throw because it is bound.
        lblHeader.textProperty().bind(header);
        lblDescription.textProperty().bind(description);
        btnClose.textProperty().bind(closeText);
        btnCancel.textProperty().bind(cancellationText);
        btnConfirm.textProperty().bind(confirmationText);
        // Re-evaluated whenever mode changes: with DIALOG the value is true, with any other mode
        // false and the button disappears.
        btnCancel.visibleProperty().bind(
                Bindings.createBooleanBinding(() -> mode.getValue() == ConfirmationDialogMode.DIALOG, mode));
        // Managed follows visibility so a hidden cancel button frees its slot and the remaining
        // buttons stay packed to the right.
        btnCancel.managedProperty().bind(btnCancel.visibleProperty());

        // The handler is rebuilt when cancelAction changes, but it still reads cancelAction at
        // click time, so a null handler simply skips straight to close().
        btnCancel.onActionProperty()
                .bind(Bindings.createObjectBinding(() -> e -> {
                    if (cancelAction.get() != null) {
                        cancelAction.get().handle(e);
                    }
                    close();
                }, cancelAction));


        // Same pattern as cancel: the user's action runs first, if set, and then the dialog
        // closes.
        btnConfirm.onActionProperty()
                .bind(Bindings.createObjectBinding(() -> e -> {
                    if (action.get() != null) {
                        action.get().handle(e);
                    }
                    close();
                }, action));

        // Close never calls either handler, giving the user a way out without saving or
        // discarding.
        btnClose.setOnAction(e -> close());
    }
}
