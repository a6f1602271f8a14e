/*
 * Lists archived terminals in a fixed 700 by 400 dialog and passes an unarchive request from the
 * list through a second dialog to the organization schema. Construction stores the arguments,
 * builds the content and then hooks up the close button. An unarchive event reaching the list
 * opens an UnarchiveTerminalDialog over this one with the active terminals. When that dialog's
 * action runs, a global unarchive event naming this dialog, the terminal and the chosen parent
 * terminal is fired on the viewer for its handlers.
 */
package com.selnenia.goodmanagement.controls.dialogs;

import com.jfoenix.controls.JFXDialog;
import com.selnenia.goodmanagement.classes.models.TerminalViewModel;
import com.selnenia.goodmanagement.controls.cells.ArchivedTerminalCellFactory;
import com.selnenia.goodmanagement.controls.events.ArchivedTerminalDialogGlobalUnarchiveEvent;
import com.selnenia.goodmanagement.controls.events.ArchivedTerminalDialogUnarchiveEvent;
import com.selnenia.goodmanagement.controls.organizationstructure.organizationschema.OrganizationSchema;
import com.selnenia.goodmanagement.controls.utils.MFXListViewBuilder;

import io.github.palexdev.materialfx.controls.MFXButton;
import io.github.palexdev.materialfx.controls.MFXListView;

import javafx.beans.property.Property;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

public class ArchivedTerminalsDialog extends JFXDialog {

    // region Properties
    private final Property<StackPane> parent = new SimpleObjectProperty<>(null);

    /**
     * Receives the global event; its value is read only when the user confirms in the unarchive
     * dialog, so it must be set by then.
     */
    private final Property<OrganizationSchema> viewer = new SimpleObjectProperty<>(null);


    /**
     * The list view takes the list object held here at construction; changes to its contents show,
     * while a new list set later does not.
     */
    private final Property<ObservableList<TerminalViewModel>> archived = new SimpleObjectProperty<>(FXCollections.observableArrayList());

    public Property<ObservableList<TerminalViewModel>> archivedProperty() {
        return archived;
    }


    /**
     * Handed to every UnarchiveTerminalDialog this dialog opens, read at the moment it opens.
     */
    private final Property<ObservableList<TerminalViewModel>> active = new SimpleObjectProperty<>(FXCollections.observableArrayList());

    public Property<ObservableList<TerminalViewModel>> activeProperty() {
        return active;
    }
    // endregion

    // region Controls
    private Label lblHeader;
    private MFXListView<TerminalViewModel> lstTerminals;
    private MFXButton btnConfirm;
    // endregion

    // region Constructors
    public ArchivedTerminalsDialog(StackPane parent, OrganizationSchema viewer,
                                   ObservableList<TerminalViewModel> archived, ObservableList<TerminalViewModel> active) {
        this.parent.setValue(parent);
        this.viewer.setValue(viewer);
        this.archived.setValue(archived);
        this.active.setValue(active);
        initialize(parent);
        // btnConfirm exists only after buildDialog, hence initialize runs before initializeEvents.
        initializeEvents();
    }
    // endregion

    // region Private Methods
    private void initialize(StackPane parent) {
        setDialogContainer(parent);
        setTransitionType(DialogTransition.CENTER);
        setContent(buildDialog());
    }

    private VBox buildDialog() {
        VBox result = new VBox(20);
        // Min and max match, so the content stays exactly 700 by 400.
        result.setMinSize(700, 400);
        result.setMaxSize(700, 400);
        result.getStyleClass().add("gm-dialog-pane");

        lblHeader = new Label("Архивные посты");
        lblHeader.getStyleClass().add("title");

        lstTerminals = MFXListViewBuilder.buildDefaultListView();
        lstTerminals.setCellFactory(t -> new ArchivedTerminalCellFactory(lstTerminals, t));
        lstTerminals.setItems(archived.getValue());
        // Listens on the list rather than on each cell, catching unarchive events from any node
        // inside it as they bubble up.
        lstTerminals.addEventHandler(
            ArchivedTerminalDialogUnarchiveEvent.ARCHIVED_TERMINAL_DIALOG_UNARCHIVE_EVENT_TYPE,
            e -> {
                var dialog =
                    new UnarchiveTerminalDialog(
                        this,
                        e.getTerminal(),
                        active.getValue()
                    );
                dialog.setAction(ev -> {
                    // The event names this dialog as its source. Because e and dialog are
                    // captured, confirm reports the terminal from the triggering event and the
                    // parent picked in the unarchive dialog.
                    viewer.getValue().fireEvent(
                        new ArchivedTerminalDialogGlobalUnarchiveEvent(
                            this,
                            e.getTerminal(),
                            dialog.getParentTerminal()
                        )
                    );
                });
                dialog.show();
            }
        );
        VBox.setVgrow(lstTerminals, Priority.ALWAYS);

        btnConfirm = new MFXButton("ЗАКРЫТЬ");
        btnConfirm.getStyleClass().add("action");
        var actions = new HBox(btnConfirm);
        actions.setSpacing(10);
        actions.setAlignment(Pos.CENTER_RIGHT);

        result.getChildren().addAll(
            lblHeader,
            lstTerminals,
            actions
        );
        return result;
    }

    private void initializeEvents() {
        btnConfirm.setOnAction(e -> this.close());
    }
    // endregion
}
