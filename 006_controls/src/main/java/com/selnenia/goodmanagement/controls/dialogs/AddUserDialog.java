/*
 * Shows a modal dialog for entering a new employee's first name, last name, login and password,
 * and passes a valid confirm to an action handler supplied by the caller. The constructor stores
 * the container, builds four validated fields, and binds the confirm button. On confirm, every
 * field is validated. Only if all four pass does the handler run, followed by close, so the caller
 * reads the getters from inside the handler. Each field has a not-empty constraint and a label
 * underneath. Listeners hide a label as soon as its field becomes valid, while validate shows
 * labels for fields that fail.
 */
package com.selnenia.goodmanagement.controls.dialogs;

import com.jfoenix.controls.JFXDialog;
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

public class AddUserDialog extends JFXDialog {
    /**
     * Handler invoked only after all four fields pass validation. It is read at click time, so it
     * can be set after construction.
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

    /**
     * Container the dialog is shown in. It is set by the constructor before initialize reads it.
     */
    private final Property<StackPane> parent = new SimpleObjectProperty<>(null);

    /* SUBNODES */

    private MFXButton btnConfirm;
    private MFXButton btnCancel;
    private MFXTextField txtFirstName;
    private MFXTextField txtLastName;
    private MFXTextField txtLogin;
    private MFXTextField txtPassword;
    private Label firstNameValidationLabel;
    private Label lastNameValidationLabel;
    private Label loginValidationLabel;
    private Label passwordValidationLabel;

    /* CLASS PROPERTIES */

    private final WeakListenerManager listenerManager = new WeakListenerManager();

    /* CONSTRUCTION */

    public AddUserDialog(StackPane parent) {
        this.parent.setValue(parent);

        // initialize must come first, because initializeEvents binds btnConfirm, which buildDialog
        // creates.
        initialize();
        initializeEvents();
    }

    private void initialize() {
        this.setDialogContainer(parent.getValue());
        this.setTransitionType(DialogTransition.CENTER);

        this.setContent(buildDialog());
        // Moves focus to the first name field each time the dialog opens, so typing can start at
        // once.
        this.setOnDialogOpened(e -> txtFirstName.requestFocus());
    }

    private VBox buildDialog() {
        var result = new VBox(20);
        result.setMinWidth(500);
        // Equal min and max widths fix the pane at 500 pixels. Each field is then stretched to
        // that width by its max width setting.
        result.setMaxWidth(500);
        result.getStyleClass().add("gm-dialog-pane");

        var lblHeader = new Label("Добавление сотрудника");
        lblHeader.getStyleClass().add("title");

        txtFirstName = new MFXTextField();
        txtFirstName.setMaxWidth(Double.MAX_VALUE);
        txtFirstName.setFloatingText("Имя");
        txtFirstName.setFloatMode(FloatMode.BORDER);
        txtFirstName.getValidator().constraint(ValidatorUtility.getNotEmptyValidator(txtFirstName.textProperty(), "Укажите имя сотрудника"));
        // Fires only when validity turns true, hiding the error label and clearing the invalid
        // style. The lambda reads firstNameValidationLabel when it runs, so it sees the label
        // assigned just below. The other three fields repeat this same pattern.
        listenerManager.addChangeListener(txtFirstName.getValidator().validProperty(), (observable, oldValue, newValue) -> {
            if (newValue) {
                firstNameValidationLabel.setVisible(false);
                txtFirstName.pseudoClassStateChanged(ValidatorUtility.getInvalidPseudoClass(), false);
            }
        });
        // Label that validate shows when the first name is empty, and that the listener above
        // hides once it is filled.
        firstNameValidationLabel = ValidatorUtility.getValidationLabel();

        txtLastName = new MFXTextField();
        txtLastName.setMaxWidth(Double.MAX_VALUE);
        txtLastName.setFloatingText("Фамилия");
        txtLastName.setFloatMode(FloatMode.BORDER);
        txtLastName.getValidator().constraint(ValidatorUtility.getNotEmptyValidator(txtLastName.textProperty(), "Укажите фамилию сотрудника"));
        listenerManager.addChangeListener(txtLastName.getValidator().validProperty(), (observable, oldValue, newValue) -> {
            if (newValue) {
                lastNameValidationLabel.setVisible(false);
                txtLastName.pseudoClassStateChanged(ValidatorUtility.getInvalidPseudoClass(), false);
            }
        });
        lastNameValidationLabel = ValidatorUtility.getValidationLabel();

        txtLogin = new MFXTextField();
        txtLogin.setMaxWidth(Double.MAX_VALUE);
        txtLogin.setFloatingText("Логин");
        txtLogin.setFloatMode(FloatMode.BORDER);
        txtLogin.getValidator().constraint(ValidatorUtility.getNotEmptyValidator(txtLogin.textProperty(), "Укажите логин сотрудника"));
        listenerManager.addChangeListener(txtLogin.getValidator().validProperty(), (observable, oldValue, newValue) -> {
            if (newValue) {
                loginValidationLabel.setVisible(false);
                txtLogin.pseudoClassStateChanged(ValidatorUtility.getInvalidPseudoClass(), false);
            }
        });
        loginValidationLabel = ValidatorUtility.getValidationLabel();

        txtPassword = new MFXTextField();
        txtPassword.setMaxWidth(Double.MAX_VALUE);
        txtPassword.setFloatingText("Пароль");
        txtPassword.setFloatMode(FloatMode.BORDER);
        txtPassword.getValidator().constraint(ValidatorUtility.getNotEmptyValidator(txtPassword.textProperty(), "Укажите пароль сотрудника"));
        listenerManager.addChangeListener(txtPassword.getValidator().validProperty(), (observable, oldValue, newValue) -> {
            if (newValue) {
                passwordValidationLabel.setVisible(false);
                txtPassword.pseudoClassStateChanged(ValidatorUtility.getInvalidPseudoClass(), false);
            }
        });
        passwordValidationLabel = ValidatorUtility.getValidationLabel();


        btnConfirm = new MFXButton("СОЗДАТЬ");
        btnConfirm.getStyleClass().add("action");
        btnCancel = new MFXButton("ОТМЕНА");
        btnCancel.getStyleClass().add("action");
        // Cancel closes without running the action or validating.
        btnCancel.setOnAction(e -> close());

        var actions = new HBox(btnCancel, btnConfirm);
        actions.setSpacing(10);
        actions.setAlignment(Pos.CENTER_RIGHT);

        // Each field is wrapped in a VBox with its label, so an error message appears directly
        // under the field it belongs to.
        result.getChildren().addAll(
                lblHeader,
                new VBox(txtFirstName, firstNameValidationLabel),
                new VBox(txtLastName, lastNameValidationLabel),
                new VBox(txtLogin, loginValidationLabel),
                new VBox(txtPassword, passwordValidationLabel),
                actions
        );
        return result;
    }

    private void initializeEvents() {
        // The binding rebuilds the handler whenever action changes. While validate returns false,
        // the handler exits early, so the action does not run and the dialog stays open.
        btnConfirm.onActionProperty().bind(Bindings.createObjectBinding(() -> e -> {
            if (!validate()) return;
            action.get().handle(e);
            this.close();
        }, action));
    }

    private boolean validate() {
        // Each field is validated into its own variable before the results are combined. A chained
        // && would stop at the first failure. For example, with the first name and login both
        // empty, all four calls still run and both of those labels appear.
        var firstNameValidated = ValidatorUtility.validateField(txtFirstName, firstNameValidationLabel);
        var lastNameValidated = ValidatorUtility.validateField(txtLastName, lastNameValidationLabel);
        var loginValidated = ValidatorUtility.validateField(txtLogin, loginValidationLabel);
        var passwordValidated = ValidatorUtility.validateField(txtPassword, passwordValidationLabel);

        // True only when all four fields passed their checks.
        return firstNameValidated && lastNameValidated && loginValidated && passwordValidated;
    }

    /* PUBLIC METHODS */

    public String getFirstName() { return txtFirstName.getText(); }
    /**
     * Returns the text as typed. Once confirm has passed validation it is not empty.
     */
    public String getLastName() { return txtLastName.getText(); }
    public String getLogin() { return txtLogin.getText(); }
    /**
     * Returns the password as entered in a plain MFXTextField, which displays it in clear text.
     */
    public String getPassword() { return txtPassword.getText(); }
}
