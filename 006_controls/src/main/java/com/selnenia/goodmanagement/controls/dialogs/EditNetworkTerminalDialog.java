/*
 * Shows a dialog for choosing one terminal from a list in a combo box, inside a given StackPane.
 * The constructor stores the container, the list and the initial terminal in properties, then
 * builds the content with that terminal preselected. After that, the terminal property is bound to
 * the combo box selection, so getTerminal returns the current choice. Confirm runs the optional
 * action and then closes, while cancel only closes. A caller therefore reads getTerminal inside
 * its action handler.
 */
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
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.util.StringConverter;

public class EditNetworkTerminalDialog extends JFXDialog {

    //region Fields
    private final ObjectProperty<EventHandler<ActionEvent>> action = new SimpleObjectProperty<>(null);
    /**
     * The combo box items are bound to this property, so setTerminals swaps the whole list shown.
     */
    private final ObjectProperty<ObservableList<TerminalViewModel>> terminals = new SimpleObjectProperty<>(FXCollections.observableArrayList());
    /**
     * Holds the initial selection until initializeEvents, and from then on mirrors the combo box
     * selection.
     */
    private final Property<TerminalViewModel> terminal = new SimpleObjectProperty<>(null);
    /**
     * Read once, in initialize, to set the dialog container.
     */
    private final Property<StackPane> parent = new SimpleObjectProperty<>(null);

    private MFXButton btnConfirm;
    private MFXButton btnCancel;
    private MFXComboBox<TerminalViewModel> cmbTerminal;
    //endregion

    //region Constructors
    public EditNetworkTerminalDialog(StackPane parent, ObservableList<TerminalViewModel> terminals, TerminalViewModel terminal) {
        // These assignments must come before initialize, because buildDialog reads getTerminal and
        // terminalsProperty.
        this.parent.setValue(parent);
        this.terminals.set(terminals);
        this.terminal.setValue(terminal);
        initialize();
        initializeEvents();
    }
    //endregion

    //region Infrastructure
    private void initialize() {
        setDialogContainer(parent.getValue());
        setTransitionType(DialogTransition.CENTER);
        setContent(buildDialog());
    }

    private VBox buildDialog() {
        VBox result = new VBox(20);
        result.setMinWidth(400);
        result.getStyleClass().add("gm-dialog-pane");

        Label lblHeader = new Label("Выбор участника сети");
        lblHeader.getStyleClass().add("title");
        // The empty starting list is replaced right away by the items binding below.
        cmbTerminal = new MFXComboBox<>(FXCollections.observableArrayList());
        ControlsUtility.makeClickable(cmbTerminal);
        cmbTerminal.itemsProperty().bind(terminalsProperty());
        cmbTerminal.setFloatingText("Участник сети");
        cmbTerminal.setFloatMode(FloatMode.BORDER);
        cmbTerminal.setConverter(new StringConverter<TerminalViewModel>() {
            @Override
            public String toString(TerminalViewModel o) {
                // A null item, meaning no selection, is shown as a placeholder text instead of
                // calling getName.
                if (o == null) {
                    return "Не выбран";
                }
                return o.getName();
            }

            @Override
            public TerminalViewModel fromString(String s) {
                return null;
            }
        });
        // Preselecting here means the later binding copies this initial terminal back into the
        // terminal property rather than null.
        cmbTerminal.getSelectionModel().selectItem(getTerminal());
        cmbTerminal.setMaxWidth(Double.MAX_VALUE);

        btnConfirm = new MFXButton("ВЫБРАТЬ");
        btnConfirm.getStyleClass().add("action");

        btnCancel = new MFXButton("ОТМЕНА");
        btnCancel.getStyleClass().add("action");
        // Only closes; the terminal property keeps whatever selection the user made before
        // cancelling.
        btnCancel.setOnAction((e) -> {
            this.close();
        });

        HBox actions = new HBox(btnCancel, btnConfirm);
        actions.setSpacing(10);
        actions.setAlignment(Pos.CENTER_RIGHT);

        result.getChildren().addAll(lblHeader, cmbTerminal, actions);
        return result;
    }

    private void initializeEvents() {
        btnConfirm.onActionProperty().bind(Bindings.createObjectBinding(() ->
        {
            // The action runs before close, so it can still read getTerminal. With no action,
            // confirm only closes.
            return (e) -> {
                if (action.get() != null) {
                    action.get().handle(e);
                }
                this.close();
            };
        }, action));

        // One-way binding from the combo box to the terminal property; the property never drives
        // the selection.
        terminalProperty().bind(cmbTerminal.selectedItemProperty());
    }
    //endregion

    //region Getters & Setters

    public EventHandler<ActionEvent> getAction() {
        return this.action.getValue();
    }

    public ObjectProperty<EventHandler<ActionEvent>> actionProperty() {
        return this.action;
    }

    public void setAction(EventHandler<ActionEvent> value) {
        this.actionProperty().setValue(value);
    }

    public ObservableList<TerminalViewModel> getTerminals() {
        return this.terminals.get();
    }

    /**
     * Exposed as the general Property type; setTerminals goes through it, and the combo box items
     * follow.
     */
    public Property<ObservableList<TerminalViewModel>> terminalsProperty() {
        return this.terminals;
    }

    public void setTerminals(ObservableList<TerminalViewModel> terminals) {
        this.terminalsProperty().setValue(terminals);
    }

    public TerminalViewModel getTerminal() {
        return this.terminal.getValue();
    }

    public Property<TerminalViewModel> terminalProperty() {
        return this.terminal;
    }

    /**
     * Once the constructor has bound terminal, JavaFX rejects setting a bound property, so this
     * call throws after construction.
     */
    public void setTerminal(TerminalViewModel terminal) {
        this.terminalProperty().setValue(terminal);
    }
    //endregion
}
