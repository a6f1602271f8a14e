/*
 * Shows a dialog for setting a new login and password for a staff user. The login field starts
 * with the user's current login, and the password field starts empty, so a password must always be
 * typed. Confirm checks that both fields are not empty. Only if both pass does it call the action
 * and close; the action can then use getUser and getRequest, which packs the current field texts
 * into a fresh ChangeUserCredentialsRequest. Each field has its own validation label, and a
 * listener hides that label once the field becomes valid again.
 */
package com.selnenia.goodmanagement.controls.dialogs;

import com.jfoenix.controls.JFXDialog;
import com.selnenia.goodmanagement.api.requests.user.ChangeUserCredentialsRequest;
import com.selnenia.goodmanagement.classes.models.staff.UserViewModel;
import com.selnenia.goodmanagement.classes.tools.WeakListenerManager;
import com.selnenia.goodmanagement.controls.utils.ValidatorUtility;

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
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

public class ChangeUserCredentialsDialog extends JFXDialog {
    
    /**
     * Called after a confirm that passes validation. Set it before the dialog is used, because the
     * confirm handler invokes it directly.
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
    private final Property<UserViewModel> user = new SimpleObjectProperty<>(null);
    
    private MFXTextField txtLogin;
    private MFXTextField txtPassword;
    
    private MFXButton btnConfirm;
    private MFXButton btnCancel;
    private Label loginValidationLabel;
    private Label passwordValidationLabel;
    
    private final WeakListenerManager listenerManager = new WeakListenerManager();
    
    public ChangeUserCredentialsDialog(
        StackPane parent,
        UserViewModel user
    ) {
        this.parent.setValue(parent);
        this.user.setValue(user);
        this.initialize();
        // initializeEvents must follow initialize, because it binds btnConfirm, which buildDialog
        // creates.
        this.initializeEvents();
    }
    
    private void initialize() {
        setDialogContainer(this.parent.getValue());
        setTransitionType(DialogTransition.CENTER);
        setContent(buildDialog());
        // Focus goes to the login field once the dialog has opened and is on screen.
        setOnDialogOpened(event -> txtLogin.requestFocus());
    }
    
    private VBox buildDialog() {
        VBox result = new VBox(20.0);
        result.setMinWidth(500.0);
        result.setMaxWidth(500.0);
        result.getStyleClass().add("gm-dialog-pane");
        
        Label lblHeader = new Label("Редактирование данных для входа");
        lblHeader.getStyleClass().add("title");
        
        txtLogin = new MFXTextField();
        txtLogin.setFloatingText("Логин");
        txtLogin.setFloatMode(FloatMode.BORDER);
        // Prefilled from the user, so keeping the current login only needs a new password to be
        // typed.
        txtLogin.setText(this.user.getValue().getLogin());
        txtLogin.getValidator().constraint(ValidatorUtility.getNotEmptyValidator(
            txtLogin.textProperty(),
            "Укажите логин сотрудника"
        ));
        // Clear the error state as soon as the field becomes valid again
        listenerManager.addChangeListener(
            txtLogin.getValidator().validProperty(),
            (observable, oldValue, newValue) -> {
                // This listener only hides the error when the login becomes valid. The lambda
                // reads loginValidationLabel when it fires, which happens after the assignment
                // just below.
                if (newValue) {
                    loginValidationLabel.setVisible(false);
                    txtLogin.pseudoClassStateChanged(ValidatorUtility.getInvalidPseudoClass(), false);
                }
            }
        );
        loginValidationLabel = ValidatorUtility.getValidationLabel();
        
        // Not prefilled from the user, so it starts empty and fails the not-empty check until
        // something is typed.
        txtPassword = new MFXTextField();
        txtPassword.setFloatingText("Пароль");
        txtPassword.setFloatMode(FloatMode.BORDER);
        txtPassword.getValidator().constraint(ValidatorUtility.getNotEmptyValidator(
            txtPassword.textProperty(),
            "Укажите пароль сотрудника"
        ));
        // Same hide-on-valid pattern as the login field, using the password's own label and field.
        listenerManager.addChangeListener(
            txtPassword.getValidator().validProperty(),
            (observable, oldValue, newValue) -> {
                if (newValue) {
                    passwordValidationLabel.setVisible(false);
                    txtPassword.pseudoClassStateChanged(ValidatorUtility.getInvalidPseudoClass(), false);
                }
            }
        );
        passwordValidationLabel = ValidatorUtility.getValidationLabel();
        
        btnConfirm = new MFXButton("ИЗМЕНИТЬ");
        btnConfirm.getStyleClass().add("action");
        
        btnCancel = new MFXButton("ОТМЕНА");
        btnCancel.getStyleClass().add("action");
        btnCancel.setOnAction(event -> close());
        
        HBox actions = new HBox(btnCancel, btnConfirm);
        actions.setSpacing(10.0);
        actions.setAlignment(Pos.CENTER_RIGHT);
        
        result.getChildren().addAll(
            lblHeader,
            new VBox(txtLogin, loginValidationLabel),
            new VBox(txtPassword, passwordValidationLabel),
            actions
        );
        
        return result;
    }
    
    private void initializeEvents() {
        // The handler is bound to action, so replacing the callback later takes effect, and
        // setOnAction on btnConfirm would throw while bound.
        btnConfirm.onActionProperty().bind(Bindings.createObjectBinding(
            () -> (EventHandler<ActionEvent>) event -> {
                if (!validate()) {
                    return;
                }
                // The action runs before close(); if it throws, the dialog stays open with both
                // fields as entered.
                action.get().handle(event);
                close();
            },
            action
        ));
    }
    
    private boolean validate() {
        // Both checks run into locals before they are combined, so each field gets its own
        // validateField call. Writing validateField(login) && validateField(password) directly
        // would skip the password check whenever the login fails. For example, with both fields
        // empty, both calls run, both return false, and the result is false.
        boolean loginValidated = ValidatorUtility.validateField(txtLogin, loginValidationLabel);
        boolean passwordValidated = ValidatorUtility.validateField(txtPassword, passwordValidationLabel);
        return loginValidated && passwordValidated;
    }
    
    public UserViewModel getUser() {
        return this.user.getValue();
    }
    
    /**
     * Builds a new request from the fields' current text on every call. The login and password are
     * passed exactly as typed, with no trimming here.
     */
    public ChangeUserCredentialsRequest getRequest() {
        ChangeUserCredentialsRequest request = new ChangeUserCredentialsRequest();
        request.setLogin(txtLogin.getText());
        request.setPassword(txtPassword.getText());
        return request;
    }
}
