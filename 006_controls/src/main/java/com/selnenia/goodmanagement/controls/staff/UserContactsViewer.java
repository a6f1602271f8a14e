/*
 * Shows a user's contacts as a vertical stack of UserContactsViewerItem rows sorted by contact
 * type, with every row bound to this viewer's editing mode. Assigning the contacts property moves
 * a weak list listener to the new list and rebuilds the rows, and any later change to that list
 * rebuilds them again. showDialog adds a contact built from the AddUserContactDialog fields.
 * deleteItem, which a row's delete button calls, removes the contact from the list and its row
 * from the container.
 */
package com.selnenia.goodmanagement.controls.staff;

import com.selnenia.goodmanagement.classes.models.staff.ContactViewModel;
import com.selnenia.goodmanagement.classes.tools.WeakListenerManager;
import com.selnenia.goodmanagement.controls.dialogs.AddUserContactDialog;
import com.selnenia.goodmanagement.controls.enums.EditingMode;

import java.util.Comparator;
import java.util.Objects;

import javafx.beans.property.Property;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.collections.WeakListChangeListener;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

/**
 * Элемент для отображения контактов пользователя.
 */
public class UserContactsViewer extends StackPane {

    //region РЕЖИМ

    /**
     * Режим элемента (Просмотр, редактирование).
     */
    private final Property<EditingMode> mode = new SimpleObjectProperty<>(EditingMode.VIEW);

    /**
     * Each row binds its own mode to this property, so one change here switches every row between
     * view and edit.
     */
    public Property<EditingMode> modeProperty() {
        return mode;
    }

    public EditingMode getMode() {
        return mode.getValue();
    }

    public void setMode(EditingMode value) {
        modeProperty().setValue(value);
    }

    //endregion

    //region КОНТАКТ

    /**
     * Обрабатываемый список контактов пользователя.
     */
    private final Property<ObservableList<ContactViewModel>> contacts = new SimpleObjectProperty<>(null);

    public Property<ObservableList<ContactViewModel>> contactsProperty() {
        return contacts;
    }

    public ObservableList<ContactViewModel> getContacts() {
        return contacts.getValue();
    }

    public void setContacts(ObservableList<ContactViewModel> value) {
        contactsProperty().setValue(value);
    }

    //endregion

    //region ИЗМЕНЕНИЕ КОНТАКТ-ЛИСТА

    /**
     * Обработчик событий для контактов пользователя.
     */
    private final ListChangeListener<ContactViewModel> contactsListChangeListener = createContactListChangeListener();
    /**
     * The list holds this wrapper weakly, so a contacts list that outlives the viewer does not
     * keep it reachable. The field above keeps the real listener alive.
     */
    private final WeakListChangeListener<ContactViewModel> weakContactsListChangeListener =
            new WeakListChangeListener<>(contactsListChangeListener);

    //endregion

    private VBox vbxContainer;

    private final WeakListenerManager listenerManager = new WeakListenerManager();

    public UserContactsViewer() {
        // The listener is registered before vbxContainer exists. contacts starts null, so no
        // change can fire until setContacts is called after construction.
        initializeEvents();
        initialize();
        createControls();
    }

    private void initialize() {
        // requireNonNull makes construction fail with a NullPointerException if
        // UserTerminalsViewer.css is not found next to this class.
        getStylesheets().add(
                Objects.requireNonNull(UserContactsViewer.this.getClass().getResource("UserTerminalsViewer.css")).toExternalForm());

        getStyleClass().add("content-pane");
    }

    private void createControls() {
        vbxContainer = new VBox();
        vbxContainer.setFillWidth(true);
        vbxContainer.setSpacing(10);

        getChildren().add(vbxContainer);
    }

    //region СОБЫТИЯ

    private void initializeEvents() {
        // Обработчик события, изменяющий значение свойства элемента
        listenerManager.addChangeListener(this.contacts, (observable, oldValue, newValue) ->
                updateContacts(oldValue, newValue));
    }

    private void updateContacts(ObservableList<ContactViewModel> ov, ObservableList<ContactViewModel> nv) {
        // Removal comes first, so calling this with the same list as old and new leaves exactly
        // one registration.
        if (ov != null) {
            ov.removeListener(weakContactsListChangeListener);
        }

        // Добавление элементов в список
        vbxContainer.getChildren().clear();

        if (nv != null) {
            nv.addListener(weakContactsListChangeListener);
            // sorted returns a sorted view, so the stored order of the contacts list stays
            // unchanged. Types compare in the declaration order of their enum constants.
            for (ContactViewModel contact : nv.sorted(Comparator.comparing(ContactViewModel::getType))) {
                UserContactsViewerItem item = new UserContactsViewerItem(this);
                // The row's mode is bound, not copied, so later mode changes reach rows that
                // already exist.
                item.modeProperty().bind(mode);
                item.setItem(contact);
                vbxContainer.getChildren().add(item);
            }
        }
    }

    //endregion

    //region МЕТОДЫ

    public void showDialog(StackPane parent) {
        AddUserContactDialog dialog = new AddUserContactDialog(parent);
        dialog.setAction(e -> {
            ContactViewModel contact = new ContactViewModel();
            contact.setType(dialog.getType());
            contact.setValue(dialog.getContact());

            // contacts must be non-null here. The new contact goes into the assigned list itself,
            // so whoever owns that list sees it.
            contacts.getValue().add(contact);
            // The rows are rebuilt immediately. The add above has also already triggered the list
            // listener, which rebuilds them too.
            updateContacts(contacts.getValue(), contacts.getValue());
        });
        dialog.show();
    }

    /**
     * Удаляет контакт из списка.
     */
    public void deleteItem(UserContactsViewerItem item) {
        // A null row is ignored, and the list and container stay unchanged.
        if (item == null) {
            return;
        }

        // Removing the contact also triggers the list listener, which rebuilds all rows from the
        // remaining contacts.
        contacts.getValue().remove(item.getItem());
        vbxContainer.getChildren().remove(item);
    }

    //endregion


    //region ПРОВОДНИКИ

    private ListChangeListener<ContactViewModel> createContactListChangeListener() {
        // The listener reads getContacts instead of the change object, so it always shows the list
        // currently assigned, and any change rebuilds every row.
        return c -> {
            vbxContainer.getChildren().clear();
            for (ContactViewModel contact : getContacts().sorted(Comparator.comparing(ContactViewModel::getType))) {
                UserContactsViewerItem item = new UserContactsViewerItem(this);
                item.modeProperty().bind(mode);
                item.setItem(contact);
                vbxContainer.getChildren().add(item);
            }
        };
    }

    //endregion
}
