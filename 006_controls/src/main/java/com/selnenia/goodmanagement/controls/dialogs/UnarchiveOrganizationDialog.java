/*
 * Shows a dialog that asks which active organization should become the new parent of an archived
 * organization being restored. The constructor stores the organization and the candidate list,
 * builds the content and wires the buttons. The description names the organization, and a combo
 * box offers the candidates with the first one preselected. Confirm runs the handler in the action
 * property, if one is set, and then closes the dialog. The handler therefore runs while the dialog
 * is still open and can read the choice through getParentOrganization.
 */
package com.selnenia.goodmanagement.controls.dialogs;

import com.jfoenix.controls.JFXDialog;
import com.selnenia.goodmanagement.classes.models.OrganizationViewModel;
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

public class UnarchiveOrganizationDialog extends JFXDialog {
    private final ObjectProperty<EventHandler<ActionEvent>> action = new SimpleObjectProperty<>(null);
    public ObjectProperty<EventHandler<ActionEvent>> actionProperty() { return action; }
    public EventHandler<ActionEvent> getAction() { return action.getValue(); }
    public void setAction(EventHandler<ActionEvent> value) { actionProperty().setValue(value); }

    /**
     * The organization being restored; it must be non-null, since buildDialog reads its name.
     */
    private final Property<OrganizationViewModel> terminal = new SimpleObjectProperty<>(null);
    /**
     * Candidate parents, which become the combo box's items.
     */
    private final Property<ObservableList<OrganizationViewModel>> active = new SimpleObjectProperty<>(FXCollections.observableArrayList());

    private Label lblHeader;
    private Label lblDescription;
    private MFXComboBox<OrganizationViewModel> cmbParent;
    private MFXButton btnCancel;
    private MFXButton btnConfirm;

    private JFXDialog unarchiveDialog;

    public UnarchiveOrganizationDialog(StackPane parent,
                                       OrganizationViewModel organization,
                                       ObservableList<OrganizationViewModel> active) {
        // Both values are stored before initialize because buildDialog reads them.
        terminal.setValue(organization);
        this.active.setValue(active);

        initialize(parent);
        initializeEvents();
    }

    private void initialize(StackPane parent) {
        setDialogContainer(parent);
        setTransitionType(JFXDialog.DialogTransition.CENTER);

        setContent(buildDialog());
    }

    private VBox buildDialog() {
        VBox result = new VBox(20);
        result.setMinWidth(500);
        result.setMaxWidth(500);
        result.getStyleClass().add("gm-dialog-pane");

        this.lblHeader = new Label("Восстановление архивной организации");
        this.lblHeader.getStyleClass().add("title");

        // The description embeds the organization's name in quotes.
        this.lblDescription = new Label(String.format("Для восстановления организации \"%s\" необходимо указать её новую родительскую организацию:", terminal.getValue().getName()));
        this.lblDescription.getStyleClass().add("supporting-text");
        this.lblDescription.setWrapText(true);
        // Keeps at least 50 px of height for the wrapped description.
        this.lblDescription.setMinHeight(50);

        this.cmbParent = new MFXComboBox<>();
        ControlsUtility.makeClickable(this.cmbParent);
        this.cmbParent.setFloatingText("Родительская организация");
        this.cmbParent.setFloatMode(FloatMode.BORDER);
        this.cmbParent.setItems(this.active.getValue());
        // When the list has items, the first one is the default choice, so confirming without
        // touching the combo still yields a parent.
        this.cmbParent.getSelectionModel().selectFirst();
        VBox.setVgrow(this.cmbParent, Priority.ALWAYS);

        this.btnCancel = new MFXButton("ОТМЕНА");
        this.btnCancel.getStyleClass().add("action");
        this.btnConfirm = new MFXButton("ВОССТАНОВИТЬ");
        this.btnConfirm.getStyleClass().add("action");

        var actions = new HBox(this.btnCancel, this.btnConfirm);
        actions.setSpacing(10);
        actions.setAlignment(Pos.CENTER_RIGHT);

        // This spacer grows to take the spare height and pushes the buttons to the bottom of the
        // dialog.
        Pane freeSpace = new Pane();
        VBox.setVgrow(freeSpace, Priority.ALWAYS);

        result.getChildren().addAll(
                this.lblHeader,
                this.lblDescription,
                this.cmbParent,
                freeSpace,
                actions
        );

        return result;
    }

    private void initializeEvents() {
        btnCancel.setOnAction(e -> close());
        // Bound rather than set, so calling setOnAction on btnConfirm would throw; replace the
        // handler through the action property. The handler runs before close and still sees the
        // current selection; with no handler set, confirm just closes.
        btnConfirm.onActionProperty().bind(Bindings.createObjectBinding(
                () -> (EventHandler<ActionEvent>) e -> {
                    if (action.get() != null) {
                        action.get().handle(e);
                    }
                    close();
                },
                action));
    }

    /**
     * The current combo selection, which is the chosen new parent; read it from the action
     * handler, which runs before the dialog closes.
     */
    public OrganizationViewModel getParentOrganization() {
        return cmbParent.getSelectionModel().getSelectedItem();
    }
}
