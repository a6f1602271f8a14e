/*
 * Shows archived organizations in a fixed-size dialog and routes an unarchive request from the
 * list through a second dialog to the holding schema. The constructor stores its four arguments in
 * properties, builds the content, then wires the close button. When an unarchive event reaches the
 * list, an UnarchiveOrganizationDialog opens over this one with the active organizations. Once
 * that dialog's action runs, a global unarchive event is fired on the viewer for its handlers,
 * naming this dialog, the organization and the parent chosen there.
 */
package com.selnenia.goodmanagement.controls.dialogs;

import com.jfoenix.controls.JFXDialog;
import com.selnenia.goodmanagement.classes.models.OrganizationViewModel;
import com.selnenia.goodmanagement.controls.cells.ArchivedOrganizationCellFactory;
import com.selnenia.goodmanagement.controls.enums.ArchivedOrganizationDialogGlobalUnarchiveEvent;
import com.selnenia.goodmanagement.controls.organizationstructure.holdingschema.HoldingSchema;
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

public class ArchivedOrganizationsDialog extends JFXDialog {

    // region Properties
    private final Property<StackPane> parent = new SimpleObjectProperty<>(null);

    /**
     * Target of the global unarchive event; its value is read only when the user confirms in the
     * unarchive dialog, so it must be set by then.
     */
    private final Property<HoldingSchema> viewer = new SimpleObjectProperty<>(null);


    /**
     * The list view takes the list object held here at construction, so changes to its contents
     * show, but a new list set here later does not.
     */
    private final Property<ObservableList<OrganizationViewModel>> archived = new SimpleObjectProperty<>(FXCollections.observableArrayList());

    public Property<ObservableList<OrganizationViewModel>> archivedProperty() {
        return archived;
    }


    /**
     * Passed to each unarchive dialog at the moment it opens; the parent chosen from it is read
     * back on confirm.
     */
    private final Property<ObservableList<OrganizationViewModel>> active = new SimpleObjectProperty<>(FXCollections.observableArrayList());

    public Property<ObservableList<OrganizationViewModel>> activeProperty() {
        return active;
    }
    // endregion

    // region Controls
    private Label lblHeader;
    private MFXListView<OrganizationViewModel> lstOrganizations;
    private MFXButton btnConfirm;
    // endregion

    // region Constructors
    public ArchivedOrganizationsDialog(StackPane parent, HoldingSchema viewer,
                                       ObservableList<OrganizationViewModel> archived, ObservableList<OrganizationViewModel> active) {
        this.parent.setValue(parent);
        this.viewer.setValue(viewer);
        this.archived.setValue(archived);
        this.active.setValue(active);
        // buildDialog creates btnConfirm, so initialize must run before initializeEvents.
        initialize(parent);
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
        // Equal min and max sizes pin the content at 700 by 400.
        result.setMinSize(700, 400);
        result.setMaxSize(700, 400);
        result.getStyleClass().add("gm-dialog-pane");

        lblHeader = new Label("Архивные организации");
        lblHeader.getStyleClass().add("title");

        lstOrganizations = MFXListViewBuilder.buildDefaultListView();
        lstOrganizations.setCellFactory(t -> new ArchivedOrganizationCellFactory(lstOrganizations, t));
        lstOrganizations.setItems(archived.getValue());
        // Catches unarchive events fired from any node inside the list as they bubble up, so the
        // nodes that fire them need no reference to this dialog.
        lstOrganizations.addEventHandler(
            ArchivedOrganizationDialogUnarchiveEvent.ARCHIVED_ORGANIZATION_DIALOG_UNARCHIVE_EVENT_TYPE,
            e -> {
                var dialog =
                    new UnarchiveOrganizationDialog(
                        this,
                        e.getOrganization(),
                        active.getValue()
                    );
                dialog.setAction(ev -> {
                    // The viewer is read when the user confirms, not when the event arrived. The
                    // organization comes from the triggering event and the parent from the
                    // unarchive dialog's choice.
                    viewer.getValue().fireEvent(
                        new ArchivedOrganizationDialogGlobalUnarchiveEvent(
                            this,
                            e.getOrganization(),
                            dialog.getParentOrganization()
                        )
                    );
                });
                dialog.show();
            }
        );
        VBox.setVgrow(lstOrganizations, Priority.ALWAYS);

        btnConfirm = new MFXButton("ЗАКРЫТЬ");
        btnConfirm.getStyleClass().add("action");
        var actions = new HBox(btnConfirm);
        actions.setSpacing(10);
        actions.setAlignment(Pos.CENTER_RIGHT);

        result.getChildren().addAll(
            lblHeader,
            lstOrganizations,
            actions
        );
        return result;
    }

    private void initializeEvents() {
        btnConfirm.setOnAction(e -> this.close());
    }
    // endregion
}
