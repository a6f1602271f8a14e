/*
 * Lets the user choose one terminal for a document, then hands the document and the choice to a
 * caller-supplied action. The constructor stores the document, the terminal list and the title and
 * caption texts before building the content, and wires confirm afterwards. A single-selection tag
 * field offers the terminals, filters suggestions by terminal name or by the assigned user's first
 * or last name, and carries a not-empty constraint. Confirm validates first and, only on success,
 * runs the action and closes. The action reads the result through getDocument and getTerminal.
 */
package com.selnenia.goodmanagement.controls.dialogs;

import com.jfoenix.controls.JFXDialog;
import com.selnenia.goodmanagement.classes.models.DocumentViewModel;
import com.selnenia.goodmanagement.classes.models.TerminalViewModel;
import com.selnenia.goodmanagement.classes.tools.MapGetter;
import com.selnenia.goodmanagement.classes.tools.WeakListenerManager;
import com.selnenia.goodmanagement.controls.TagsField;
import com.selnenia.goodmanagement.controls.cells.TerminalTagFieldCellFactory;
import com.selnenia.goodmanagement.controls.cells.TerminalTagFieldTagFactory;
import com.selnenia.goodmanagement.controls.utils.ValidatorUtility;

import io.github.palexdev.materialfx.controls.MFXButton;
import io.github.palexdev.materialfx.enums.FloatMode;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

public class ChangeDocumentTerminalDialog extends JFXDialog {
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
    private final Property<StackPane> parent
            = new SimpleObjectProperty<>(null);

    /**
     * The document whose terminal is being changed; it is not shown in the dialog, only handed
     * back by getDocument.
     */
    private final Property<DocumentViewModel> document
            = new SimpleObjectProperty<>(null);

    /**
     * Bound to the tag field's items, so replacing the list here updates the choices.
     */
    private final Property<ObservableList<TerminalViewModel>> terminals
            = new SimpleObjectProperty<>(null);
    // endregion

    // region Controls
    private TagsField<TerminalViewModel> tfTerminal;

    private MFXButton btnConfirm;

    private MFXButton btnCancel;
    // endregion

    // region Validators
    private Label terminalValidationLabel;
    // endregion

    // region Listeners
    private final WeakListenerManager listenerManager
            = new WeakListenerManager();
    // endregion

    // region Constructors
    public ChangeDocumentTerminalDialog(StackPane parent, DocumentViewModel document,
                                        ObservableList<TerminalViewModel> terminals,
                                        String title, String caption) {
        this.parent.setValue(parent);
        this.document.setValue(document);
        this.terminals.setValue(terminals);
        // title and caption must be assigned before initialize, since buildDialog puts them into
        // the header and the field's floating text.
        this.title = title;
        this.caption = caption;
        initialize();
        initializeEvents();
    }
    // endregion

    // region Private Methods
    private void initialize() {
        setDialogContainer(parent.getValue());
        setTransitionType(JFXDialog.DialogTransition.CENTER);
        setContent(buildDialog());
        // Focus moves to the tag field when the dialog reports it has opened, so the user can type
        // at once.
        setOnDialogOpened(e -> tfTerminal.requestFocus());
    }

    private VBox buildDialog() {
        var result = new VBox(20);
        result.setMinWidth(500);
        result.setMaxWidth(500);
        result.getStyleClass().add("gm-dialog-pane");

        var lblHeader = new Label(title);
        lblHeader.getStyleClass().add("title");

        // поле выбора поста
        tfTerminal = new TagsField<>();
        tfTerminal.setCellFactory(t -> new TerminalTagFieldCellFactory(tfTerminal, t));
        tfTerminal.setTagFactory(t -> new TerminalTagFieldTagFactory(tfTerminal, t));
        // Single selection keeps the selection to one terminal, which getTerminal relies on.
        tfTerminal.getSelectionModel().setAllowsMultipleSelection(false);
        tfTerminal.setFloatingText(caption);
        tfTerminal.setFloatMode(FloatMode.BORDER);
        tfTerminal.itemsProperty().bind(terminals);
        // Marks the field invalid while nothing is selected, with the given message.
        tfTerminal
                .getValidator()
                .constraint(
                        ValidatorUtility.getNotEmptyValidator(
                                tfTerminal.getSelectionModel().selectionProperty(),
                                "Пост не может быть пустым"
                        )
                );
        // Builds a fresh predicate for each typed text. The text is lower-cased and must occur in
        // the terminal name or, when a user is assigned, in the user's first or last name. For
        // example, typing Des matches a terminal named Front desk, whether or not it has a user.
        tfTerminal.setSuggestionPredicate(
                x -> {
                    return terminal -> {
                        String filter = x.toLowerCase();

                        boolean namePass = terminal.getName().toLowerCase().contains(filter);
                        boolean firstNamePass = terminal.getUser() != null &&
                                terminal.getUser().getFirstName().toLowerCase().contains(filter);
                        boolean lastNamePass = terminal.getUser() != null &&
                                terminal.getUser().getLastName().toLowerCase().contains(filter);

                        return namePass || firstNamePass || lastNamePass;
                    };
                }
        );
        // Hides the message and clears the invalid style once the field becomes valid. Going
        // invalid does nothing here, so showing the message is left to validate.
        listenerManager.addChangeListener(
                tfTerminal.getValidator().validProperty(),
                (observable, oldValue, newValue) -> {
                    if (newValue) {
                        terminalValidationLabel.setVisible(false);
                        tfTerminal.pseudoClassStateChanged(ValidatorUtility.getInvalidPseudoClass(), false);
                    }
                }
        );
        terminalValidationLabel = ValidatorUtility.getValidationLabel();

        // кнопки действий
        btnConfirm = new MFXButton("ИЗМЕНИТЬ");
        btnConfirm.getStyleClass().add("action");
        btnCancel = new MFXButton("ОТМЕНА");
        btnCancel.getStyleClass().add("action");
        btnCancel.setOnAction(e -> this.close());
        var actions = new HBox(btnCancel, btnConfirm);
        actions.setSpacing(10);
        actions.setAlignment(Pos.CENTER_RIGHT);

        result.getChildren().addAll(
                lblHeader,
                new VBox(
                        tfTerminal,
                        terminalValidationLabel
                ),
                actions
        );
        return result;
    }

    private void initializeEvents() {
        btnConfirm.onActionProperty().bind(Bindings.createObjectBinding(
                () -> e -> {
                    if (!validate()) return;
                    action.get().handle(e);
                    this.close();
                }, action
        ));
    }

    private boolean validate() {
        // Delegates to ValidatorUtility with the label that belongs to this field and returns
        // whether the field passed.
        return ValidatorUtility.validateField(tfTerminal, terminalValidationLabel);
    }

    // endregion

    // region Internal Fields
    private final String title;

    private final String caption;
    // endregion

    // region Public Methods
    public DocumentViewModel getDocument() {
        return document.getValue();
    }

    public TerminalViewModel getTerminal() {
        // Takes the first entry of the selection through MapGetter; with single selection, that is
        // the chosen terminal.
        return MapGetter.getFirstEntry(tfTerminal.getSelectionModel().getSelection());
    }
    // endregion
}
