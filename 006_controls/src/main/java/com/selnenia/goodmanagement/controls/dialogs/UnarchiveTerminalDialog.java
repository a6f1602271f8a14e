package com.selnenia.goodmanagement.controls.dialogs;

import com.jfoenix.controls.JFXDialog;
import com.selnenia.goodmanagement.classes.models.TerminalViewModel;
import com.selnenia.goodmanagement.controls.utils.ControlsUtility;

import io.github.palexdev.materialfx.controls.MFXButton;
import io.github.palexdev.materialfx.controls.MFXComboBox;
import io.github.palexdev.materialfx.enums.FloatMode;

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
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

/**
 * A dialog for re-activation of an archived terminal.
 */
public class UnarchiveTerminalDialog extends JFXDialog {

    private final ObjectProperty<EventHandler<ActionEvent>> action = new SimpleObjectProperty<>(null);
    private final Property<TerminalViewModel> terminal = new SimpleObjectProperty<>(null);
    private final Property<ObservableList<TerminalViewModel>> active = new SimpleObjectProperty<>(FXCollections.observableArrayList());

    // region Components

    // Internal components
    private Label lblHeader;
    private Label lblDescription;
    private MFXComboBox<TerminalViewModel> cmbParent;

    private MFXButton btnCancel;
    private MFXButton btnConfirm;
    private JFXDialog unarchiveDialog;

    public ObjectProperty<EventHandler<ActionEvent>> actionProperty() {
        return action;
    }
    public EventHandler<ActionEvent> getAction() {return actionProperty().getValue();}
    public void setAction(EventHandler<ActionEvent> value) {actionProperty().setValue(value);}

    // endregion

    /**
     * Initializes a new instance of UnarchiveTerminalDialog
     *
     * @param parent Stack pane host.
     * @param terminal Terminal to unarchive
     * @param active Active terminals
     */
    public UnarchiveTerminalDialog(StackPane parent, TerminalViewModel terminal, ObservableList<TerminalViewModel> active) {
        // The fields must be set before initialize, because buildDialog reads the terminal name
        // and the active list while building the content.
        this.terminal.setValue(terminal);
        this.active.setValue(active);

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
        result.setMinWidth(500);
        result.setMaxWidth(500);
        result.getStyleClass().add("gm-dialog-pane");

        // Header
        lblHeader = new Label("Восстановление архивного поста");
        lblHeader.getStyleClass().add("title");

        // Description
        lblDescription = new Label(String.format("Для восстановления поста \"%s\" необходимо указать его нового руководителя:", terminal.getValue().getName()));
        lblDescription.getStyleClass().add("supporting-text");
        lblDescription.setWrapText(true);
        lblDescription.setMinHeight(50);

        // Parent terminal
        cmbParent = new MFXComboBox<TerminalViewModel>();
        ControlsUtility.makeClickable(cmbParent);
        cmbParent.setFloatingText("Руководитель");
        cmbParent.setFloatMode(FloatMode.BORDER);
        // The combo box shows the passed list itself, so adding or removing active terminals
        // afterwards changes the choices while the dialog is open.
        cmbParent.setItems(active.getValue());
        // With an empty list nothing is selected, and getParentTerminal then returns null.
        cmbParent.getSelectionModel().selectFirst();
        VBox.setVgrow(cmbParent, Priority.ALWAYS);

        // Cancel button
        btnCancel = new MFXButton("ОТМЕНА");
        btnCancel.getStyleClass().add("action");

        // Confirm button
        btnConfirm = new MFXButton("ВОССТАНОВИТЬ");
        btnConfirm.getStyleClass().add("action");

        // Actions
        HBox actions = new HBox(btnCancel, btnConfirm);
        actions.setSpacing(10);
        actions.setAlignment(Pos.CENTER_RIGHT);

        // Free space
        Pane freeSpace = new Pane();
        VBox.setVgrow(freeSpace, Priority.ALWAYS);

        // Collect dialog elements
        result.getChildren().addAll(lblHeader, lblDescription, cmbParent, freeSpace, actions);

        return result;
    }

    /**
     * Initializes all events of all components.
     */
    private void initializeEvents() {
        // Cancel button
        btnCancel.setOnAction(e -> close());

        // Confirm button
        btnConfirm.onActionProperty().bind(Bindings.createObjectBinding(
            () -> (ActionEvent e) -> {
                if (action.get() != null) {
                    action.get().handle(e);
                }
                close();
            },
            action
        ));
    }

    /**
     * Returns a terminal that was selected as the manager for the restored terminal.
     * @return Parent terminal.
     */
    public TerminalViewModel getParentTerminal() {
        // Read this from the action handler: it runs before close, while the selection is still
        // the one the user confirmed.
        return cmbParent.getSelectionModel().getSelectedItem();
    }
}
