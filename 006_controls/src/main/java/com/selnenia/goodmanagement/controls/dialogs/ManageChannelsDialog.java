/*
 * A JFoenix dialog that shows the given channels in a single-selection list with New, Cancel and
 * Edit buttons. The caller plugs in behaviour through three handler properties: New runs
 * newAction, Edit runs action, and an archive event raised inside the list runs archiveAction.
 * After its handler, if one is set, each of these paths closes the dialog, and so does Cancel. The
 * constructor stores the list, builds the layout, and only then wires button events, because the
 * buttons exist only after the layout is built.
 */
package com.selnenia.goodmanagement.controls.dialogs;

import com.jfoenix.controls.JFXDialog;
import com.selnenia.goodmanagement.classes.models.ChannelViewModel;
import com.selnenia.goodmanagement.controls.cells.ChannelManageCellFactory;
import com.selnenia.goodmanagement.controls.events.ManageChannelsArchiveEvent;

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

public class ManageChannelsDialog extends JFXDialog {
    //<editor-fold defaultstate="collapsed" desc="Field Declarations">
    private final ObjectProperty<EventHandler<ManageChannelsArchiveEvent>> archiveAction = new SimpleObjectProperty<>(null);
    public ObjectProperty<EventHandler<ManageChannelsArchiveEvent>> archiveActionProperty() {
        return archiveAction;
    }
    public EventHandler<ManageChannelsArchiveEvent> getArchiveAction() {
        return archiveActionProperty().getValue();
    }
    public void setArchiveAction(EventHandler<ManageChannelsArchiveEvent> value) {
        archiveActionProperty().setValue(value);
    }

    /**
     * Runs when the New button is pressed; it may stay null.
     */
    private final ObjectProperty<EventHandler<ActionEvent>> newAction = new SimpleObjectProperty<>(null);
    public ObjectProperty<EventHandler<ActionEvent>> newActionProperty() {
        return newAction;
    }
    public EventHandler<ActionEvent> getNewAction() {
        return newActionProperty().getValue();
    }
    public void setNewAction(EventHandler<ActionEvent> value) {
        newActionProperty().setValue(value);
    }

    /**
     * Runs when the Edit button is pressed; getSelectedChannel can be read inside it, because
     * close() runs only after it returns.
     */
    private final ObjectProperty<EventHandler<ActionEvent>> action = new SimpleObjectProperty<>(null);
    public ObjectProperty<EventHandler<ActionEvent>> actionProperty() {
        return action;
    }
    public EventHandler<ActionEvent> getAction() {
        return actionProperty().getValue();
    }
    public void setAction(EventHandler<ActionEvent> value) {
        actionProperty().setValue(value);
    }


    /**
     * Starts as an empty list, but the constructor always replaces it with the caller's list
     * before the view reads it.
     */
    private final Property<ObservableList<ChannelViewModel>> channels = new SimpleObjectProperty<>( FXCollections.observableArrayList());

    private MFXListView<ChannelViewModel> lstChannels;
    private MFXButton btnNew;
    private MFXButton btnCancel;
    private MFXButton btnConfirm;

    //</editor-fold>

    public ManageChannelsDialog(StackPane parent, ObservableList<ChannelViewModel> channels) {
        // Must come before initialize, because buildDialog hands this list to the list view as its
        // items.
        this.channels.setValue(channels);
        initialize(parent);
        // Must follow initialize, because the button fields are still null until buildDialog
        // assigns them.
        initializeEvents();
    }

    //<editor-fold defaultstate="collapsed" desc="Initialization">
    private void initialize(StackPane parent) {
        setDialogContainer(parent);
        setTransitionType(DialogTransition.CENTER);
        setContent(buildDialog());
    }

    private VBox buildDialog() {
        // Основа
        VBox result = new VBox(20);
        result.setMinWidth(500);
        result.setMaxWidth(500);
        result.getStyleClass().add("gm-dialog-pane");

        // Заголовок
        Label lblHeader = new Label("Выберите канал для редактирования");
        lblHeader.getStyleClass().add("title");

        // Список
        lstChannels = new MFXListView<>();
        lstChannels.getSelectionModel().setAllowsMultipleSelection(false);
        lstChannels.setItems(this.channels.getValue());
        lstChannels.setCellFactory(t -> new ChannelManageCellFactory(lstChannels, t));
        // Checks for null so that an archive event with no handler only closes the dialog.
        lstChannels.addEventHandler(ManageChannelsArchiveEvent.MANAGE_CHANNELS_ARCHIVE_EVENT_TYPE, e -> { if (archiveAction.get() != null) archiveAction.get().handle(e); close(); });

        VBox.setVgrow(lstChannels, Priority.ALWAYS);

        // Действия
        btnNew = new MFXButton("НОВЫЙ");
        btnNew.getStyleClass().add("action");

        // This spacer takes all spare width, which keeps New at the left and pushes Cancel and
        // Edit to the right edge.
        Pane freeSpaceActions = new Pane();
        HBox.setHgrow(freeSpaceActions, Priority.ALWAYS);

        btnCancel = new MFXButton("ОТМЕНА");
        btnCancel.getStyleClass().add("action");

        btnConfirm = new MFXButton("РЕДАКТИРОВАТЬ");
        // Re-evaluated on each selection change, so with 0 selected channels Edit is disabled and
        // with 1 it is enabled.
        btnConfirm.disableProperty().bind(Bindings.createBooleanBinding(() -> {
            List<ChannelViewModel> selectedItems = lstChannels.getSelectionModel().getSelectedValues();
            return selectedItems.size() == 0;
        }, lstChannels.getSelectionModel().selectionProperty()));
        btnConfirm.getStyleClass().add("action");

        HBox actions = new HBox(btnNew, freeSpaceActions, btnCancel, btnConfirm);
        actions.setSpacing(10);
        actions.setAlignment(Pos.CENTER_RIGHT);

        // Пустое место
        Pane freeSpace = new Pane();
        // Both the list and this pane grow vertically, so extra height is shared between them
        // rather than given to the list alone.
        VBox.setVgrow(freeSpace, Priority.ALWAYS);

        result.getChildren().addAll(lblHeader, lstChannels, freeSpace, actions);

        return result;
    }

    private void initializeEvents() {
        // Bound to newAction, so replacing the handler after construction rebuilds the button's
        // handler, which still closes the dialog afterwards.
        btnNew.onActionProperty().bind(Bindings.createObjectBinding(() -> e -> { if (newAction.get() != null) newAction.get().handle(e); close(); }, newAction));
        btnCancel.setOnAction(e -> close() );
        // Works the same way as New, but for action; the button can only fire while a channel is
        // selected.
        btnConfirm.onActionProperty().bind(Bindings.createObjectBinding(() -> e -> { if (action.get() != null) action.get().handle(e); close(); }, action));
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Public API">
    public ChannelViewModel getSelectedChannel() {
        // Returns the first selected value, or null when nothing is selected; because multiple
        // selection is off, there is at most one.
        return (lstChannels.getSelectionModel().getSelectedValues().size() > 0) ? lstChannels.getSelectionModel().getSelectedValues().get(0) : null;
    }
    //</editor-fold>
}
