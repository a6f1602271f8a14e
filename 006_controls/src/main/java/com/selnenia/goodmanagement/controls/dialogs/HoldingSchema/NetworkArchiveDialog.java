/*
 * Shows a modal dialog that lists networks so the user can pick exactly one to restore. The
 * caller's observable list is shown in a single-selection list view, with each item rendered by
 * name. The restore button stays disabled until something is selected. Pressing it runs the
 * caller's action if one is set and closes the dialog, after which getNetwork returns the chosen
 * network.
 */
package com.selnenia.goodmanagement.controls.dialogs.HoldingSchema;

import com.jfoenix.controls.JFXDialog;
import com.selnenia.goodmanagement.classes.models.NetworkViewModel;
import com.selnenia.goodmanagement.classes.tools.MapGetter;

import io.github.palexdev.materialfx.controls.MFXButton;
import io.github.palexdev.materialfx.controls.MFXListView;

import java.util.List;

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
import javafx.util.StringConverter;

public class NetworkArchiveDialog extends JFXDialog {
    private final ObjectProperty<EventHandler<ActionEvent>> action = new SimpleObjectProperty<>(null);
    /**
     * Replaced in the constructor with the caller's list before buildDialog reads it.
     */
    private final Property<ObservableList<NetworkViewModel>> networks = new SimpleObjectProperty<>(FXCollections.observableArrayList());
    private MFXListView<NetworkViewModel> lstNetworks;
    private MFXButton btnCancel;
    private MFXButton btnConfirm;

    public ObjectProperty<EventHandler<ActionEvent>> actionProperty() {
        return this.action;
    }

    public EventHandler<ActionEvent> getAction() {
        return this.actionProperty().getValue();
    }

    public void setAction(final EventHandler<ActionEvent> value) {
        this.actionProperty().setValue(value);
    }

    public NetworkArchiveDialog(StackPane parent, ObservableList<NetworkViewModel> networks) {
        this.networks.setValue(networks);

        initialize(parent);
        initializeEvents();
    }

    private void initialize(StackPane parent) {
        setDialogContainer(parent);
        setTransitionType(DialogTransition.CENTER);
        setContent(buildDialog());
    }

    private VBox buildDialog() {
        VBox result = new VBox(20);
        result.setMinWidth(500);
        result.setMaxWidth(500);
        result.getStyleClass().add("gm-dialog-pane");
        
        Label lblHeader = new Label("Выберите канал для редактирования");
        lblHeader.getStyleClass().add("title");

        lstNetworks = new MFXListView<NetworkViewModel>();
        // Keeps at most one network selected, which getNetwork relies on when it takes the first
        // entry of the selection.
        lstNetworks.getSelectionModel().setAllowsMultipleSelection(false);
        lstNetworks.setItems(networks.getValue());
        // Turns each item into its display text: a null item shows as an empty string and any
        // other item shows its name. fromString returns null because the list never parses text
        // back into items.
        lstNetworks.setConverter(new StringConverter<NetworkViewModel>() {
            @Override
            public String toString(NetworkViewModel object) {
                if (object == null) {
                    return "";
                }

                return object.getName();
            }

            @Override
            public NetworkViewModel fromString(String string) {
                return null;
            }
        });
        // Both the list and the spacer below it grow vertically, so spare height is shared between
        // them and the buttons stay at the bottom.
        VBox.setVgrow(lstNetworks, Priority.ALWAYS);

        btnCancel = new MFXButton("ОТМЕНА");
        btnCancel.getStyleClass().add("action");

        btnConfirm = new MFXButton("ВОССТАНОВИТЬ");
        // Re-evaluated whenever the selection changes: with no selected values the restore button
        // is disabled, and selecting one network enables it.
        btnConfirm.disableProperty().bind(Bindings.createBooleanBinding(() -> {
            List<NetworkViewModel> selectedItems = lstNetworks.getSelectionModel().getSelectedValues();
            return selectedItems.size() == 0; 
        }, lstNetworks.getSelectionModel().selectionProperty()));
        btnConfirm.getStyleClass().add("action");

        HBox actions = new HBox(btnCancel, btnConfirm);
        actions.setSpacing(10);
        actions.setAlignment(Pos.CENTER_RIGHT);

        Pane freeSpace = new Pane();
        VBox.setVgrow(freeSpace, Priority.ALWAYS);

        result.getChildren().addAll(lblHeader, lstNetworks, freeSpace, actions);

        return result;
    }

    private void initializeEvents() {
        btnCancel.setOnAction(event -> close());

        btnConfirm.onActionProperty().bind(Bindings.createObjectBinding(() -> {
            return event -> {
                // A missing action is skipped, so the dialog still closes when no handler was set.
                if (action.get() != null) action.get().handle(event);
                close();
            };
        }, action));
    }

    /**
     * Reads the first entry of the selection map through MapGetter; with single selection, this is
     * the one chosen network.
     */
    public NetworkViewModel getNetwork() {
        return MapGetter.getFirstEntry(lstNetworks.getSelectionModel().getSelection());
    }
}
