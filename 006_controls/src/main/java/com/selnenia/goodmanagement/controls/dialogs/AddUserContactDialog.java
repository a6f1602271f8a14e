/*
 * Shows a modal dialog for picking a contact type from a fixed list and typing the contact text,
 * then passes the confirm click to an action handler supplied by the caller. Construction stores
 * the container, builds the content with Email preselected, and binds the confirm button to call
 * the handler and then close. Nothing is validated here, so the handler runs on every confirm. It
 * should read getType and getContact before the dialog closes. A converter gives the combo box
 * readable names for each type.
 */
package com.selnenia.goodmanagement.controls.dialogs;

import com.jfoenix.controls.JFXDialog;
import com.selnenia.goodmanagement.api.enums.ContactType;
import com.selnenia.goodmanagement.controls.utils.ControlsUtility;

import io.github.palexdev.materialfx.controls.MFXButton;
import io.github.palexdev.materialfx.controls.MFXComboBox;
import io.github.palexdev.materialfx.controls.MFXTextField;
import io.github.palexdev.materialfx.enums.FloatMode;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.util.StringConverter;

public class AddUserContactDialog extends JFXDialog {
    /**
     * Handler called on each confirm, before close. It is read at click time, so it may be set
     * after construction.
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

    /* SUBNODES */

    private MFXButton btnConfirm;
    private MFXButton btnCancel;
    private MFXComboBox<ContactType> cmbTypes;
    private MFXTextField txtValue;

    /* CONSTRUCTION */

    public AddUserContactDialog(StackPane parent) {
        // Must be set before initialize, which hands this container to setDialogContainer.
        this.parent.setValue(parent);

        // Order matters: initializeEvents binds btnConfirm, which exists only after buildDialog
        // has run inside initialize.
        initialize();
        initializeEvents();
    }

    private void initialize() {
        this.setDialogContainer(parent.getValue());
        this.setTransitionType(DialogTransition.CENTER);

        this.setContent(buildDialog());
    }

    private VBox buildDialog() {
        var result = new VBox(20);
        result.setMinWidth(400);
        result.getStyleClass().add("gm-dialog-pane");

        var lblHeader = new Label("Добавление контакта сотрудника");
        lblHeader.getStyleClass().add("title");

        cmbTypes = new MFXComboBox<>(FXCollections.observableArrayList());
        ControlsUtility.makeClickable(cmbTypes);
        // Six types are offered, in this order, and only these can be selected.
        cmbTypes.getItems().addAll(
                ContactType.Email,
                ContactType.Whatsapp,
                ContactType.Telegram,
                ContactType.Vk,
                ContactType.Facebook,
                ContactType.Skype
        );
        cmbTypes.setFloatingText("Тип");
        cmbTypes.setFloatMode(FloatMode.BORDER);
        cmbTypes.setConverter(new StringConverter<>() {
            @Override
            public String toString(ContactType type) {
                // A null type gets placeholder text, which is shown whenever nothing is selected.
                if (type == null) return "Не выбран";

                // The switch expression has no default, so it compiles only while it names every
                // ContactType constant. A constant added to the enum needs a label here.
                return switch (type) {
                    case Email -> "Почта";
                    case Telegram -> "Telegram";
                    case Whatsapp -> "WhatsApp";
                    case Viber -> "Viber";
                    case Vk -> "VK";
                    case Skype -> "Skype";
                    case Facebook -> "Facebook";
                };
            }

            @Override
            public ContactType fromString(String s) {
                // Returning null means typed text never maps back to a type, so a type can only be
                // chosen from the items.
                return null;
            }
        });
        // Preselecting Email means getType returns Email until the user picks another type.
        cmbTypes.getSelectionModel().selectItem(ContactType.Email);
        // Lets the combo box stretch to the full width of the pane, which is at least 400 pixels.
        cmbTypes.setMaxWidth(Double.MAX_VALUE);


        txtValue = new MFXTextField();
        txtValue.setFloatingText("Контакт");
        txtValue.setFloatMode(FloatMode.BORDER);

        btnConfirm = new MFXButton("ДОБАВИТЬ");
        btnConfirm.getStyleClass().add("action");
        btnCancel = new MFXButton("ОТМЕНА");
        btnCancel.getStyleClass().add("action");
        btnCancel.setOnAction(e -> close());

        var actions = new HBox(btnCancel, btnConfirm);
        actions.setSpacing(10);
        actions.setAlignment(Pos.CENTER_RIGHT);

        result.getChildren().addAll(
                lblHeader,
                cmbTypes,
                txtValue,
                actions
        );
        return result;
    }

    private void initializeEvents() {
        // The binding rebuilds the handler when action changes. The handler calls the caller's
        // action and then closes, with no validation step in between.
        btnConfirm.onActionProperty().bind(Bindings.createObjectBinding(() -> e -> {
            action.get().handle(e);
            this.close();
        }, action));
    }

    /* PUBLIC PROPERTIES */

    public ContactType getType() { return cmbTypes.getSelectionModel().getSelectedItem(); }
    /**
     * Returns the raw field text, which may be empty because no constraint is attached to this
     * field.
     */
    public String getContact() { return txtValue.getText(); }
}
