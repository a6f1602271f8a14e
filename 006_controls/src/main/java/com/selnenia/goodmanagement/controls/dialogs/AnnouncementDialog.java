/*
 * Shows one announcement's title, creation date and body in a JFoenix dialog, and lets the
 * terminal that created it switch into edit mode. The constructor stores the container, view model
 * and terminal, then builds the content before wiring the confirm button. The single `editing`
 * flag decides what is shown: it swaps the title label for a text field, makes the body editable,
 * shows the cancel button and relabels confirm. Confirming in edit mode calls the action handler
 * and then closes, while confirming outside edit mode only closes. The handler can read the edited
 * text through `getTitle` and `getBody`.
 */
package com.selnenia.goodmanagement.controls.dialogs;

import com.jfoenix.controls.JFXDialog;
import com.selnenia.goodmanagement.classes.application.ApplicationTerminal;
import com.selnenia.goodmanagement.classes.helpers.DateTimeConverter;
import com.selnenia.goodmanagement.classes.models.AnnouncementViewModel;
import com.selnenia.goodmanagement.controls.DynamicTextArea;
import com.selnenia.goodmanagement.controls.fonts.IconCode;
import com.selnenia.goodmanagement.controls.fonts.MaterialIcon;
import com.selnenia.goodmanagement.controls.utils.Theme;

import io.github.palexdev.materialfx.controls.MFXButton;
import io.github.palexdev.materialfx.controls.MFXTextField;
import io.github.palexdev.materialfx.enums.FloatMode;

import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

public class AnnouncementDialog extends JFXDialog {

    /**
     * Handler that the confirm button calls only while in edit mode; replacing it rebuilds the
     * confirm handler through the binding in `initializeEvents`.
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
     * Source of the initial title, date and body, and of the values that cancel restores. The
     * fields copy its text with `setText`, so later changes to the model do not reach the fields.
     */
    private final ObjectProperty<AnnouncementViewModel> announcement = new SimpleObjectProperty<>(null);
    public ObjectProperty<AnnouncementViewModel> announcementProperty() {
        return announcement;
    }
    public AnnouncementViewModel getAnnouncement() {
        return announcement.get();
    }
    public void setAnnouncement(AnnouncementViewModel value) {
        announcementProperty().set(value);
    }

    /**
     * Terminal whose id is compared with the creator's id to decide whether the edit button is
     * shown.
     */
    private final ObjectProperty<ApplicationTerminal> selectedTerminal = new SimpleObjectProperty<>(null);
    public ObjectProperty<ApplicationTerminal> selectedTerminalProperty() {
        return selectedTerminal;
    }
    public ApplicationTerminal getSelectedTerminal() {
        return selectedTerminal.get();
    }
    public void setSelectedTerminal(ApplicationTerminal value) {
        selectedTerminalProperty().set(value);
    }

    /**
     * Container handed to `setDialogContainer` in `initialize`.
     */
    private final Property<StackPane> parent = new SimpleObjectProperty<>(null);
    /**
     * Starts false, becomes true through the edit button and returns to false through cancel.
     */
    private final BooleanProperty editing = new SimpleBooleanProperty(false);

    private MFXButton btnConfirm;
    private MFXButton btnCancel;
    private MFXButton edit;
    private MFXTextField txtTitle;
    private DynamicTextArea txtBody;

    // region [Constructors]

    public AnnouncementDialog(StackPane parent, AnnouncementViewModel announcement, ApplicationTerminal selectedTerminal) {
        // These three values must be stored before `initialize`, because `buildDialog` reads the
        // announcement through `getAnnouncement()`.
        this.parent.setValue(parent);
        this.announcement.setValue(announcement);
        this.selectedTerminal.setValue(selectedTerminal);

        initialize();
        // Must run after `initialize`, since it binds `btnConfirm`, which `buildDialog` creates.
        initializeEvents();
    }

    // endregion [Constructors]

    // region [Methods]

    private void initialize() {
        setDialogContainer(parent.getValue());
        setTransitionType(DialogTransition.CENTER);
        setContent(buildDialog());
    }

    private VBox buildDialog() {
        var result = new VBox(20);
        result.setMinWidth(500);
        result.setMaxWidth(500);
        result.getStyleClass().add("gm-dialog-pane");

        txtTitle = new MFXTextField();
        txtTitle.getStyleClass().add("title");
        txtTitle.setMaxWidth(Double.MAX_VALUE);
        txtTitle.setFloatMode(FloatMode.DISABLED);
        // The text field is the single holder of the title text; the read-only label binds to it,
        // so both always show the same text.
        txtTitle.setText(getAnnouncement().getTitle());
        txtTitle.visibleProperty().bind(editing);
        // Binding `managed` to `visible` lets the hidden node give up its space in the header, so
        // the field and the label trade places rather than sitting side by side.
        txtTitle.managedProperty().bind(txtTitle.visibleProperty());

        HBox.setHgrow(txtTitle, Priority.ALWAYS);

        var lblTitle = new Label();
        lblTitle.setPadding(new Insets(0, 0, 0, 7));
        lblTitle.getStyleClass().add("title");
        lblTitle.setMaxWidth(Double.MAX_VALUE);
        lblTitle.visibleProperty().bind(txtTitle.visibleProperty().not());
        lblTitle.managedProperty().bind(lblTitle.visibleProperty());
        lblTitle.textProperty().bind(txtTitle.textProperty());

        HBox.setHgrow(lblTitle, Priority.ALWAYS);

        var editIcon = new MaterialIcon(IconCode.EDIT);
        editIcon.setIconSize(22);
        editIcon.setFill(Theme.BORDER());

        var lblDate = new Label();
        lblDate.setPadding(new Insets(0, 0, 0, 7));
        lblDate.getStyleClass().add("supporting-text");
        lblDate.setMaxWidth(Double.MAX_VALUE);
        lblDate.visibleProperty().bind(txtTitle.visibleProperty().not());
        lblDate.managedProperty().bind(lblDate.visibleProperty());
        // When no creation time is present, the label gets an empty string and stays blank.
        lblDate.setText(getAnnouncement().getCreated() != null ? DateTimeConverter.toString(getAnnouncement().getCreated(), "dd.MM.yyyy HH:mm") : "");

        edit = new MFXButton();
        edit.setGraphic(editIcon);
        edit.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        // Requires a creator, a matching terminal id and not being in edit mode. The binding lists
        // `editing` as its dependency, so it is re-evaluated whenever edit mode changes.
        edit.visibleProperty().bind(Bindings.createBooleanBinding(() -> {
            if (getAnnouncement().getCreator() == null) {
                return false;
            }
            return getSelectedTerminal().getId() == getAnnouncement().getCreator().getId() && !editing.get();
        }, editing));
        edit.managedProperty().bind(edit.visibleProperty());
        // Setting `editing` hides this button through its own binding and turns on every other
        // edit-mode binding at once.
        edit.setOnAction(e -> editing.set(true));

        var header = new HBox(5, lblTitle, txtTitle, lblDate, edit);
        header.setAlignment(Pos.CENTER_LEFT);

        txtBody = new DynamicTextArea();
        txtBody.setWrapText(true);
        txtBody.setMaxHeight(500);
        txtBody.getStyleClass().add("supporting-text");
        // Copied once; because `editableProperty` follows `editing`, the body is read-only until
        // edit mode starts.
        txtBody.setText(announcement.getValue().getBody());
        txtBody.setMaxWidth(Double.MAX_VALUE);
        txtBody.editableProperty().bind(editing);

        VBox.setVgrow(txtTitle, Priority.ALWAYS);

        btnConfirm = new MFXButton("ЗАКРЫТЬ");
        // The binding replaces the constructor text at once, so the label shows close outside edit
        // mode and save inside it.
        btnConfirm.textProperty().bind(Bindings.createStringBinding(() -> editing.get() ? "СОХРАНИТЬ" : "ЗАКРЫТЬ", editing));
        btnConfirm.getStyleClass().add("action");

        btnCancel = new MFXButton("ОТМЕНА");
        btnCancel.getStyleClass().add("action");
        // Leaves edit mode and restores both fields from the view model, which discards unsaved
        // edits; the dialog stays open.
        btnCancel.setOnAction(e -> {
            editing.set(false);
            txtTitle.setText(getAnnouncement().getTitle());
            txtBody.setText(getAnnouncement().getBody());
        });
        btnCancel.visibleProperty().bind(editing);
        btnCancel.managedProperty().bind(btnCancel.visibleProperty());

        var actions = new HBox(btnCancel, btnConfirm);
        actions.setSpacing(10);
        actions.setAlignment(Pos.CENTER_RIGHT);

        result.getChildren().addAll(header, txtBody, actions);

        return result;
    }

    private void initializeEvents() {
        // A new handler is produced each time `action` changes, and it checks `editing` at click
        // time. The action runs before `close()`, so it still sees the edited field text.
        btnConfirm.onActionProperty().bind(Bindings.createObjectBinding(() -> e -> {
            if (editing.get()) { action.get().handle(e); }
            close();
        }, action));
    }

    /**
     * These return the current field contents: unsaved edits while editing, or the model values
     * again after cancel.
     */
    public String getTitle() { return txtTitle.getText(); }
    public String getBody() { return txtBody.getText(); }

    // endregion [Methods]

}
