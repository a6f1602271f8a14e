/*
 * Asks the user to pick a head terminal for a template being attached to an organization schema
 * and hands the choice to a caller-supplied action. The combo box lists the terminals given to the
 * constructor, with the first one preselected. Confirming runs the action and then closes, while
 * cancelling only closes. The action reads the choice through getTerminal, so the combo box still
 * holds it when the action runs.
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
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

public class AttachTerminalTemplateDialog extends JFXDialog {
    // region Actions
    private final ObjectProperty<EventHandler<ActionEvent>> action
            = new SimpleObjectProperty<>(null);

    public ObjectProperty<EventHandler<ActionEvent>> actionProperty() {
        return action;
    }

    public EventHandler<ActionEvent> getAction() {
        return action.getValue();
    }

    public void setAction(EventHandler<ActionEvent> value) {
        actionProperty().setValue(value);
    }
    // endregion

    // region Properties
    private final Property<ObservableList<TerminalViewModel>> terminals
            = new SimpleObjectProperty<>(FXCollections.observableArrayList());

    public Property<ObservableList<TerminalViewModel>> terminalsProperty() {
        return terminals;
    }

    public ObservableList<TerminalViewModel> getTerminals() {
        return terminals.getValue();
    }

    public void setTerminals(ObservableList<TerminalViewModel> value) {
        terminalsProperty().setValue(value);
    }

    private final Property<StackPane> parent = new SimpleObjectProperty<>(null);
    // endregion

    // region Controls
    private MFXButton btnConfirm;
    private MFXButton btnCancel;

    private MFXComboBox<TerminalViewModel> cmbParent;
    // endregion

    // region Constructors
    public AttachTerminalTemplateDialog(StackPane parent, ObservableList<TerminalViewModel> terminals) {
        this.parent.setValue(parent);
        this.terminals.setValue(terminals);
        // initialize creates btnConfirm, which initializeEvents then binds, so this order is
        // required.
        initialize();
        initializeEvents();
    }
    // endregion

    // region Private Methods
    private void initialize() {
        setDialogContainer(parent.getValue());
        setTransitionType(JFXDialog.DialogTransition.CENTER);
        setContent(buildDialog());
    }

    private VBox buildDialog() {
        var result = new VBox(20);
        // Width is fixed at 700 while height follows the content.
        result.setMinWidth(700);
        result.setMaxWidth(700);
        result.getStyleClass().add("gm-dialog-pane");

        var lblHeader = new Label("Прикрепление шаблона");
        lblHeader.getStyleClass().add("title");

        var lblDescription = new Label("Для импорта шаблона в схему организации необходимо указать его руководителя.");
        lblDescription.setWrapText(true);
        lblDescription.getStyleClass().add("supporting-text");
        // An unbounded max height combined with ALWAYS grow lets the wrapped description take any
        // spare vertical room.
        lblDescription.setMaxHeight(Double.MAX_VALUE);
        VBox.setVgrow(lblDescription, Priority.ALWAYS);

        // комбобокс для выбора руководителя
        cmbParent = new MFXComboBox<>();
        ControlsUtility.makeClickable(cmbParent);
        cmbParent.setFloatingText("Руководитель");
        cmbParent.setFloatMode(FloatMode.BORDER);
        cmbParent.setItems(terminals.getValue());
        // Preselects the first terminal, so confirming without touching the box still yields a
        // choice; with an empty list nothing is selected.
        cmbParent.getSelectionModel().selectFirst();

        // кнопки действий
        btnConfirm = new MFXButton("ПРИКРЕПИТЬ");
        btnConfirm.getStyleClass().add("action");
        btnCancel = new MFXButton("ОТМЕНА");
        btnCancel.getStyleClass().add("action");
        btnCancel.setOnAction(e -> this.close());
        var actions = new HBox(btnCancel, btnConfirm);
        actions.setSpacing(10);
        actions.setAlignment(Pos.CENTER_RIGHT);

        result.getChildren().addAll(
                lblHeader,
                lblDescription,
                cmbParent,
                actions
        );
        return result;
    }

    private void initializeEvents() {
        // The binding rebuilds the handler whenever action changes. The handler runs the action
        // before closing, so the action still sees the current selection.
        btnConfirm.onActionProperty().bind(Bindings.createObjectBinding(
                () -> e -> {
                    action.get().handle(e);
                    this.close();
                }, action
        ));
    }
    // endregion

    public TerminalViewModel getTerminal() {
        // The current combo box choice, read by the action during confirm.
        return cmbParent.getSelectionModel().getSelectedItem();
    }
}
