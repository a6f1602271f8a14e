/*
 * Shows a list of contacts inside a stack pane and turns a single primary click on a selected
 * contact into a CommunicationWidgetUserOpenedEvent fired from the widget. The list's items are
 * bound to the contacts property, so swapping the whole list through setContacts replaces what is
 * shown, and edits to the current list appear directly.
 */
package com.selnenia.goodmanagement.controls.widgets;

import com.selnenia.goodmanagement.classes.models.staff.UserViewModel;
import com.selnenia.goodmanagement.controls.cells.ContactsCellFactory;
import com.selnenia.goodmanagement.controls.events.CommunicationWidgetUserOpenedEvent;
import com.selnenia.goodmanagement.controls.utils.MFXListViewBuilder;

import io.github.palexdev.materialfx.controls.MFXListView;

import javafx.application.Platform;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

public class CommunicationWidget extends StackPane {
    /** Users */
    private final Property<ObservableList<UserViewModel>> contacts = new SimpleObjectProperty<>(FXCollections.observableArrayList());

    public Property<ObservableList<UserViewModel>> contactsProperty() {
        return contacts;
    }

    public ObservableList<UserViewModel> getContacts() {
        return contacts.getValue();
    }

    public void setContacts(ObservableList<UserViewModel> contacts) {
        // The new list is applied later on the JavaFX application thread, so getContacts called
        // right after may still return the previous list.
        Platform.runLater(() -> this.contacts.setValue(contacts));
    }

    /** Contacts list */
    private MFXListView<UserViewModel> lstContacts;

    public CommunicationWidget() {
        initialize();
    }

    private void initialize() {
        //create content form
        MFXListView<UserViewModel> list = buildList();

        //add controls
        VBox content = new VBox(5, list);
        content.setFillWidth(true);
        getChildren().add(content);
        // Asks a parent VBox, if the widget sits in one, to give the widget all spare height.
        VBox.setVgrow(this, Priority.ALWAYS);
    }

    /**
     * Create the contacts list.
     *
     * @return the contacts list instance.
     */
    private MFXListView<UserViewModel> buildList() {
        //create the list view
        lstContacts = MFXListViewBuilder.buildDefaultListView();
        lstContacts.setCellFactory(t -> new ContactsCellFactory(lstContacts, t));
        // Binding makes the list follow contacts; while bound, items must not be set directly on
        // the list view, as JavaFX rejects setting a bound property.
        lstContacts.itemsProperty().bind(contactsProperty());
        lstContacts.setOnMouseClicked(e -> {
            // Only a single primary-button click with something selected fires, and only the first
            // selected contact is sent.
            if (e.getButton() == MouseButton.PRIMARY && e.getClickCount() == 1 &&
                    lstContacts.getSelectionModel().getSelectedValues().size() > 0) {
                fireEvent(new CommunicationWidgetUserOpenedEvent(lstContacts.getSelectionModel().getSelectedValues().get(0)));
            }
        });
        //adjust properties
        VBox.setVgrow(lstContacts, Priority.ALWAYS);
        VBox.setMargin(lstContacts, new Insets(0, 3, 3, 3));
        return lstContacts;
    }
}
