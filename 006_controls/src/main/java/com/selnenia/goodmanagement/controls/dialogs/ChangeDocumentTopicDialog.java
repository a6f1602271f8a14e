/*
 * Shows a modal dialog for renaming a document's topic. The constructor stores the host pane and
 * the document, builds the content with the text field prefilled from the document's current
 * topic, and then wires the confirm button. Confirm first runs the not-empty check. Only when that
 * passes does it call the externally set action and close, so the action can read getDocument and
 * getTopic to learn which document and which new name to apply. Cancel just closes without calling
 * anything.
 */
package com.selnenia.goodmanagement.controls.dialogs;

import com.jfoenix.controls.JFXDialog;
import com.selnenia.goodmanagement.classes.models.DocumentViewModel;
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

public class ChangeDocumentTopicDialog extends JFXDialog {
    
    /**
     * Callback run after a confirm that passes validation. It must be set before the user presses
     * confirm, because the confirm handler invokes whatever this property holds at that moment.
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
     * Used only once, as the dialog container in initialize; changing it later has no effect on
     * where the dialog shows.
     */
    private final Property<StackPane> parent = new SimpleObjectProperty<>(null);
    private final Property<DocumentViewModel> document = new SimpleObjectProperty<>(null);
    
    private MFXTextField txtTopic;
    
    private MFXButton btnConfirm;
    private MFXButton btnCancel;
    private Label topicValidationLabel;
    
    private final WeakListenerManager listenerManager = new WeakListenerManager();
    
    public ChangeDocumentTopicDialog(
        StackPane parent,
        DocumentViewModel document
    ) {
        this.parent.setValue(parent);
        this.document.setValue(document);
        // Order matters here: initializeEvents binds btnConfirm, and that button only exists after
        // initialize has built the content.
        this.initialize();
        this.initializeEvents();
    }
    
    private void initialize() {
        setDialogContainer(this.parent.getValue());
        setTransitionType(DialogTransition.CENTER);
        setContent(buildDialog());
        // Focus is requested on the opened event, so the caret lands in the field once the dialog
        // is actually on screen, not while it is still being built.
        setOnDialogOpened(event -> txtTopic.requestFocus());
    }
    
    private VBox buildDialog() {
        VBox result = new VBox(20.0);
        result.setMinWidth(500.0);
        result.setMaxWidth(500.0);
        result.getStyleClass().add("gm-dialog-pane");
        
        Label lblHeader = new Label("Изменить название");
        lblHeader.getStyleClass().add("title");
        
        txtTopic = new MFXTextField();
        txtTopic.setFloatingText("Название");
        txtTopic.setFloatMode(FloatMode.BORDER);
        // Prefilled with the current topic, so confirming without edits passes the not-empty check
        // whenever the existing topic is not empty.
        txtTopic.setText(this.document.getValue().getTopic());
        txtTopic.getValidator().constraint(ValidatorUtility.getNotEmptyValidator(
            txtTopic.textProperty(),
            "Название не может быть пустым"
        ));
        
        // Clear the error state as soon as the field becomes valid again
        listenerManager.addChangeListener(
            txtTopic.getValidator().validProperty(),
            (observable, oldValue, newValue) -> {
                // This listener only reacts to the change to valid, and it only ever hides the
                // error. The lambda reads topicValidationLabel when it fires, not when it is
                // registered, so assigning that label a few lines below is fine.
                if (newValue) {
                    topicValidationLabel.setVisible(false);
                    txtTopic.pseudoClassStateChanged(ValidatorUtility.getInvalidPseudoClass(), false);
                }
            }
        );
        
        topicValidationLabel = ValidatorUtility.getValidationLabel();
        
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
            new VBox(txtTopic, topicValidationLabel),
            actions
        );
        
        return result;
    }
    
    private void initializeEvents() {
        // The handler is bound rather than set, so it is rebuilt whenever action changes. Because
        // onAction is bound, calling btnConfirm.setOnAction anywhere else would throw.
        btnConfirm.onActionProperty().bind(Bindings.createObjectBinding(
            () -> (EventHandler<ActionEvent>) event -> {
                if (!validate()) {
                    return;
                }
                // The action runs before close(). If it throws, close is skipped and the dialog
                // stays open with the user's input intact.
                action.get().handle(event);
                close();
            },
            action
        ));
    }
    
    private boolean validate() {
        return ValidatorUtility.validateField(txtTopic, topicValidationLabel);
    }
    
    public DocumentViewModel getDocument() {
        return document.getValue();
    }
    
    /**
     * Returns the field's live text as typed, without trimming. It is meant to be read from inside
     * the action, which runs before the dialog closes.
     */
    public String getTopic() {
        return txtTopic.getText();
    }
}
