/*
 * Shows a modal dialog with one name field that must not be empty, and hands the confirm click to
 * an action handler supplied by the caller. The constructor stores the container, builds the
 * content, then wires the confirm button. The handler runs only after validation passes and before
 * the dialog closes, so the caller should read getName from inside it. The field's validator flags
 * an error on confirm, and a listener clears that error once the text becomes valid.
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

public class AddTerminalTemplateDialog extends JFXDialog {
    /**
     * Handler invoked on a valid confirm. The button reads it at click time, so it can be set or
     * replaced after construction.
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
    private MFXTextField txtName;
    private Label nameValidationLabel;

    /* CLASS PROPERTIES */

    private final WeakListenerManager listenerManager = new WeakListenerManager();

    /* CONSTRUCTION */

    public AddTerminalTemplateDialog(StackPane parent) {
        // Stored first because initialize reads it to set the dialog container.
        this.parent.setValue(parent);

        // initialize must run before initializeEvents, which dereferences btnConfirm, and
        // btnConfirm is created only while the content is built.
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
        result.setMinWidth(700);
        // Equal min and max widths fix the pane at 700 pixels.
        result.setMaxWidth(700);
        result.getStyleClass().add("gm-dialog-pane");

        var lblHeader = new Label("Добавление шаблона поста");
        lblHeader.getStyleClass().add("title");

        txtName = new MFXTextField();
        txtName.setFloatingText("Название шаблона");
        txtName.setFloatMode(FloatMode.BORDER);
        txtName.getValidator().constraint(ValidatorUtility.getNotEmptyValidator(txtName.textProperty(), "Укажите название шаблона"));
        // Acts only when validity turns true, clearing the label and the invalid style. Showing
        // the error is left to validateField on confirm. The lambda reads nameValidationLabel when
        // it fires, so it hides the label assigned a few lines below.
        listenerManager.addChangeListener(txtName.getValidator().validProperty(), (observable, oldValue, newValue) -> {
            if (newValue) {
                nameValidationLabel.setVisible(false);
                txtName.pseudoClassStateChanged(ValidatorUtility.getInvalidPseudoClass(), false);
            }
        });
        nameValidationLabel = ValidatorUtility.getValidationLabel();


        btnConfirm = new MFXButton("СОЗДАТЬ");
        btnConfirm.getStyleClass().add("action");
        btnCancel = new MFXButton("ОТМЕНА");
        btnCancel.getStyleClass().add("action");
        btnCancel.setOnAction(e -> close());

        var actions = new HBox(btnCancel, btnConfirm);
        actions.setSpacing(10);
        actions.setAlignment(Pos.CENTER_RIGHT);

        result.getChildren().addAll(
                lblHeader,
                new VBox(txtName, nameValidationLabel),
                actions
        );
        return result;
    }

    private void initializeEvents() {
        // The binding rebuilds the handler whenever action changes. While validation fails, the
        // handler returns early, so the caller's action is skipped and the dialog stays open.
        btnConfirm.onActionProperty().bind(Bindings.createObjectBinding(() -> e -> {
            if (!validate()) return;
            action.get().handle(e);
            this.close();
        }, action));
    }

    /**
     * Returns whether the name meets its not-empty constraint, and updates the label under the
     * field to match.
     */
    private boolean validate() {
        return ValidatorUtility.validateField(txtName, nameValidationLabel);
    }

    /* PUBLIC METHODS */

    public String getName() { return txtName.getText(); }
}
