/*
 * Shows attachment view models as rows in a scrollable vertical box, and lets the user add a file
 * through a file chooser or remove a row. The rows are rebuilt only when the whole collection is
 * replaced. Additions and removals made through this control update both the collection and the
 * row container directly. The control hides itself when the collection is empty, and handlers for
 * added, acknowledged and downloaded files are attached through the setOn methods.
 */
package com.selnenia.goodmanagement.controls;

import com.selnenia.goodmanagement.classes.application.ApplicationTerminal;
import com.selnenia.goodmanagement.classes.models.AttachmentViewModel;
import com.selnenia.goodmanagement.classes.tools.WeakListenerManager;
import com.selnenia.goodmanagement.controls.enums.AttachmentItemStatus;
import com.selnenia.goodmanagement.controls.events.AttachmentListFileAcknowledgedEvent;
import com.selnenia.goodmanagement.controls.events.AttachmentListFileAddedEvent;
import com.selnenia.goodmanagement.controls.events.AttachmentListFileDownloadedEvent;

import io.github.palexdev.materialfx.controls.MFXScrollPane;

import java.io.File;
import java.util.List;
import java.util.Objects;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.FileChooser;

public class AttachmentList extends StackPane {

    //#region Properties

    /**
     * Объект, для которого выбираются вложения
     */
    private final Property<ApplicationTerminal> selectedTerminal = new SimpleObjectProperty<>(null);

    public Property<ApplicationTerminal> selectedTerminalProperty() { return selectedTerminal; }
    public ApplicationTerminal getSelectedTerminal() { return selectedTerminal.getValue(); }
    public void setSelectedTerminal(ApplicationTerminal value) { selectedTerminal.setValue(value); }

    /**
     * Коллекция вложений
     */
    private final Property<ObservableList<AttachmentViewModel>> items = new SimpleObjectProperty<>(FXCollections.observableArrayList());

    public Property<ObservableList<AttachmentViewModel>> itemsProperty() {
        return items;
    }
    public ObservableList<AttachmentViewModel> getItems() {
        return items.getValue();
    }
    public void setItems(ObservableList<AttachmentViewModel> value) {
        items.setValue(value);
    }

    /**
     * Альтернативное оформление
     */
    private final BooleanProperty alternative = new SimpleBooleanProperty(false);

    public BooleanProperty alternativeProperty() {
        return alternative;
    }
    public boolean isAlternative() {
        return alternative.get();
    }
    public void setAlternative(boolean value) {
        alternativeProperty().set(value);
    }

    /**
     * Удаление разрешено
     */
    private final BooleanProperty deletionAllowed = new SimpleBooleanProperty(false);

    public BooleanProperty deletionAllowedProperty() {
        return deletionAllowed;
    }
    public boolean isDeletionAllowed() {
        return deletionAllowed.get();
    }
    public void setDeletionAllowed(boolean value) {
        deletionAllowedProperty().set(value);
    }
    //#endregion

    //#region Variables
    private VBox container;
    //#endregion

    //#region Fields
    private final String STYLESHEET = Objects.requireNonNull(getClass().getResource("AttachmentList.css")).toExternalForm();
    //#endregion

    //#region Listeners
    private final WeakListenerManager listenerManager = new WeakListenerManager();
    //#endregion

    //#region Constructors


    public AttachmentList() {
        // Order matters: the listener from init_events calls updateItems, which writes into
        // container, so the interface must exist first. Registering the listener does not fire it,
        // so the initial empty list produces no rows.
        this.initialize();
        this.buildUserInterface();
        this.init_events();
    }
    //#endregion

    //#region Initializing

    /**
     * Инициализация
     */
    private void initialize() {
        // STYLESHEET is resolved when the field is initialised, and requireNonNull makes
        // construction fail if AttachmentList.css is not found next to the class.
        getStylesheets().add(STYLESHEET);
        getStyleClass().add("attachment-list");
    }

    private void buildUserInterface() {
        // This VBox, with 5-pixel spacing, holds every row, and fitToWidth stretches it to the
        // scroll pane's width.
        container = new VBox(5);
        container.setFillWidth(true);

        MFXScrollPane pane = new MFXScrollPane(container);
        pane.getStyleClass().add("attachment-list");
        pane.setFitToWidth(true);

        getChildren().add(pane);
    }

    /**
     * Передача событий
     */
    private void init_events() {
        // The listener fires only when the property receives a list that is not equal to the old
        // one, not when elements are added to or removed from the current list, so edits made
        // elsewhere stay hidden until the list is replaced.
        listenerManager.addChangeListener(items, (obs, ov, nv) -> this.updateItems(nv));
    }
    //#endregion

    //#region Supportive methods
    private void updateItems(List<AttachmentViewModel> items) {
        // Проходимся по всей коллекции элементов
        container.getChildren().clear();
        // ReportViewer sets null before each new list, so that an equal list still counts as a change
        if(items == null) return;
        for(AttachmentViewModel attachment: items) {
            // Создаем новую панель
            AttachmentListItem item = new AttachmentListItem(this, attachment, isAlternative());
            // Rows built from a supplied collection are marked READY, while showDialog creates its
            // row without setting a status.
            item.setStatus(AttachmentItemStatus.READY);
            // Добавляем панель в коллекцию
            container.getChildren().add(item);
        }

        // Visibility is changed only when nothing is bound to it, since setting a bound property
        // throws. For example, three items show the list and zero hide it.
        if(!visibleProperty().isBound()) {
            setVisible(getItems().size() != 0);
        }
    }

    /**
     * Добавляет вложение, выбранное пользователем в диалоге
     */
    public void showDialog() {
        FileChooser fileChooser = new FileChooser();
        fileChooser.setTitle("Выберите файл вложения...");
        // The control must sit in a scene that is shown in a window. A cancelled dialog returns
        // null and leaves everything unchanged.
        File selectedFile = fileChooser.showOpenDialog(getScene().getWindow());
        if(selectedFile == null) {
            return;
        }

        // The view model receives only the file name, and the File object itself reaches handlers
        // only through the event fired below.
        AttachmentViewModel attachment = new AttachmentViewModel();
        attachment.setName(selectedFile.getName());
        // Adding to the current list does not trigger the items listener, so the row is appended
        // to the container by hand.
        getItems().add(attachment);

        // isAlternative is read only when a row is created, so changing it later does not restyle
        // existing rows.
        AttachmentListItem item = new AttachmentListItem(this, attachment, isAlternative());
        container.getChildren().add(item);
        setVisible(getItems().size() != 0);

        this.fireEvent(new AttachmentListFileAddedEvent(item, selectedFile));
    }

    /**
     * Удаляет файл вложения
     * @param fileViewer Удаляемое вложение
     */
    public void remove(AttachmentListItem fileViewer) {
        // The row and its view model are removed together, which keeps the container and the
        // collection in step.
        container.getChildren().remove(fileViewer);
        getItems().remove(fileViewer.getItem());
        setVisible(getItems().size() != 0);
    }

    //#endregion

    //#region Enhancements

    public final void setOnFileAdded(EventHandler<? super AttachmentListFileAddedEvent> value) {
        // addEventHandler adds a handler instead of replacing one, so calling setOnFileAdded twice
        // runs both handlers.
        this.addEventHandler(AttachmentListFileAddedEvent.ATTACHMENT_LIST_FILE_ADDED_EVENT_TYPE, value);
    }

    public final void setOnAcknowledged(EventHandler<? super AttachmentListFileAcknowledgedEvent> value) {
        this.addEventHandler(AttachmentListFileAcknowledgedEvent.ATTACHMENT_LIST_FILE_ACKNOWLEDGED_EVENT_TYPE, value);
    }

    public final void setOnFileDownloaded(EventHandler<? super AttachmentListFileDownloadedEvent> value) {
        this.addEventHandler(AttachmentListFileDownloadedEvent.ATTACHMENT_LIST_FILE_DOWNLOADED_EVENT_TYPE, value);
    }

    /**
     * Очищает интерфейс от файлов вложений
     */
    public void clearVisual() {
        // Only the rows are removed. The items collection and visibility stay as they are, so
        // replacing the list later rebuilds the rows.
        container.getChildren().clear();
    }

    //#endregion
}
