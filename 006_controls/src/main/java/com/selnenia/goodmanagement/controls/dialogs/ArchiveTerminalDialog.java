/*
 * Asks the user to confirm archiving a post and to choose whether its subordinates go with it or
 * only the post itself is archived. After storing the container, the constructor builds the
 * content and then binds the confirm button. Confirm calls the action handler and then closes the
 * dialog, and cancel simply closes it. The handler reads the choice through
 * `isIncludeDescendants`.
 */
package com.selnenia.goodmanagement.controls.dialogs;

import com.jfoenix.controls.JFXDialog;
import com.selnenia.goodmanagement.classes.tools.WeakListenerManager;

import io.github.palexdev.materialfx.controls.MFXButton;
import io.github.palexdev.materialfx.controls.MFXRadioButton;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleObjectProperty;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

public class ArchiveTerminalDialog extends JFXDialog {

    /**
     * Runs on each confirm press before the dialog closes; because it is called without a null
     * check, it must be set before the user confirms.
     */
    private final ObjectProperty<EventHandler<ActionEvent>> action = new SimpleObjectProperty<>(null);
    public ObjectProperty<EventHandler<ActionEvent>> actionProperty() { return action; }
    public EventHandler<ActionEvent> getAction() { return action.getValue(); }
    public void setAction(EventHandler<ActionEvent> value) { actionProperty().setValue(value); }

    private final Property<StackPane> parent = new SimpleObjectProperty<>(null);

    private MFXButton btnConfirm;
    private MFXButton btnCancel;
    private MFXRadioButton chbSolo;
    private MFXRadioButton chbDepartment;
    private ToggleGroup tglGroup;
    /**
     * Owns the listener that `buildDialog` attaches to the toggle group's selection.
     */
    private final WeakListenerManager listenerManager = new WeakListenerManager();

    // region [Constructors]

    public ArchiveTerminalDialog(StackPane parent) {
        this.parent.setValue(parent);

        initialize();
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
        result.setMinWidth(700);
        result.setMaxWidth(700);
        result.getStyleClass().add("gm-dialog-pane");

        var lblHeader = new Label("Перемещение в архив");
        lblHeader.getStyleClass().add("title");

        var lblDescription = new Label("""
            Вы уверены, что хотите переместить данный пост в архив? Вы всегда можете восстановить его из \
            раздела "Архивные посты".

            В случае, если выбран пункт "Только выбранный пост" имеющиеся подчинённые будут переведены в подразделение руководителя выбранного поста.""");
        lblDescription.getStyleClass().add("supporting-text");
        lblDescription.setWrapText(true);

        chbDepartment = new MFXRadioButton("Вместе с подчинёнными");
        chbSolo = new MFXRadioButton("Только выбранный пост");

        // Keeps one option always selected
        tglGroup = new ToggleGroup();
        tglGroup.getToggles().addAll(chbDepartment, chbSolo);
        // The with-subordinates option starts selected, so the default answer from
        // `isIncludeDescendants` is true.
        tglGroup.selectToggle(chbDepartment);
        // If the selection becomes null, the previous toggle is reselected, for example `chbSolo`
        // is restored when it was selected and the selection is cleared. Switching between the two
        // radios is left alone.
        listenerManager.addChangeListener(tglGroup.selectedToggleProperty(), (obs, ov, nv) -> {
            if (ov != null && nv == null) { tglGroup.selectToggle(ov); }
        });

        btnConfirm = new MFXButton("АРХИВИРОВАТЬ");
        btnConfirm.getStyleClass().add("action");

        btnCancel = new MFXButton("ОТМЕНА");
        btnCancel.getStyleClass().add("action");
        // Closing here skips the action entirely, so the post is left as it was.
        btnCancel.setOnAction(e -> {
            this.close();
        });

        var actions = new HBox(btnCancel, btnConfirm);
        actions.setSpacing(10);
        actions.setAlignment(Pos.CENTER_RIGHT);

        result.getChildren().addAll(lblHeader, lblDescription, chbDepartment, chbSolo, actions);

        return result;
    }

    private void initializeEvents() {
        // A fresh handler is bound each time `action` changes. Calling the action before `close()`
        // lets it read the chosen option while the dialog is still open.
        btnConfirm.onActionProperty().bind(Bindings.createObjectBinding(() -> e -> {
            action.get().handle(e);
            close();
        }, action));
    }

    /**
     * True only when the with-subordinates radio is the selected toggle; choosing the solo option
     * makes it false.
     */
    public boolean isIncludeDescendants() {
        return tglGroup.getSelectedToggle() == chbDepartment;
    }

    // endregion [Methods]

}
